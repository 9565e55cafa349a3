package com.belraria.videodownloader;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app under Robolectric outside the test run (README, "Start the app"): RunApp [link]. */
public class RunApp {
    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("link", args[0]);
        }
        Result r = JUnitCore.runClasses(AppHost.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        // Robolectric leaves a non-daemon "SDK 35 Main Thread" that the JVM would wait for forever.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
