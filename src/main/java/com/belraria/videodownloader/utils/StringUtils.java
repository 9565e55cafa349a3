package com.belraria.videodownloader.utils;

import android.content.Context;

public class StringUtils {
    /**
     * The string resource with this name, or "" when there is none (so "" gives "").
     */
    public static String getRsString(Context ctx, String resName) {
        int id = ctx.getResources().getIdentifier(resName, "string", ctx.getPackageName());
        return id == 0 ? "" : ctx.getResources().getString(id);
    }
}
