package com.belraria.videodownloader.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class NavigationBarUtil {
    /**
     * Whether the device draws a soft navigation bar.
     */
    public static boolean hasNavigationBar(Context ctx) {
        int id = ctx.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && ctx.getResources().getBoolean(id);
    }

    /**
     * Keeps the content within the visible frame, so a navigation bar shown later does not cover
     * its bottom.
     */
    public static void initActivity(View content) {
        content.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect frame = new Rect();
            content.getWindowVisibleDisplayFrame(frame);
            int[] location = new int[2];
            content.getLocationOnScreen(location);
            int height = frame.bottom - location[1];
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            if (height > 0 && lp.height != height) {
                lp.height = height;
                content.requestLayout();
            }
        });
    }
}
