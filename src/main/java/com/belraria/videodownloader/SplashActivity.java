/*
 * Shows the launch screen and opens MainActivity exactly once. onCreate saves push extras and
 * leaves at once if the activity is not the task root. It registers a receiver for the ad-ready
 * broadcast only when an ad may be shown, and it posts a 5-second timeout. If the broadcast
 * arrives first, the timeout is dropped, the native ad is shown and a one-second Timer counts down
 * on the close button through mHandler. The close button, the timeout and the countdown all go
 * through navHome, whose flag lets only the first caller navigate.
 */
package com.belraria.videodownloader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.belraria.videodownloader.nativetemplates.NativeTemplateStyle;
import com.belraria.videodownloader.nativetemplates.TemplateView;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StatusBarUtil;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DataViewModel;
import com.belraria.videodownloader.vo.PushExtraParamsModel;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 启动页面
 */

public class SplashActivity extends Activity {

    public boolean bIsNavHome = false;
    public boolean mHasGetAds = false;
    /**
     * Countdown start: ticks one to five show 4, 3, 2, 1 and 0 and leave the value at -1, so the
     * sixth tick, about 6 seconds after the ad appears, navigates.
     */
    public int nMaxTime = 4;
    public FirebaseRemoteConfig mFirebaseRemoteConfig;


    /**
     * True only after registerReceiver, so onDestroy does not unregister a receiver that was never
     * registered, which Android rejects with an IllegalArgumentException.
     */
    public boolean bIsRegisterRecv = false;


    public LinearLayout ll_container;
    public Button btn_close;
    public TemplateView my_template;


    public BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_GET_EXIT_ADS_SUCCESS".equals(intent.getAction())) {
                SplashActivity.this.mHasGetAds = true;
                // The 5-second timeout is removed so the screen stays until the countdown or the
                // close button, rather than closing under the ad.
                SplashActivity.this.mHandler.removeCallbacks(delayRunnable);
                SplashActivity.this.showAds();
            }
        }
    };

    /**
     * Created in a field initializer on the main thread, so this Handler is bound to the main
     * looper. That lets the Timer's background thread update the button only by posting messages
     * here.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (nMaxTime < 0) {
                mTimer.cancel();
                navHome();
            } else {
                String StrFormat = String.format("%s(%d)", getResources().getString(R.string.close), nMaxTime--);
                btn_close.setText(StrFormat);
            }
            super.handleMessage(msg);
        }
    };
    public Timer mTimer = null;

    /**
     * The flag makes any later call a no-op, so the close button, the timeout and the countdown
     * together start MainActivity only once.
     */
    private void navHome() {
        if (!bIsNavHome) {
            bIsNavHome = true;
            startActivity(new Intent(this, com.belraria.videodownloader.MainActivity.class));
            finish();
        }
    }

    public Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            navHome();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the task-root check, so push extras are saved even when this instance
        // finishes at once.
        handleFCMNotify(getIntent());

        // When other activities are already below this one in its task, the splash closes without
        // showing anything.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        FirebaseUtils.logEvent(this, "ENTRYAPP_SPLASH_ONCREATE");
        StatusBarUtil.setColor(this, Color.WHITE);
        setContentView(R.layout.activity_splash);

        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        btn_close =  (Button) findViewById(R.id.btn_close);
        my_template = (TemplateView) findViewById(R.id.my_template);
        btn_close.setOnClickListener((v) -> {
            if (mTimer != null) {
                mTimer.cancel();
            }
            navHome();
        });

        String strCurrentLaunage = Locale.getDefault().getLanguage();
        // The stored count is read before being incremented below, so on the very first launch it
        // is 0 and no ad is waited for.
        GlobalSetting.appLaunchTimes = SpUtils.getAppLuanchTimes(this);

        // 不是中文环境，启动次数大于0次，如果不是会员，才显示exit广告
        boolean isExitShow = !strCurrentLaunage.startsWith("zh") && GlobalSetting.appLaunchTimes > 0 && !GlobalSetting.isVip;
        // isVip here is the value set in the application's startup code before any activity is
        // created.
        if (isExitShow) {
            IntentFilter myIntentFilter = new IntentFilter();
            myIntentFilter.addAction("ACTION_GET_EXIT_ADS_SUCCESS");
            this.registerReceiver(mBroadcastRecv, myIntentFilter);
            bIsRegisterRecv = true;
        }

        // 启动超时控制，防止广告未通知时没有任何反应
        this.mHandler.postDelayed(this.delayRunnable, 5*1000);

        // Written after the eligibility check, so the next launch sees a count of at least 1.
        SpUtils.setAppLuanchTimes(this, GlobalSetting.appLaunchTimes+1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the splash screen ends its timeout and countdown, so neither opens the main
        // screen later.
        mHandler.removeCallbacksAndMessages(null);
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (bIsRegisterRecv) {
            this.unregisterReceiver(mBroadcastRecv);
        }
    }

    private void getRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            SpUtils.setRateUsUI((int)mFirebaseRemoteConfig.getLong("new_rate_star") + 1);
                            SpUtils.setHaveBrowseMode(mFirebaseRemoteConfig.getLong("browse_mode") == 1);

                            navHome();
                        }
                    }
                });
    }

    // 处理推送附带的参数
    private void handleFCMNotify(final Intent intent) {
        // With no extras nothing is saved.
        final Bundle bundle = intent.getExtras();
        if (null != bundle) {
            PushExtraParamsModel pushExtraParamsModel = new PushExtraParamsModel();
            String action = bundle.getString("action");
            // 有需要push进行处理的 action 时才保存参数
            if (!Utility.isNullOrEmpty(action)) {
                pushExtraParamsModel.action = action;
                if ("navweb".equals(action)) {
                    String pushTitle = bundle.getString("title");
                    String pushUrl = bundle.getString("url");
                    pushExtraParamsModel.title = Utility.getSafeString(pushTitle);
                    pushExtraParamsModel.url = Utility.getSafeString(pushUrl);
                }
                // 保存到全局变量，供后续处理push
                GlobalSetting.pushExtraParamsModel = pushExtraParamsModel;
            }

            // Every extra, including ones not used above, is written to the log.
            for (String key : bundle.keySet()) {
                Log.i("MainActivity000", "key = " + key + " value = " + bundle.get(key));
            }
        }
    }

    /**
     * The container is made visible and the countdown starts even when no native ad is available.
     */
    private void showAds() {
        // 设置ll_container的可见
        ll_container.setVisibility(View.VISIBLE);
        if (GoogleAdsUtils.getInstance().hasUnifiedNativeAds()) {
            FirebaseUtils.logEvent(this, "ADS_SPLASH_DISPLAY");

            UnifiedNativeAd unifiedNativeAd = GoogleAdsUtils.getInstance().getUnifiedNativeAd(false);
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                    .withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
            MediaView mediaView = (MediaView) my_template.findViewById(R.id.media_view);
            mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            my_template.setStyles(styles);
            my_template.setNativeAd(unifiedNativeAd);

            // After this ad is placed in the template, the next native ad is requested.
            GoogleAdsUtils.getInstance().loadNextNativeAds(this, false);
        }

        // 启动定时器
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }

    private void thread_queryFullScreenConfig() {
        Thread thread = new Thread(new Runnable(){

            @Override
            public void run() {
                // 在后台线程查询全屏广告配置
                DataViewModel.sharedInstance().fullScreenConfig();
            }

        });
        thread.start(); // 启动线程


    }


}
