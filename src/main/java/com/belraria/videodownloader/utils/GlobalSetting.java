package com.belraria.videodownloader.utils;

import android.app.Activity;

import com.belraria.videodownloader.view.DialogLoginInsTip;
import com.belraria.videodownloader.vo.PushExtraParamsModel;

/**
 * Process-wide state shared by the screens, services and ad code.
 */
public class GlobalSetting {
    /** Mirror of SpUtils' saved Instagram cookie; sent as the Cookie header, so never null. */
    public static String COOKIE_INS = "";
    public static String COOKIE_FACEBOOK = "";
    public static boolean isVip = false;
    public static boolean isAllowSelfAds = false;
    public static boolean isCanShowOpenAds = false;
    public static PushExtraParamsModel pushExtraParamsModel = null;
    /** Wait in ms before an interstitial shows over a progress dialog. */
    public static int nDelayShowAdsMil = 500;
    public static boolean isAppEnterBackground = false;
    public static DialogLoginInsTip dialogLoginInsTip = null;
    public static boolean isClipMonServiceRunning = false;
    /** Launch count before this launch's increment. */
    public static int appLaunchTimes = 0;
    public static Activity activityRewardAds = null;
    public static Activity activityCurrent = null;
    /** Last page fetched by InstagramFetch (background thread), reported on failure. */
    public static volatile String szCurrentHtml = "";
    public static boolean isShowDownloadFullScreen = false;
    public static boolean isStartDownloadShowToast = false;
    public static boolean isBrowseDownload = false;
}
