/*
 * Wires up an already inflated side-menu view. init finds each menu item and attaches a listener
 * that logs an analytics event, reports a MENU_TYPE to the host's callback, and may also open an
 * activity, dialog or store page. menuOpened is called when the menu is shown. When
 * GlobalSetting.isAllowSelfAds is on, it swaps the two fixed promotion items for a pager of
 * self-ad fragments and starts that pager's auto-advance loop. Two hidden long-press gestures, on
 * the privacy and disclaimer items, share one handler and two flags to flip stored settings. init
 * must run before menuOpened and refreshStorePath, which use the views and lists it stores.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.SettingActivity;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.activity.article.ArticleActivity;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.thirdpackage.circleindicator.CircleIndicator;
import com.belraria.videodownloader.thirdpackage.share2.Share2;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.SelfAdsInfoModel;

import java.util.ArrayList;

public class MenuView {

    /**
     * moveToNext and the share item cast this to Activity, so the host must pass an Activity.
     */
    public Context mCtx = null;
    /**
     * Root of the menu layout; every item is looked up under it by id.
     */
    public View mView = null;

    public Dialog mDlg = null;

    /**
     * Set by init and called by every item listener, so no item may be tapped before init has run.
     */
    public IMenuItemOnClickedCallback mOnClickedCallback = null;

    /**
     * Both long-press touch listeners share these flags. ACTION_DOWN sets bIsPressedDown and
     * clears bIsLongPressed, and the delayed check sets bIsLongPressed so the click that follows
     * the release can be ignored.
     */
    public boolean bIsPressedDown = false;
    public boolean bIsLongPressed = false;
    /**
     * Bound to the Looper of the thread that builds the menu; both touch listeners post their
     * delayed checks here and clear all of its pending messages on release.
     */
    public Handler mPressHandler = new Handler();

    public SelfAdsAdapter mAdpaterSelfAds = null;
    public ArrayList<SelfAdsInfoModel> mArraySelfAds = null;
    /**
     * Filled once, lazily, by menuOpened; while it is empty, menuOpened treats the pager as not
     * yet built.
     */
    public ArrayList<SelfAdsFragment> mArraySelfAdsFragments = new ArrayList<>();
    public FragmentManager mFragmentManager = null;

    public MenuView(Context ctx, View view) {
        mCtx = ctx;
        mView = view;
    }


    /**
     * Asks for confirmation before ending the session. Each button dismisses the dialog and
     * reports to the callback. Cancel sends MENU_TYPE_NONE. Logout clears the stored cookie and
     * its in-memory copy, removes all WebView cookies, then sends MT_LOUGOU_INS.
     */
    private void logoutIns() {
        FirebaseUtils.logEvent(mCtx, "SIDEBAR_CLICK_LOGOUT");
        new AlertDialog.Builder(mCtx)
                .setMessage(R.string.logout_ins_tips)
                .setNegativeButton(R.string.cancel_1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mOnClickedCallback.onItemClicked(MENU_TYPE.MENU_TYPE_NONE);
                    }
                })
                .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SpUtils.saveInsCookie(mCtx, "");
                        GlobalSetting.COOKIE_INS = "";
                        // Removal runs asynchronously and its result is ignored, so the callback
                        // below fires without waiting for it. It removes every WebView cookie, not
                        // only those of one site.
                        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                            @Override
                            public void onReceiveValue(Boolean value) {
                            }
                        });
                        mOnClickedCallback.onItemClicked(MENU_TYPE.MT_LOUGOU_INS);
                    }
                })
                .show();
    }

    /**
     * One page of the self-ads pager, showing the icon, title, subtitle and install button for a
     * single SelfAdsInfoModel.
     */
    public static class SelfAdsFragment extends BaseFragment {
        public SelfAdsInfoModel mSelfAds = null;

        /**
         * Passes the model through the arguments bundle under "selfAds" rather than a field, so a
         * fragment the pager recreates still finds it in initControl.
         */
        public static SelfAdsFragment newInstance(SelfAdsInfoModel selfAd){
            SelfAdsFragment self = new SelfAdsFragment();
            Bundle args = new Bundle();
            args.putSerializable("selfAds", selfAd);
            self.setArguments(args);
            return self;
        }

        @Override
        public View setView(LayoutInflater inflater) {
            return inflater.inflate(R.layout.fragment_self_ads, null);
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public void initControl(View v) {
            // Reads back the model stored by newInstance; the key must match the one used there.
            mSelfAds = (SelfAdsInfoModel) getArguments().getSerializable("selfAds");

            ImageView img_icon = (ImageView) v.findViewById(R.id.img_icon);
            TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
            TextView tv_subtitle = (TextView) v.findViewById(R.id.tv_subtitle);
            Button btn_install = (Button) v.findViewById(R.id.btn_install);

            ImageLoadingUtils.loadingImage(img_icon, mSelfAds.icon_url, "");
            tv_title.setText(Utility.getSafeString(mSelfAds.title));
            tv_subtitle.setText(Utility.getSafeString(mSelfAds.subtitle));

            btn_install.setOnClickListener(v1 -> {
                FirebaseUtils.logEvent(mCtx, "HOUSE_MENUAPPS_CLICK");
                ViewUtils.openMarket(mCtx, mSelfAds.nav_url);
            });
        }

        @Override
        public void initData(View v) {

        }
    }


    /**
     * Serves the fragments in mArraySelfAdsFragments by position. As an inner class it reads the
     * outer list directly, so the list must not change after the adapter is set unless the adapter
     * is told of the change.
     */
    public class SelfAdsAdapter extends FragmentStatePagerAdapter {

        public SelfAdsAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return mArraySelfAdsFragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mArraySelfAdsFragments.get(position);
        }
    }

    public ViewPager vp_ads = null;
    public CircleIndicator circle_indicator = null;

    /**
     * Advances the ad pager every 4000 ms and wraps to the first page after the last. With 3 pages
     * and page 2 showing, poss becomes -1 and page 0 is shown. Each run posts the next one, so
     * once started the cycle runs until the menu's activity is destroyed.
     */
    private void moveToNext() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (((Activity) mCtx).isDestroyed()) {
                    return;
                }
                // Reads the live position each run; the pager's own touch listener blocks swipes,
                // so only this loop moves it.
                int poss = vp_ads.getCurrentItem();
                if(poss + 1 >= mArraySelfAdsFragments.size()){
                    poss = -1;
                }
                vp_ads.setCurrentItem(poss + 1, true);
                moveToNext();
            }
        }, 4000);
    }

    /**
     * Opens a store page for the given package id with extra query text appended; strSuffices
     * starts with "&", so it becomes a further parameter. The market scheme is tried first. If no
     * app handles it, the https page is tried, and a failure there is dropped without notice.
     */
    private void openMyAppLink(String strAppName, String strSuffices) {
        try {
            mCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + strAppName + strSuffices)));
        } catch (ActivityNotFoundException e) {
            try {
                mCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + strAppName + strSuffices)));
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Values passed to IMenuItemOnClickedCallback.onItemClicked. Items that act on their own, such
     * as opening a page or dialog, send MENU_TYPE_NONE, so the host hears of the tap with no
     * specific action requested.
     */
    public enum MENU_TYPE {
        MENU_TYPE_NONE,
        MT_TYPE_SELECT_DIR,
        MT_HOW_TO_USE,
        MT_SWITCH_FB,
        MT_SWITCH_INS,
        MT_REMOVE_ADS,
        MT_LOUGOU_INS,
        MT_PLAY_WIN_NOW,
        MT_SELF_APP,

    }

    /**
     * Implemented by the host; onItemClicked receives the MENU_TYPE of each item that reports a
     * tap.
     */
    public interface IMenuItemOnClickedCallback {
        public void onItemClicked(MENU_TYPE nType);

        public void onChangedDownloader();
    }


    /**
     * Stores the callback, fragment manager and ad list, finds the pager and indicator, then
     * attaches listeners to each menu item. It does not build the ad pager; menuOpened does that
     * the first time it has ads to show.
     */
    public void init(IMenuItemOnClickedCallback callback, FragmentManager fragmentManager, ArrayList<SelfAdsInfoModel> selfAdsList) {
        mOnClickedCallback = callback;
        mFragmentManager = fragmentManager;
        mArraySelfAds = selfAdsList;

        vp_ads = (ViewPager) mView.findViewById(R.id.vp_ads);
        circle_indicator = (CircleIndicator) mView.findViewById(R.id.circle_indicator);

        LinearLayout ll_privacy_policy = (LinearLayout) mView.findViewById(R.id.ll_privacy_policy);
        ll_privacy_policy.setOnClickListener((View v) -> {
                    // Swallows the click that a release produces after a 3 s hold has already
                    // toggled the setting. Example: a release at 2 s removes the pending check,
                    // bIsLongPressed stays false, and the policy page opens.
                    if (bIsLongPressed) {
                        return;
                    }
                    mOnClickedCallback.onItemClicked(MENU_TYPE.MENU_TYPE_NONE);
                    WebActivity.navThis(mCtx, "https://policy.example/Video+downloader+Privacy+Policy.html", StringUtils.getRsString(mCtx,"menu_privacy_policy"));
                }
        );

        // Holding the privacy policy item for 3 seconds toggles the self ads system
        ll_privacy_policy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == event.ACTION_DOWN) {
                    // bIsPressedDown and bIsLongPressed are shared with the disclaimer's touch
                    // listener. ACTION_UP or ACTION_CANCEL clears the pressed flag and drops the
                    // pending check, so it acts only if no release came first.
                    bIsPressedDown = true;
                    bIsLongPressed = false;

                    mPressHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // After 3 s of holding, flips isAllowSelfAds both in memory and in
                            // storage, then picks the toast text by the new value.
                            if(bIsPressedDown){
                                bIsLongPressed = true;
                                mOnClickedCallback.onItemClicked(MENU_TYPE.MENU_TYPE_NONE);
                                GlobalSetting.isAllowSelfAds = !GlobalSetting.isAllowSelfAds;
                                SpUtils.setIsAllowSelfAds(GlobalSetting.isAllowSelfAds);
                                if(GlobalSetting.isAllowSelfAds){
                                    Utility.toastMakeSuccess(mCtx, "导量系统已开启.请重启应用");
                                }else{
                                    Utility.toastMakeSuccess(mCtx, "导量系统已关闭，请重启应用");
                                }
                            }
                        }
                    },3000);
                } else if (event.getAction() == event.ACTION_UP || event.getAction() == event.ACTION_CANCEL) {
                    bIsPressedDown = false;
                    mPressHandler.removeCallbacksAndMessages(null);
                }
                // Returning false leaves the event unconsumed, so the view still produces its
                // click and the click listener above runs.
                return false;
            }
        });

        LinearLayout ll_download_for_fb = (LinearLayout) mView.findViewById(R.id.ll_download_for_fb);
        ll_download_for_fb.setOnClickListener((View v) -> {
                    FirebaseUtils.logEvent(mCtx,"MENU_FBDOWNLOADER_TAP");
                    mOnClickedCallback.onItemClicked(MENU_TYPE.MT_SWITCH_FB);
                }
        );


        LinearLayout ll_download_for_ins = (LinearLayout) mView.findViewById(R.id.ll_download_for_ins);
        ll_download_for_ins.setOnClickListener( (View v) -> {
                    FirebaseUtils.logEvent(mCtx,"MENU_INSDOWNLOADER_TAP");
                    mOnClickedCallback.onItemClicked(MENU_TYPE.MT_SWITCH_INS);
                }
        );

        LinearLayout ll_menu_store_path = (LinearLayout) mView.findViewById(R.id.ll_menu_store_path);

        // tv_store_path must be assigned before refreshStorePath, which writes into it.
        tv_store_path = (TextView) mView.findViewById(R.id.tv_store_path);
        refreshStorePath();

        LinearLayout ll_logout_ins = (LinearLayout) mView.findViewById(R.id.ll_logout_ins);
        ll_logout_ins.setOnClickListener((View v) -> {
            logoutIns();
        });

        LinearLayout ll_how_to_use = (LinearLayout) mView.findViewById(R.id.ll_how_to_use);
        ll_how_to_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtils.setIsShowHowToUse(mCtx, true);
                mOnClickedCallback.onItemClicked(MENU_TYPE.MT_HOW_TO_USE);
            }
        });

        LinearLayout ll_rate_us = (LinearLayout) mView.findViewById(R.id.ll_rate_us);
        ll_rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnClickedCallback.onItemClicked(MENU_TYPE.MENU_TYPE_NONE);
                DialogRateUs dlg = new DialogRateUs(mCtx);
                dlg.showDialogView(true);
            }
        });

        LinearLayout ll_settings = (LinearLayout) mView.findViewById(R.id.ll_settings);
        ll_settings.setOnClickListener( (View v) -> {
                    FirebaseUtils.logEvent(mCtx,"SIDEBAR_CLICK_SETTINGS");
                    mOnClickedCallback.onItemClicked(MENU_TYPE.MENU_TYPE_NONE);
                    SettingActivity.navThis(mCtx);
                }
        );

        LinearLayout ll_remove_ads = (LinearLayout) mView.findViewById(R.id.ll_remove_ads);
        ll_remove_ads.setOnClickListener((View v) -> {
                    mOnClickedCallback.onItemClicked(MENU_TYPE.MT_REMOVE_ADS);
                }
        );

        LinearLayout ll_disclaimer = (LinearLayout) mView.findViewById(R.id.ll_disclaimer);
        ll_disclaimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hold that already toggled the test mode does not also open the disclaimer.
                if (bIsLongPressed) {
                    return;
                }
                mOnClickedCallback.onItemClicked(MENU_TYPE.MENU_TYPE_NONE);
                ViewUtils.showDisclaimer(mCtx);
            }
        });

        // Holding the disclaimer item for 8 seconds toggles the browser test mode
        ll_disclaimer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == event.ACTION_DOWN) {
                    // Uses the same flags and handler as the privacy item, so a release on either
                    // item cancels any check pending from both.
                    bIsPressedDown = true;
                    bIsLongPressed = false;

                    mPressHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(bIsPressedDown){
                                bIsLongPressed = true;
                                mOnClickedCallback.onItemClicked(MENU_TYPE.MENU_TYPE_NONE);
                                // Reads the stored mode, picks the toast text by that old value,
                                // then writes its inverse, so each completed 8 s hold flips the
                                // mode once.
                                boolean isHaveTest = SpUtils.getHaveBrowseTestMode();
                                if(isHaveTest){
                                    Utility.toastMakeSuccess(mCtx, "关闭浏览器模式，请重启APP");
                                }else{
                                    Utility.toastMakeSuccess(mCtx, "开启浏览器模式，请重启APP");
                                }
                                SpUtils.setHaveBrowseTestMode(!isHaveTest);
                            }
                        }
                    },8000);
                } else if (event.getAction() == event.ACTION_UP || event.getAction() == event.ACTION_CANCEL) {
                    bIsPressedDown = false;
                    // removeCallbacksAndMessages(null) clears every pending runnable on
                    // mPressHandler, including one posted by the privacy item.
                    mPressHandler.removeCallbacksAndMessages(null);
                }
                return false;
            }
        });

        LinearLayout ll_share = (LinearLayout) mView.findViewById(R.id.ll_share);
        ll_share.setOnClickListener((View v) -> {
                    FirebaseUtils.logEvent(mCtx,"SIDEBAR_CLICK_SHAREAPP");
                    mOnClickedCallback.onItemClicked(MENU_TYPE.MENU_TYPE_NONE);
                    // The shared text is the store web link built from the running app's package
                    // name, so it points at whichever package is installed.
                    String strSharedUrl = "https://play.google.com/store/apps/details?id=" + mCtx.getPackageName();
                    // Share2.Builder takes an Activity, hence the cast of mCtx.
                    new Share2.Builder((Activity) mCtx)
                            .setContentType("text/plain")
                            .setTitle(mCtx.getResources().getString(R.string.app_name))
                            .setTextContent(strSharedUrl)
                            .build()
                            .shareBySystem();
                }
        );

        LinearLayout ll_self_app = (LinearLayout) mView.findViewById(R.id.ll_self_app);
        ll_self_app.setOnClickListener((View v) -> {
                    mOnClickedCallback.onItemClicked(MENU_TYPE.MT_SELF_APP);
                }
        );

        LinearLayout ll_qureka = (LinearLayout) mView.findViewById(R.id.ll_qureka);
        ll_qureka.setOnClickListener( (View v) -> {
                    FirebaseUtils.logEvent(mCtx,"QUREKA_MENU_CLICK");
                    mOnClickedCallback.onItemClicked(MENU_TYPE.MT_PLAY_WIN_NOW);
                }
        );

        LinearLayout ll_article = mView.findViewById(R.id.ll_article);
        ll_article.setOnClickListener( (View v) -> {
           ArticleActivity.navThis(mCtx);
        });

        //Others AD
        LinearLayout ll_fb_videodownload = mView.findViewById(R.id.ll_fb_videodownload);
        ll_fb_videodownload.setOnClickListener( (View v) -> {
            FirebaseUtils.logEvent(mCtx,"SIDEBAR_CLICK_FBDOWNLOADER");
            mOnClickedCallback.onItemClicked(MENU_TYPE.MENU_TYPE_NONE);
            // Both fixed promotion items report MENU_TYPE_NONE and open a store page through
            // openMyAppLink with the same referrer suffix. menuOpened hides both when self ads are
            // allowed.
            openMyAppLink("com.video.downloader.facebook.download.instagram.downloader","&referrer=utm_source%3Dhomeads%26utm_medium%3Dmenu%26anid%3Dadmob");
        });

        LinearLayout ll_all_videodownload = mView.findViewById(R.id.ll_all_videodownload);
        ll_all_videodownload.setOnClickListener( (View v) -> {
            FirebaseUtils.logEvent(mCtx,"SIDEBAR_CLICK_ALLDOWNLOADER");
            mOnClickedCallback.onItemClicked(MENU_TYPE.MENU_TYPE_NONE);
            openMyAppLink("com.video.downloader.full.download.instagram.downloader","&referrer=utm_source%3Dhomeads%26utm_medium%3Dmenu%26anid%3Dadmob");
        });

    }

    /**
     * Does nothing unless self ads are allowed. Otherwise it hides the two fixed promotion items
     * and shows ll_self_app. On the first call with a non-empty ad list, it builds one fragment
     * per model, attaches the adapter and indicator, and starts moveToNext. Example: with 3
     * models, the first call builds 3 pages and starts the loop. Later calls skip building, so the
     * loop never starts twice, and they only log the display event. mArraySelfAds must already be
     * set by init.
     */
    public void menuOpened(){
        if(GlobalSetting.isAllowSelfAds){

            LinearLayout ll_fb_videodownload = mView.findViewById(R.id.ll_fb_videodownload);
            // The null checks let a layout omit these two items; ll_self_app below is used without
            // a check, so that id must be present.
            if(ll_fb_videodownload != null){
                ll_fb_videodownload.setVisibility(View.GONE);
            }
            LinearLayout ll_all_videodownload = mView.findViewById(R.id.ll_all_videodownload);
            if(ll_all_videodownload != null){
                ll_all_videodownload.setVisibility(View.GONE);
            }

            LinearLayout ll_self_app = mView.findViewById(R.id.ll_self_app);
            ll_self_app.setVisibility(View.VISIBLE);
            // With an empty ad list nothing is added, so this branch runs again on every open and
            // the pager stays without an adapter.
            if(mArraySelfAdsFragments.size() == 0){
                for(SelfAdsInfoModel self: mArraySelfAds){
                    mArraySelfAdsFragments.add(SelfAdsFragment.newInstance(self));
                }
                if(mArraySelfAdsFragments.size() > 0){

                    mAdpaterSelfAds = new SelfAdsAdapter(mFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
                    vp_ads.setAdapter(mAdpaterSelfAds);

                    circle_indicator.setViewPager(vp_ads);
                    // Consuming every touch blocks swiping, leaving page changes to moveToNext.
                    vp_ads.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });

                    moveToNext();
                }
            }
            // Logged on every open once pages exist, not just the first.
            if(mArraySelfAdsFragments.size() > 0){
                FirebaseUtils.logEvent(mCtx, "HOUSE_MENUAPPS_DISPLAY");
            }
        }
    }

    public TextView tv_store_path = null;

    /**
     * Shows the logout item only while GlobalSetting.COOKIE_INS holds a value; after logoutIns
     * clears it, the next call hides the item.
     */
    public void refreshMenu() {
        LinearLayout ll_logout_ins = (LinearLayout) mView.findViewById(R.id.ll_logout_ins);
        if (Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
            ll_logout_ins.setVisibility(View.GONE);
        } else {
            ll_logout_ins.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Writes the current save folder from Utility.getSavedDir into the label; tv_store_path must
     * already be set by init.
     */
    public void refreshStorePath() {
        tv_store_path.setText(Utility.getSavedDir());
    }

}
