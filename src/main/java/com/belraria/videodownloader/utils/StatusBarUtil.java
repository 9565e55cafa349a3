/*
 * Paints an activity's status bar with a solid colour. Clearing the translucent flag and enabling
 * system-bar drawing is needed before setStatusBarColor takes effect. The two-argument form passes
 * an alpha of 0, which leaves the colour unchanged.
 */
package com.belraria.videodownloader.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {
    public static void setColor(Activity activity, int color) {
        setColor(activity, color, 0);
    }

    /**
     * Paints the status bar with color darkened by a black layer of statusBarAlpha (0..255).
     */
    public static void setColor(Activity activity, int color, int statusBarAlpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // keep is the share of each channel that remains. For example, alpha 51 gives 0.8, so red
        // 200 becomes 160.
        float keep = 1 - statusBarAlpha / 255f;
        window.setStatusBarColor(Color.rgb((int) (Color.red(color) * keep),
                (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep)));
    }
}
