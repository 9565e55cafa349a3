/*
 * Persists the app's user flags, counters, chosen modes and a few strings in the app's default
 * SharedPreferences, using one static setter and getter per key constant declared at the top. Most
 * methods reach the preferences through MyApplication.getContext(); the cookie, launch-count,
 * first-launch and how-to-use methods take a Context from the caller instead, but both paths open
 * the same default file. Every write goes through commit(), so the value is on disk before the
 * method returns. The ads-type methods are the exception: they read and write parameters through
 * DbViewModel rather than preferences.
 */
package com.belraria.videodownloader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.viewmodel.DbViewModel;

public class SpUtils {
    /**
     * Download-source codes saved under KEY_DOWNLOAD_TYPE; DOWNLOAD_TYPE_INS_1 is the value
     * getDownloadType returns before anything has been saved.
     */
    public static final int DOWNLOAD_TYPE_INS_1 = 1;
    public static final int DOWNLOAD_TYPE_FACEBOOK = 2;
    public static final int DOWNLOAD_TYPE_TWITTER = 3;

    /**
     * Bounds for the rate-us layout choice: RATE_US_UI_1 is the default in getRateUsUI and
     * RATE_US_UI_2 is the ceiling that setRateUsUI clamps to.
     */
    public static final int RATE_US_UI_1 = 1;
    public static final int RATE_US_UI_2 = 2;

    /**
     * Each string below is the literal preference name the value is saved under, so changing a
     * string leaves entries saved under the old name unreadable by these methods.
     */
    public static final String KEY_BANNER_CONFIG = "KEY_BANNER_CONFIG";
    public static final String KEY_BANNER_LOADING_SUCCESS = "KEY_BANNER_LOADING_SUCCESS";
    public static final String KEY_BANNER_CONFIG_IS_REQUEST_SUCCESS = "KEY_BANNER_CONFIG_IS_REQUEST_SUCCESS";
    public static final String KEY_NEED_LOGIN_HAS_SHOWED = "KEY_NEED_LOGIN_HAS_SHOWED";
    public static final String KEY_AUTO_SHOW_FULLSCREEN_ADS = "KEY_AUTO_SHOW_FULLSCREEN_ADS";//是否打开过app后就自动显示过了full screen ads
    public static final String KEY_SHOW_FULLSCREEN_ADS = "KEY_SHOW_FULLSCREEN_ADS";// 是否显示过一次full ads了
    public static final String KEY_FULL_ADS_SHOW_COUNT = "KEY_FULL_ADS_SHOW_COUNT";//showad 广告显示的次数
    public static final String KEY_IS_SHOW_HOWTOUSE = "KEY_IS_SHOW_HOWTOUSE";//是否有显示过howtouse

    public static final String KEY_INS_COOKIE = "KEY_INS_COOKIE";
    public static final String KEY_INS_NEW_FUNC = "KEY_INS_NEW_FUNC";


    public static final String KEY_IS_FIRST = "KEY_IS_FIRST";
    public static final String KEY_IS_FIRST_NEW = "KEY_IS_FIRST_NEW";

    public static final String KEY_LUANCH_APP_TIMES = "KEY_LUANCH_APP_TIMES";
    public static final String KEY_MON_CLIPBOARD = "KEY_MON_CLIPBOARD";

    public static final String KEY_RATE_US_UI = "KEY_RATE_US_UI";
    public static final String KEY_HAS_CHECKED_URL = "KEY_HAS_CHECKED_URL";
    public static final String KEY_TRIGGER_RESOLVE_FAILED = "KEY_TRIGGER_RESOLVE_FAILED";
    public static final String KEY_MERGE_VIDEO_URL = "KEY_MERGE_VIDEO_URL";


    public static final String KEY_SHOW_MENU_DOT = "KEY_SHOW_MENU_DOT";

    public static final String KEY_ALLOW_SELF_ADS = "KEY_ALLOW_SELF_ADS";

    /**
     * Only a prefix: the counter methods append "111", so the entry actually used is named
     * "KEY_NEW_VERSION_TIMES_111".
     */
    public static final String KEY_NEW_VERSION_TIMES_ = "KEY_NEW_VERSION_TIMES_";

    public static final String KEY_IS_REWARD_ADS_FINISHED = "KEY_IS_REWARD_ADS_FINISHED";

    public static final String KEY_ALLOCK_CHARGING_LOCKSCREEN = "KEY_ALLOCK_CHARGING_LOCKSCREEN";

    public static final String KEY_DOWNLOAD_TYPE = "KEY_DOWNLOAD_TYPE";
    public static final String KEY_DOWNLOAD_NOTIFY_SOUND = "KEY_DOWNLOAD_NOTIFY_SOUND";
    public static final String KEY_FIVE_STAR_CLICKED = "KEY_FIVE_STAR_CLICKED";
    public static final String KEY_BROWSE_FB_CLICKED = "KEY_BROWSE_FB_CLICKED";

    /**
     * The entry is stored under this constant's string value, which both setIsOldUser and
     * getIsOldUser use.
     */
    public static final String KEY_IS_OLD_USER_210828 = "KEY_IS_OLD_USER_20221116";

    public static final String KEY_HAVE_BROSE_MODE = "KEY_HAVE_BROSE_MODE";
    public static final String KEY_HAVE_BROSE_TEST_MODE = "KEY_HAVE_BROSE_TEST_MODE";





    public static void setHaveBrowseMode(boolean have) {
        // The default preferences file belongs to the application package, so the application
        // context used here opens the same file as the caller-supplied contexts used further down.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        // commit() writes synchronously and its boolean result is dropped, so a failed write goes
        // unreported to the caller.
        sharedPreferences.edit().putBoolean(KEY_HAVE_BROSE_MODE, have).commit();
    }


    public static boolean getHaveBrowseMode() {
        return true;
    }

    public static void setHaveBrowseTestMode(boolean have) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_HAVE_BROSE_TEST_MODE, have).commit();
    }




    /**
     * Returns false until setHaveBrowseTestMode(true) has been stored.
     */
    public static boolean getHaveBrowseTestMode() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_HAVE_BROSE_TEST_MODE, false);
    }

    /**
     * Stays false until setAdBannerHasRequest runs; nothing in this class writes it back to false.
     */
    public static boolean getAdBannerHasRequest() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_BANNER_CONFIG_IS_REQUEST_SUCCESS, false);
    }

    /**
     * Defaults to true, so banners count as enabled until setBannerConfig(false) is stored.
     */
    public static boolean getBannerConfig() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_BANNER_CONFIG, true);
    }

    public static void setAdBannerHasRequest() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_BANNER_CONFIG_IS_REQUEST_SUCCESS, true).commit();
    }

    public static void setBannerConfig(boolean enable) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_BANNER_CONFIG, enable).commit();
    }

    /**
     * Returns false until setBannerLoadSuccess has run once; after that it stays true for as long
     * as the preferences are kept.
     */
    public static boolean getBannerLoadingSuccess() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_BANNER_LOADING_SUCCESS, false);
    }

    public static void setBannerLoadSuccess() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_BANNER_LOADING_SUCCESS, true).commit();
    }

    /**
     * One-way flag: false until setNeedLoginDlgHasShowed stores true, and no method here resets
     * it.
     */
    public static boolean getNeedLoginDlgHasShowed() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_NEED_LOGIN_HAS_SHOWED, false);
    }

    public static void setNeedLoginDlgHasShowed() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_NEED_LOGIN_HAS_SHOWED, true).commit();
    }

    /**
     * A null context falls back to the application context, so callers without an Activity can
     * still save the cookie.
     */
    public static void saveInsCookie(Context context, String cookie) {
        if (context == null) {
            context = MyApplication.getContext();
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(KEY_INS_COOKIE, cookie).commit();
    }

    /**
     * The context is passed straight to PreferenceManager, so callers must supply one; an empty
     * string comes back when no cookie has been saved.
     */
    public static String getInsCookie(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString(KEY_INS_COOKIE, "");
    }

    /**
     * Returns 0 before any count is stored; the stored value only changes through
     * setAppLuanchTimes.
     */
    public static int getAppLuanchTimes(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(KEY_LUANCH_APP_TIMES, 0);
    }

    /**
     * Stores the count exactly as given, so incrementing is the caller's job: read with
     * getAppLuanchTimes, add one, then write it back.
     */
    public static void setAppLuanchTimes(Context context, int times) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putInt(KEY_LUANCH_APP_TIMES, times).commit();
    }

    public static void setIsMonClipboardOn(boolean enabled) {
         SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_MON_CLIPBOARD, enabled).commit();
    }

    /**
     * Defaults to true, so clipboard monitoring counts as on until setIsMonClipboardOn(false) is
     * stored.
     */
    public static boolean getIsMonClipboard() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_MON_CLIPBOARD, true);
    }

    /**
     * True until setHiddenMenuDot runs; the dot can only be switched off through this class, never
     * back on.
     */
    public static boolean isNeedShowMenuDot() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_SHOW_MENU_DOT, true);
    }

    public static void setHiddenMenuDot() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_SHOW_MENU_DOT, false).commit();
    }

    /**
     * KEY_IS_FIRST and KEY_IS_FIRST_NEW are separate entries, so clearing one with its setter
     * leaves the other reporting true.
     */
    public static boolean isFirstLuanch(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(KEY_IS_FIRST, true);
    }

    public static boolean isFirstLuanchNew(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(KEY_IS_FIRST_NEW, true);
    }

    public static void setNotFirstLuanchNew(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(KEY_IS_FIRST_NEW, false).commit();
    }

    public static void setNotFirstLuanch(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(KEY_IS_FIRST, false).commit();
    }

    /**
     * Falls back to RATE_US_UI_1 when no layout has been saved.
     */
    public static int getRateUsUI() {
        int def = RATE_US_UI_1;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getInt(KEY_RATE_US_UI, def);
    }

    /**
     * Values above RATE_US_UI_2 are clamped to it, for example 5 is stored as 2; values at or
     * below it, including 0 or negatives, are stored as given.
     */
    public static void setRateUsUI(int ui) {
        if (ui > RATE_US_UI_2) {
            ui = RATE_US_UI_2;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putInt(KEY_RATE_US_UI, ui).commit();
    }

    /**
     * False until saveInsNewFuncShowed stores true.
     */
    public static boolean getInsNewFuncShowed() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_INS_NEW_FUNC, false);
    }

    public static void saveInsNewFuncShowed() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_INS_NEW_FUNC, true).commit();
    }

    /**
     * One-way flag read by callers; only setHasCheckedUrl changes it, and only to true.
     */
    public static boolean getHasCheckedUrl() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_HAS_CHECKED_URL, false);
    }

    public static void setHasCheckedUrl() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_HAS_CHECKED_URL, true).commit();
    }

    public static void setIsAllowSelfAds(boolean isAllow) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_ALLOW_SELF_ADS, isAllow).commit();
    }

    /**
     * Defaults to false, so self ads count as disallowed until setIsAllowSelfAds(true) is stored.
     */
    public static boolean getIsAllowSelfAds() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_ALLOW_SELF_ADS, false);
    }

    /**
     * Reads the suffixed entry that setShowNewVersionTimesAdded increments; both must build the
     * key with the same "111" suffix or they read different counters.
     */
    public static int getNewVersionTimes() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getInt(KEY_NEW_VERSION_TIMES_+ "111", 0);
    }

    /**
     * Read, add one, write: starting from an absent entry the first call stores 1 and a second
     * call stores 2. The read and the write are separate steps, so two calls running at once can
     * both read the same value and store the same result.
     */
    public static void setShowNewVersionTimesAdded() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        int times = sharedPreferences.getInt(KEY_NEW_VERSION_TIMES_ + "111", 0);
        times += 1;
        sharedPreferences.edit().putInt(KEY_NEW_VERSION_TIMES_ + "111",  times).commit();
    }

    /**
     * Tracks a different entry from setHasShowFullScreenAds, so the two flags are set and read
     * independently.
     */
    public static void setHasAutoShowFullScreenAds() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_AUTO_SHOW_FULLSCREEN_ADS, true).commit();
    }

    public static boolean getHasAutoShowFullScreenAds() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_AUTO_SHOW_FULLSCREEN_ADS, false);
    }

    /**
     * Once-shown flag for full-screen ads; it never returns to false through this class.
     */
    public static void setHasShowFullScreenAds() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_SHOW_FULLSCREEN_ADS, true).commit();
    }

    public static boolean getHasShowFullScreenAds() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_SHOW_FULLSCREEN_ADS, false);
    }

    /**
     * Takes the current count from getFullAdsShowTimes and writes it back plus one, so with
     * nothing stored the first call saves 1.
     */
    public static void setFullAdsShowTimesAdded() {
        int times = getFullAdsShowTimes();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        times += 1;
        sharedPreferences.edit().putInt(KEY_FULL_ADS_SHOW_COUNT, times).commit();
    }

    /**
     * Returns 0 before the first increment.
     */
    public static int getFullAdsShowTimes() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getInt(KEY_FULL_ADS_SHOW_COUNT, 0);
    }

    /**
     * Only a writer exists here for KEY_IS_SHOW_HOWTOUSE; the caller's context selects the same
     * default preferences file.
     */
    public static void setIsShowHowToUse(Context context, boolean isShow) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(KEY_IS_SHOW_HOWTOUSE, isShow).commit();
    }

    /**
     * Looks the ads type up by key in DbViewModel's parameters and falls back to
     * PV_ADS_TYPE_USER_RICH when Utility.isNullOrEmpty reports the stored value.
     */
    public static String getUserAdsType(String key) {
        String defAdType = DbViewModel.PV_ADS_TYPE_USER_RICH;
        String adsType = DbViewModel.sharedInstance().getParamValue(key);
        if (Utility.isNullOrEmpty(adsType)) {
            return defAdType;
        }

        return adsType;
    }


    // Only the first recorded value is kept; -1 means not yet set
    public static void setIsOldUser(int isOld) {
        // Example: with nothing stored, setIsOldUser(1) saves 1 and a later setIsOldUser(0) is
        // ignored; calling setIsOldUser(-1) first saves -1, which still reads as unset, so the
        // next call does write.
        int defaultOld = -1;
        if (getIsOldUser() == defaultOld) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
            sharedPreferences.edit().putInt(KEY_IS_OLD_USER_210828, isOld).commit();
        }
    }

    /**
     * Returns -1 when no value has been recorded.
     */
    public static int getIsOldUser() {
        int defaultOld = -1;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getInt(KEY_IS_OLD_USER_210828, defaultOld);
    }

    /**
     * True only when exactly 0 was recorded; an unset value (-1) or 1 both give false.
     */
    public static boolean isNewUser() {
        if (getIsOldUser() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * False until setIsRewardAdsFinished stores true; no method here clears it.
     */
    public static boolean getIsRewardAdsFinished() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_IS_REWARD_ADS_FINISHED, false);
    }

    public static void setIsRewardAdsFinished() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_IS_REWARD_ADS_FINISHED, true).commit();
    }

    /**
     * Defaults to true, so the charging lockscreen counts as allowed until
     * setKeyDisableChargingLockscreen stores false; no method here sets it back to true.
     */
    public static boolean getKeyAllowChargingLockscreen() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_ALLOCK_CHARGING_LOCKSCREEN, true);
    }

    public static void setKeyDisableChargingLockscreen() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_ALLOCK_CHARGING_LOCKSCREEN, false).commit();
    }

    /**
     * Only ever stores true; getTriggerResolveFail stays true afterwards.
     */
    public static void setTriggerResolveFail() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_TRIGGER_RESOLVE_FAILED, true).commit();
    }

    public static boolean getTriggerResolveFail() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_TRIGGER_RESOLVE_FAILED, false);
    }

    /**
     * Saves the URL as given; getMergeVideoUrl returns an empty string when nothing has been
     * saved.
     */
    public static void setMergeVideoUrl(String url) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putString(KEY_MERGE_VIDEO_URL, url).commit();
    }

    public static String getMergeVideoUrl() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getString(KEY_MERGE_VIDEO_URL, "");
    }

    /**
     * val must be non-null because equals is called on it; the DbViewModel update is skipped when
     * the stored value already matches, so repeated identical calls write nothing.
     */
    public static void setUserAdsType(String key, String val) {
        String old = DbViewModel.sharedInstance().getParamValue(key);
        if (val.equals(old)) {
            return ;
        } else {
            DbViewModel.sharedInstance().updateSystemParam(key, val);
        }
    }


    /**
     * Returns DOWNLOAD_TYPE_INS_1 until a type has been saved; setDownloadType stores any int
     * without checking it against the declared codes.
     */
    public static int getDownloadType() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getInt(KEY_DOWNLOAD_TYPE, DOWNLOAD_TYPE_INS_1);
    }

    public static void setDownloadType(int type) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putInt(KEY_DOWNLOAD_TYPE, type).commit();
    }

    /**
     * Defaults to true, so the download sound plays until setDownloadNotifySound(false) is stored.
     */
    public static boolean getDownloadNotifySound() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_DOWNLOAD_NOTIFY_SOUND, true);
    }

    public static void setDownloadNotifySound(boolean isPlaySound) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_DOWNLOAD_NOTIFY_SOUND, isPlaySound).commit();
    }

    /**
     * False until setBrowseFbClicked stores true, after which it stays true.
     */
    public static boolean getBrowseFbClicked() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean(KEY_BROWSE_FB_CLICKED, false);
    }

    public static void setBrowseFbClicked() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean(KEY_BROWSE_FB_CLICKED, true).commit();
    }

    /**
     * The literal key has the same text as KEY_FIVE_STAR_CLICKED, so this reads and
     * setFiveStarClicked writes the same entry as that constant names.
     */
    public static boolean isFiveStarClicked() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        return sharedPreferences.getBoolean("KEY_FIVE_STAR_CLICKED", false);
    }

    public static void setFiveStarClicked() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
        sharedPreferences.edit().putBoolean("KEY_FIVE_STAR_CLICKED", true).commit();
    }

}
