package com.belraria.videodownloader.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belraria.videodownloader.BuildConfig;
import com.belraria.videodownloader.viewmodel.DbViewModel;

import org.xutils.x;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Static helpers: safe conversions, toasts (always shown on the main thread), link kinds,
 * device and app facts, the download folder and the clipboard. The app-wide Context is xUtils'
 * x.app(), set by x.Ext.init in MyApplication.onCreate.
 */
public class Utility {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String getSafeString(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * Takes a number, or text such as "12" or "12.5" (gives 12). Anything else gives 0.
     */
    public static int getSafeInt32(Object o) {
        return (int) getSafeDouble(getSafeString(o));
    }

    public static long getSafeLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double getSafeDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static void toastMakeError(Context ctx, String msg) {
        toastMake(ctx, msg, Toast.LENGTH_SHORT, 0);
    }

    public static void toastMakeSuccess(Context ctx, String msg) {
        toastMake(ctx, msg, Toast.LENGTH_SHORT, 0);
    }

    public static void toastMakeSystem(Context ctx, String msg) {
        toastMake(ctx, msg, Toast.LENGTH_SHORT, 0);
    }

    public static void toastMakeSuccessLong(Context ctx, String msg) {
        toastMake(ctx, msg, Toast.LENGTH_LONG, 0);
    }

    /**
     * gravity 0 keeps the system position.
     */
    public static void toastMake(Context ctx, String msg, int duration, int gravity) {
        Context app = ctx.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = Toast.makeText(app, msg, duration);
            if (gravity != 0) {
                toast.setGravity(gravity, 0, 0);
            }
            toast.show();
        });
    }

    public static int dip2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getGUID() {
        return UUID.randomUUID().toString();
    }

    public static boolean isInsUrl(String url) {
        return getSafeString(url).contains("instagram.com");
    }

    private static boolean isFacebookUrl(String url) {
        String s = getSafeString(url);
        return s.contains("facebook.com") || s.contains("fb.watch");
    }

    /**
     * Instagram and Facebook links.
     */
    public static boolean isSupportUrl(String url) {
        return isInsUrl(url) || isFacebookUrl(url);
    }

    public static boolean isReelUrl(String url) {
        return getSafeString(url).contains("/reel/") || getSafeString(url).contains("/reels/");
    }

    public static boolean isStoriesUrl(String url) {
        return getSafeString(url).contains("instagram.com/stories");
    }

    public static boolean isInsEmbedUrl(String url) {
        return getSafeString(url).contains("/embed");
    }

    /**
     * The post's embed page: any "embed/" is dropped, then "embed/" goes before the query, so
     * ".../p/ABC/?x=1" and ".../p/ABC?x=1" both give ".../p/ABC/embed/?x=1". A link without "?"
     * keeps only its part without "embed/". Applying it twice gives the same link.
     */
    public static String embedUrl(String url) {
        String s = getSafeString(url).replace("embed/", "");
        return s.replace("?", s.contains("/?") ? "embed/?" : "/embed/?");
    }

    /**
     * Drops the user name that share links put before the post path:
     * "instagram.com/name/p/ABC/" gives "instagram.com/p/ABC/". Profile links stay as they are.
     */
    public static String trimUserName(String url) {
        return getSafeString(url).replaceFirst("(instagram\\.com/)[^/?#]+/((p|reel|reels|tv)/)", "$1$2");
    }

    /**
     * An American time zone with an English language.
     */
    public static boolean isUSArea() {
        return TimeZone.getDefault().getID().toLowerCase().contains("america")
                && Locale.getDefault().getLanguage().startsWith("en");
    }

    public static boolean isInstallSomeApp(Context ctx, String pkg) {
        try {
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppVersion(Context ctx) {
        return BuildConfig.VERSION_NAME;
    }

    public static String getAllBuildInformation() {
        return "BRAND=" + Build.BRAND + ";MODEL=" + Build.MODEL + ";DEVICE=" + Build.DEVICE
                + ";MANUFACTURER=" + Build.MANUFACTURER + ";SDK=" + Build.VERSION.SDK_INT
                + ";RELEASE=" + Build.VERSION.RELEASE + ";APP=" + BuildConfig.VERSION_NAME;
    }

    public static String getNativeLangCode() {
        return Locale.getDefault().getLanguage();
    }

    public static void hiddenInput(Context ctx, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void copyText(String text) {
        ClipboardManager cm = (ClipboardManager) x.app().getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("", text));
    }

    /**
     * The default download folder, in the app's own external storage (MyApplication stores it as
     * DbViewModel.PN_VIDEO_SAVED_PATH on first start).
     */
    public static String getDir() {
        File dir = x.app().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        return (dir != null ? dir : x.app().getFilesDir()).getAbsolutePath();
    }

    /**
     * The folder stored under PN_VIDEO_SAVED_PATH (getDir() when none), created if missing.
     */
    public static String getSavedDir() {
        String dir = DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_VIDEO_SAVED_PATH);
        if (isNullOrEmpty(dir)) {
            dir = getDir();
        }
        new File(dir).mkdirs();
        return dir;
    }

    public static String getLastFileName(String path, boolean withExt) {
        String name = getSafeString(path).substring(getSafeString(path).lastIndexOf(File.separatorChar) + 1);
        int dot = name.lastIndexOf('.');
        return withExt || dot < 0 ? name : name.substring(0, dot);
    }

    public static boolean copyFile(File src, File dst, boolean overwrite) {
        if (!src.isFile() || (dst.exists() && !overwrite)) {
            return false;
        }
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
