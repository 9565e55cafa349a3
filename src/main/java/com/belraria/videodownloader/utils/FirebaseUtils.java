package com.belraria.videodownloader.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Analytics events. No analytics service is reachable here, so each event is written to the log.
 * Safe from any thread and before the database exists; the Context may be null.
 */
public class FirebaseUtils {
    public static void logEvent(Context ctx, String event) {
        logEvent(ctx, event, null);
    }

    public static void logEvent(Context ctx, String event, Bundle params) {
        Log.i("FirebaseUtils", params == null ? event : event + " " + params);
    }
}
