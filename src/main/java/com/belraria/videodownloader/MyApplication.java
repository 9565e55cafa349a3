/*
 * Runs once per app process to set up shared state before any screen opens. onCreate stores the
 * application context in a static field, initializes xUtils and records once whether a database
 * named "base" already existed. It logs the locale, calls DbHelper.initDb, then initAppData loads
 * saved settings and preloads native ads. It also registers lifecycle callbacks that count started
 * activities, flag when the app goes to the background, and track the current and ad activities in
 * GlobalSetting. Earlier still, attachBaseContext gives WebView its own data directory in every
 * non-main process on Android 9 and later.
 */
package com.belraria.videodownloader;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.androidnetworking.AndroidNetworking;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.ForegroundServiceConfig;

import com.google.android.gms.ads.AdActivity;
import com.belraria.videodownloader.pay.SubscribeJsonUtils;
import com.belraria.videodownloader.utils.DbHelper;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DbViewModel;

import org.xutils.x;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * 应用入口
 */

public class MyApplication extends Application {
    /**
     * Tag for the lifecycle log lines written by the callbacks registered in onCreate.
     */
    public final String TAG = "MyApplication";
    /**
     * 应用程序上下文.
     */
    public static Context mCtx = null;

    /**
     * Returns the context stored at the start of onCreate, so it is null for any caller that runs
     * before onCreate, including attachBaseContext.
     */
    public static Context getContext() {
        return mCtx;
    }

    /**
     * Count of activities between onStart and onStop. Moving from screen A to screen B, B starts
     * (count 2) before A stops (count 1), so an in-app switch never reaches zero and never flags
     * the app as backgrounded.
     */
    public int nActivityCount = 0;

    /**
     * Called from onCreate after mCtx is set and after DbHelper.initDb, so the parameter reads and
     * writes and the mCtx calls below run in that order.
     */
    private void initAppData() {
        // 在app中添加可复用的 ForegroundServiceConfig模板
        configForegroundService();

        FirebaseUtils.logEvent(mCtx, "APP_LAUNCH");

        // 初始化视频下载后保存路径
        if (TextUtils.isEmpty(DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_VIDEO_SAVED_PATH))) {
            // Only an empty or null stored path is replaced, so a path already saved is kept
            // across launches.
            DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_VIDEO_SAVED_PATH, Utility.getDir());
        }

        //初始化订阅的标志位
        GlobalSetting.isVip = SubscribeJsonUtils.isSubscribeSuccess(mCtx);

        // 获取是否之前允许过自更新广告
        GlobalSetting.isAllowSelfAds = SpUtils.getIsAllowSelfAds();

        // 初始化广告
        GoogleAdsUtils.getInstance().initAds(this);

        // 预加载 主页的大 native ads
        String StrNativeUserType = SpUtils.getUserAdsType(DbViewModel.PN_ADS_LEVEL_NATIVE);
        // A stored type equal to the rich type preloads the top native unit for the home screen;
        // any other stored value falls to the high unit.
        if (DbViewModel.PV_ADS_TYPE_USER_RICH.equals(StrNativeUserType)) {
            GoogleAdsUtils.getInstance().loadOriginAdLoad(this, GoogleAdsUtils.mPackageConfigModel.NATIVE_TOP_ADS);
        } else {
            GoogleAdsUtils.getInstance().loadOriginAdLoad(this, GoogleAdsUtils.mPackageConfigModel.NATIVE_ADS_HIGH);
        }

        // 预加载 exit时的 native ads
        String StrNativeWhenExitUserType = SpUtils.getUserAdsType(DbViewModel.PN_ADS_LEVEL_NATIVE_EXIT);
        // Same choice for the ad shown on exit, made from its own stored type and sent through the
        // separate exit loader.
        if (DbViewModel.PV_ADS_TYPE_USER_RICH.equals(StrNativeWhenExitUserType)) {
            GoogleAdsUtils.getInstance().loadOriginAdLoadForExit(this, GoogleAdsUtils.mPackageConfigModel.NATIVE_ADS_TOP_FOR_EXIT);
        } else {
            GoogleAdsUtils.getInstance().loadOriginAdLoadForExit(this, GoogleAdsUtils.mPackageConfigModel.NATIVE_ADS_HIGH_FOR_EXIT);
        }

        // These three events are logged as soon as the loads are requested, before any load result
        // is known.
        FirebaseUtils.logEvent(this, "ADS_NATIVE_HOME_GET");
        FirebaseUtils.logEvent(this, "ADS_NATIVE_EXITAPP_GET");
        FirebaseUtils.logEvent(this, "ADS_FULLSCREEN_GET");
    }

    /**
     * 配置运行在前台的服务
     *
     */
    private void configForegroundService() {
        // Notification that FileDownloader shows while its download service runs in the
        // foreground; its channel id matches the channel named in the config below.
        Notification notification;
        // 在进行Downloading服务时，显示的 Notification
        notification = new NotificationCompat.Builder(this,"downloading")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentText(getResources().getString(R.string.now_is_downloading))
                .setContentTitle(getResources().getString(R.string.app_name))
                .build();

        // notificationId reuses the icon's resource id as the integer id of the notification, and
        // needRecreateChannelId is set to true.
        ForegroundServiceConfig config = new ForegroundServiceConfig.Builder()
                .notificationChannelId("downloading")
                .notificationChannelName("download")
                .notificationId(R.drawable.notification_icon)
                .needRecreateChannelId(true)
                .notification(notification).build();
        // Applies the config through FileDownloader's Application-onCreate setup entry point.
        FileDownloader.setupOnApplicationOnCreate(this).foregroundServiceConfig(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getContext and the calls below that take mCtx get a non-null context.
        mCtx = this;

        setTheme(R.style.AppTheme);
        x.Ext.init(this);
        // -1 means not yet decided, so this check runs on one launch only: if the "base" database
        // file already exists the user is marked old (1), otherwise new (0). It needs x.Ext.init
        // above because it uses x.app().
        if (SpUtils.getIsOldUser() == -1) {
            File dbfile = x.app().getDatabasePath("base");
            if(dbfile != null && dbfile.exists()) {
                SpUtils.setIsOldUser(1);

            } else {
                SpUtils.setIsOldUser(0);
            }
        }
        // Language and country go out as two separate events, each with a one-key bundle.
        Locale locale = Locale.getDefault();
        Bundle bundle = new Bundle();
        bundle.putString("language", locale.getLanguage());
        FirebaseUtils.logEvent(mCtx, "GET_LANGUAGE_CODE", bundle);

        Bundle bundleCountry = new Bundle();
        bundleCountry.putString("country", locale.getCountry());
        FirebaseUtils.logEvent(mCtx, "GET_COUNTRY_CODE", bundleCountry);

        // 初始化数据库
        DbHelper.initDb();
        initAppData();

        //init cookie
        GlobalSetting.COOKIE_INS = SpUtils.getInsCookie(this);

        FileDownloader.setup(this);
        AndroidNetworking.initialize(this.getApplicationContext().getApplicationContext());

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            /**
             * 在 Activity 中 onCreate 调用 super.onCreate 后就会回调
             *
             * @param activity           被调用的 Activity 对象
             * @param savedInstanceState 恢复的值
             */
            @Override
            public void onActivityCreated(@NonNull Activity activity,
                                          @Nullable Bundle savedInstanceState) {
            }

            /**
             * 在 Activity 中 onStart 调用 super.onStart 后就会回调
             *
             * @param activity 被调用的 Activity 对象
             */
            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // Any start clears the background flag, so returning to the app resets it before
                // the first screen shows.
                ++nActivityCount;
                GlobalSetting.isAppEnterBackground = false;
                // The ads SDK's AdActivity is kept in GlobalSetting so other code can reach the ad
                // screen while it is showing.
                if (activity instanceof AdActivity) {
                    GlobalSetting.activityRewardAds =  activity;
                }
                Log.i(TAG, "onActivityStarted:" + activity.getClass().getName());
            }

            /**
             * 在 Activity 中 onResume 调用 super.onResume 后就会回调
             *
             * @param activity 被调用的 Activity 对象
             */
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Keeps the most recently resumed activity; it is replaced only when another
                // activity resumes.
                GlobalSetting.activityCurrent = activity;
                Log.i(TAG, "onActivityResumed:" + activity.getClass().getName());
            }

            /**
             * 在 Activity 中 onPause 调用 super.onPause 后就会回调
             *
             * @param activity 被回调的 Activity 对象
             */
            @Override
            public void onActivityPaused(@NonNull Activity activity) {

                Log.i(TAG, "onActivityPaused:" + activity.getClass().getName());
            }

            /**
             * 在 Activity 中 onStop 调用 super.onStop 后就会回调
             *
             * @param activity 被调用的 Activity 对象
             */
            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Reaching zero means no activity is visible, so the app is marked backgrounded
                // and an open ad may be shown on return.
                --nActivityCount;
                if (nActivityCount == 0) {
                    GlobalSetting.isAppEnterBackground = true;
                    GlobalSetting.isCanShowOpenAds = true;
                }
                Log.i(TAG, "onActivityStopped:" + activity.getClass().getName());
            }

            /**
             * 在 Activity 中 onSaveInstanceState 调用 super.onSaveInstanceState 后就会回调
             *
             * @param activity 被调用的 Activity 对象
             */
            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity,
                                                    @NonNull Bundle outState) {

            }

            /**
             * 在 Activity 中 onDestroy 调用 super.onDestroy 前就会回调
             *
             * @param activity 被调用的 Activity 对象
             */
            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }
    private void setTwitterConfig(){
    }

    /**
     * Runs before onCreate, so mCtx is still null here and the given context is passed on instead.
     */
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        //webview 适配问题。
        configWebViewCacheDirWithAndroidP(context);
    }

    /**
     * 适配Android 9.0 webview
     */
    private void configWebViewCacheDirWithAndroidP(Context context) {
        // WebView.setDataDirectorySuffix exists from API 28 and must be called before any WebView
        // is created in the process. Only processes whose name differs from the package name,
        // meaning every non-main process, get a suffix, so the main process keeps the default
        // directory.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            if(!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * 获取进程名称
     */
    private String getProcessName(Context cxt) {
        // A null context yields null.
        if(null == cxt) {
            return null;
        }
        ActivityManager am = ((ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        // Finds this process by matching its pid; if none matches, the fixed name below is
        // returned.
        for(ActivityManager.RunningAppProcessInfo procInfo : runningAppProcessInfoList){
            if (procInfo.pid == android.os.Process.myPid()) {
                return procInfo.processName;
            }
        }
        return "processins";
    }
}
