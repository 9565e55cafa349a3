/*
 * Runs the settings screen. It shows stored preferences as two on/off switch images, saves them
 * back when tapped, and starts or stops the clipboard monitoring service from the first switch.
 * Other rows clear saved and WebView cookies, open the privacy page or disclaimer, or ask the
 * billing helper to restore a subscription. The restore result arrives as a broadcast, whose
 * receiver is registered in initControl and unregistered in onDestroy. Each switch's state is read
 * from which of the two shared drawables it shows, so those drawables must be loaded in
 * onBaseCreate before initData assigns them.
 */
package com.belraria.videodownloader.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.pay.BillingSubscribe;
import com.belraria.videodownloader.service.ClipboardMonService;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.vo.ConstValue;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.List;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseFragmentActivity {
    @ViewInject(R.id.ll_clipboard_set)
    public LinearLayout ll_clipboard_set;

    @ViewInject(R.id.ll_clear_cookie)
    public LinearLayout ll_clear_cookie;

    @ViewInject(R.id.img_switch)
    public ImageView img_switch;

    @ViewInject(R.id.img_switch_notify_sound)
    public ImageView img_switch_notify_sound;

    @ViewInject(R.id.ll_privacy_policy)
    public LinearLayout ll_privacy_policy;

    @ViewInject(R.id.ll_disclaimer)
    public LinearLayout ll_disclaimer;

    @ViewInject(R.id.ll_restore_buy)
    public LinearLayout ll_restore_buy;

    /**
     * Both switches share these two instances, and the listeners compare getDrawable() against
     * them by reference. Loading a fresh copy anywhere else would stop that comparison from
     * matching.
     */
    public Drawable drawableOn, drawableOff;

    public static void navThis(Context ctx) {
        Intent it = new Intent(ctx, SettingActivity.class);
        ctx.startActivity(it);
    }

    @Override
    public void initControl() {
        setStatusTitle(getResources().getString(R.string.menu_settings));

        FirebaseUtils.logEvent(mCtx, "INSLINK_SETTING_DISPLAY");

        // On API 29 (Q) and later the clipboard row is hidden. Its listener is still attached
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ll_clipboard_set.setVisibility(View.GONE);
        }

        img_switch.setOnClickListener((View view) -> {

            Drawable drawableTemp = img_switch.getDrawable();

            // If the stored flag was true, initData showed drawableOn, so this tap switches to
            // off, saves false and stops the service. Any other drawable counts as off and turns
            // monitoring on.
            if (drawableTemp == drawableOn) {
                img_switch.setImageDrawable(drawableOff);
                SpUtils.setIsMonClipboardOn(false);

                FirebaseUtils.logEvent(mCtx, "INSLINK_SETTING_DISABLE");


                GlobalSetting.isClipMonServiceRunning = false;

                // The service is stopped only when ActivityManager lists it under this fully
                // qualified class name.
                if (isServiceWork("com.belraria.videodownloader.service.ClipboardMonService")) {
                    Intent intent = new Intent(mCtx, ClipboardMonService.class);
                    stopService(intent);
                }
            } else {
                img_switch.setImageDrawable(drawableOn);
                SpUtils.setIsMonClipboardOn(true);
                GlobalSetting.isClipMonServiceRunning = true;

                Intent intent = new Intent(mCtx, ClipboardMonService.class);
                // startService is called without checking first; if the service already runs,
                // Android delivers another start command to it.
                startService(intent);
            }
        });

        if (img_switch_notify_sound != null) {
            img_switch_notify_sound.setOnClickListener((View view) -> {

                Drawable drawableTemp = img_switch_notify_sound.getDrawable();

                if (drawableTemp == drawableOn) {
                    img_switch_notify_sound.setImageDrawable(drawableOff);
                    SpUtils.setDownloadNotifySound(false);
                } else {
                    img_switch_notify_sound.setImageDrawable(drawableOn);
                    SpUtils.setDownloadNotifySound(true);
                }
            });
        }

        ll_clear_cookie.setOnClickListener((View view) -> {
            // The saved cookie, the WebView cookies and the in-memory copies are all cleared
            // before the broadcast. Receivers of ACTION_CLEAR_COOKIE therefore see an already
            // empty state.
            SpUtils.saveInsCookie(mCtx, "");
            clearCookie();
            GlobalSetting.COOKIE_FACEBOOK = "";
            GlobalSetting.COOKIE_INS = "";

            Utility.toastMakeSuccess(mCtx, StringUtils.getRsString(mCtx, "cookie_clear"));

            Intent intent = new Intent();
            intent.setAction("ACTION_CLEAR_COOKIE");
            sendBroadcast(intent);
        });
        ll_privacy_policy.setOnClickListener((View view) -> {

            // The touch listener below returns false, so lifting a finger after a long press still
            // fires this click. This flag stops the privacy page from opening in that case.
            if (bIsLongPressed)
                return;

            WebActivity.navPrivacy(mCtx);
        });

        // Holding the privacy policy entry for 3 seconds toggles the self ads switch
        ll_privacy_policy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each new press resets both flags, so an earlier long press does not block
                    // the next normal tap.
                    bIsPressedDown = true;
                    bIsLongPressed = false;

                    // After 3000 ms the toggle runs only if the finger is still down, because
                    // ACTION_UP or ACTION_CANCEL clears bIsPressedDown and drops this check.
                    mPressHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bIsPressedDown) {
                                bIsLongPressed = true;
                                // Flips both the in-memory and the saved value, then shows a toast
                                // matching the new state.
                                GlobalSetting.isAllowSelfAds = !GlobalSetting.isAllowSelfAds;
                                SpUtils.setIsAllowSelfAds(GlobalSetting.isAllowSelfAds);

                                if (GlobalSetting.isAllowSelfAds)
                                    Utility.toastMakeSuccess(mCtx, "导量系统已开启.请重启应用");
                                else
                                    Utility.toastMakeSuccess(mCtx, "导量系统已关闭，请重启应用");
                            }
                        }
                    }, 3000);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    bIsPressedDown = false;
                    // Clears every pending message on mPressHandler, including the delayed toggle
                    // posted on ACTION_DOWN.
                    mPressHandler.removeCallbacksAndMessages(null);
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // gets ordinary taps.
                return false;
            }
        });

        ll_disclaimer.setOnClickListener((View view) -> {
            ViewUtils.showDisclaimer(mCtx);
        });

        ll_restore_buy.setOnClickListener(v -> {
            // The dialog stays open until mBroadcastRecv receives either the success or the
            // restore-fail action.
            mProgressDlg.showDialog();
            BillingSubscribe.sharedInstance(mCtx).checkSubscribeState();
        });

        IntentFilter filterAllow = new IntentFilter();
        filterAllow.addAction(ConstValue.ACTION_SUBSCRIBE_SUCCESS);
        filterAllow.addAction(ConstValue.ACTION_SUBSCRIPT_RESTORE_FAIL);
        // Paired with unregisterReceiver in onDestroy.
        this.registerReceiver(mBroadcastRecv, filterAllow);
    }

    public boolean bIsPressedDown = false;
    public boolean bIsLongPressed = false;
    /**
     * Created when the activity is constructed, so it posts to that thread's looper, the main
     * thread, where the delayed toggle then runs.
     */
    public Handler mPressHandler = new Handler();

    @Override
    public void initData() {
        // Sets each switch's drawable from its saved flag, which sets up the reference comparison
        // the click listeners depend on.
        if (SpUtils.getIsMonClipboard()) {
            img_switch.setImageDrawable(drawableOn);
        } else {
            img_switch.setImageDrawable(drawableOff);
        }

        if (SpUtils.getDownloadNotifySound()) {
            img_switch_notify_sound.setImageDrawable(drawableOn);
        } else {
            img_switch_notify_sound.setImageDrawable(drawableOff);
        }
    }

    public BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On success the dialog closes and the screen finishes, and the toast is shown through
            // mCtx. On the fail action the screen stays open with an error toast.
            if (ConstValue.ACTION_SUBSCRIBE_SUCCESS.equals(intent.getAction())) {
                mProgressDlg.closeProgressDlg();
                SettingActivity.this.finish();
                Utility.toastMakeSuccessLong(mCtx, getResources().getString(R.string.restore_success));
            } else if (ConstValue.ACTION_SUBSCRIPT_RESTORE_FAIL.equals(intent.getAction())) {
                mProgressDlg.closeProgressDlg();
                Utility.toastMakeError(mCtx, getResources().getString(R.string.no_query_buy_record));
            }
        }
    };

    private void clearCookie() {
        // Removal runs asynchronously, and the callback ignores its result.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean value) {
            }
        });
        // After the removal request, asks CookieSyncManager to sync the cookie store.
        CookieSyncManager.createInstance(mCtx).sync();
    }


    public boolean isServiceWork(String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mCtx
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 40 running services. A matching service beyond that count is not seen,
        // and the method returns false.
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {

            // Compares the fully qualified class name exactly, and stops at the first match.
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    @Override
    public void onBaseCreate() {
        // Fills the @ViewInject fields. Until this runs they are null, and initControl and
        // initData would fail on them.
        x.view().inject(this);

        // These are loaded once here so that every later comparison uses these same two objects.
        drawableOn = getResources().getDrawable(R.mipmap.setting_quick_download_on);
        drawableOff = getResources().getDrawable(R.mipmap.setting_quick_download_off);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initControl.
        unregisterReceiver(mBroadcastRecv);
    }
}
