/*
 * Runs the app's main screen: a ViewPager of tab fragments with a title indicator, a side drawer
 * menu and header buttons, plus routing for shared links, notification extras, push parameters and
 * clipboard URLs. The tab list lives in mArrayFragments, and reInitFragment rebuilds it from the
 * stored download type. MainAdapter and the CommonNavigator both read that list, so both must be
 * notified whenever it changes. A supported URL from any source ends in navUrlDownloadPageByUrl,
 * which hands it to the URL fragment for analysis. Interstitial and open ads are gated by
 * GlobalSetting.isVip, the stored successful-download count and GlobalSetting.isCanShowOpenAds.
 */
package com.belraria.videodownloader;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.SuperscriptSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.belraria.videodownloader.activity.MultiplyPreviewActivity;
import com.belraria.videodownloader.activity.SelfAppActivity;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.downloadutility.Constant;
import com.belraria.videodownloader.fragment.DownloadFragment;
import com.belraria.videodownloader.fragment.FacebookFragment;
import com.belraria.videodownloader.fragment.InsFragment;
import com.belraria.videodownloader.fragment.UrlFragment;
import com.belraria.videodownloader.pay.BillingSubscribe;
import com.belraria.videodownloader.service.ClipboardMonService;
import com.belraria.videodownloader.service.LockScreenService;
import com.belraria.videodownloader.thirdpackage.drawerarrowdrawable.DrawerArrowDrawable;
import com.belraria.videodownloader.thirdpackage.flowingdrawer.ElasticDrawer;
import com.belraria.videodownloader.thirdpackage.flowingdrawer.FlowingDrawer;
import com.belraria.videodownloader.utils.FetchVideoUtils;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.DialogExit;
import com.belraria.videodownloader.view.DialogLoginIns;
import com.belraria.videodownloader.view.MenuView;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.viewmodel.DataViewModel;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.ArticleModel;
import com.belraria.videodownloader.vo.ConstValue;
import com.belraria.videodownloader.vo.NotificationModel;
import com.belraria.videodownloader.vo.SelfAdsInfoModel;
import com.belraria.videodownloader.vo.UpdateInfoModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * Sets the static _this in initControl so other code can reach the running instance. Setup is
 * split between initControl and initData. The fragment references are replaced each time
 * reInitFragment runs, so any code holding an old fragment keeps a detached instance.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity
{
    /**
     * Assigned in initControl and never cleared in this class, so it keeps pointing at the most
     * recently initialised instance.
     */
    public static MainActivity            _this = null;

    /**
     * Request code sent with the storage permission request; onRequestPermissionsResult matches it
     * before showing the denial toast.
     */
    public final int PERMISSION_CODE_STORAGE = 256;

    @ViewInject(value = R.id.vp_pager)
    public ViewPager               vp_pager;
    @ViewInject(value = R.id.magic_indicator)
    public MagicIndicator          magic_indicator;
    @ViewInject(value = R.id.drawerlayout)
    public FlowingDrawer           drawerlayout;
    @ViewInject(value = R.id.ll_menu)
    public LinearLayout            ll_menu;
    @ViewInject(value = R.id.img_self_app)
    public ImageView               img_self_app;
    @ViewInject(value = R.id.img_menu)
    public ImageView               img_menu;
    @ViewInject(value = R.id.ll_title_container)
    public LinearLayout            ll_title_container;
    @ViewInject(value = R.id.tv_login)
    public TextView                tv_login;
    @ViewInject(value = R.id.img_remove_ads)
    public ImageView               img_remove_ads;
    @ViewInject(value = R.id.img_nav_ins)
    public ImageView               img_nav_ins;
    @ViewInject(value = R.id.img_nav_icons)
    public ImageView               img_nav_icons;
    @ViewInject(value = R.id.view_red_dot)
    public View                    view_red_dot;
    @ViewInject(value = R.id.ll_container_alpha)
    public View                    ll_container_alpha;

    /**
     * When true, getTitleView adds a small white superscript dot to the last tab's title.
     * showRedDot sets it after a download is queued; selecting the last tab or calling
     * hiddenRedDot clears it.
     */
    public boolean                 mIsShowRedDot = false;
    /**
     * Set by a title tap just before showAdsAndDelayVp runs. onPageSelected reads it to skip its
     * own interstitial, because the tap path already dealt with ads, and then resets it.
     */
    public boolean                 mIsFromTitleClicked = false;
    /**
     * Drawer-open flag that drives the arrow drawable and the dim overlay in refreshMenuStatus.
     * The drawer state listener, the menu button and menu item clicks keep it in step.
     */
    public boolean                 mIsFlip = false;
    public DrawerArrowDrawable     mDrawerArrowDrawable;
    public MenuView mMenuView;


    public CommonNavigator                  mCommonNavigator;
    public MainAdapter                      mAdapterMain;
    public DownloadFragment                 mFragmentDownload;
    /**
     * Ordered tab list shared by MainAdapter, the navigator adapter and every indexOf lookup.
     * reInitFragment clears and refills it, so a position is only meaningful for the current
     * download type.
     */
    public ArrayList<BaseFragment>          mArrayFragments;
    public BillingSubscribe                 mBillingSubscribe;
    public FacebookFragment                 mFragmentFacebook;
    public UrlFragment                      mFragmentUrl;
    public InsFragment                      mFragmentIns;
    public DialogExit                       mDialogExit;
    /**
     * Last clipboard URL already acted on. clipboardMonitor ignores a clip equal to it, so one
     * copy is analysed once. initData restores it from the database.
     */
    public String                           mszClipboardUrl = "";
    /**
     * Blocking dialog shown during the short wait before an interstitial. initControl creates it
     * because showAdsAndDelayVp uses it without a null check; the other ad paths recreate it if it
     * is null.
     */
    public ProgressDlg                      mProgShowAds = null;
    public FirebaseRemoteConfig             mFirebaseRemoteConfig;


    public float fX = 0;
    public float fY = 0;

    /**
     * Filled by warmUpBrowseProcess. The client and session arrive later in the service callback,
     * while the connection is stored right after binding so onDestroy can unbind it.
     */
    public CustomTabsClient mCustomTabsClient;
    public CustomTabsSession mTabsSession;
    public CustomTabsServiceConnection mTabsConnection;

    /**
     * The full self-ads response goes into mArraySelfAdsInfos, and thread_selfAdsConfig splits it
     * by model.type. Type 1 rotates in the header icon, type 2 is opened by the menu's self-app
     * item, and type 3 is handed to MenuView and DialogExit.
     */
    public ArrayList<SelfAdsInfoModel> mArraySelfAdsInfos = new ArrayList<>();
    public ArrayList<SelfAdsInfoModel> mArraySelfType1    = new ArrayList<>();
    public ArrayList<SelfAdsInfoModel> mArraySelfType2    = new ArrayList<>();
    public ArrayList<SelfAdsInfoModel> mArraySelfType3    = new ArrayList<>();

    /**
     * Set when the update check reports a build code higher than BuildConfig.VERSION_CODE.
     */
    public boolean mIsNewVersion = false;

    /**
     * Handles the actions registered in initControl by comparing the action string. Each branch
     * works on the fragments that reInitFragment created last. Some branches dereference
     * mFragmentUrl or mFragmentDownload without a null check, so those fragments must already
     * exist when such broadcasts arrive.
     */
    public BroadcastReceiver mBroadcastRecv = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if("ACTION_START_DOWNLOAD_INS_M".equals(intent.getAction()))
            {
                // A missing extra gives null, and then nothing is queued.
                VideoHistoryModel videoInfo = (VideoHistoryModel)intent.getSerializableExtra("videoInfo");
                if(videoInfo != null)
                {
                    navDownload(videoInfo);
                }
            }
            else if(ConstValue.ACTION_SUBSCRIBE_SUCCESS.equals(intent.getAction()))
            {
                // After a subscription succeeds, both paid-related header icons are hidden and the
                // URL and download fragments are told to drop their ads.
                img_remove_ads.setVisibility(View.GONE);
                img_nav_icons.setVisibility(View.GONE);

                //移除ads
                mFragmentUrl.hiddenAds();
                mFragmentDownload.hiddenAds();
            }
            else if("ACTION_FIRST_ENTER_LOGIN_DISMISS".equals(intent.getAction()))
            {
                // The browse tips show only when the URL fragment is not already showing its login
                // explanation.
                if(mFragmentUrl.isShowWhyLoginIns() == false)
                {
                    showNewInsBrowseFuncTips();
                }
            }
            else if("ACTION_CLEAR_COOKIE".equals(intent.getAction()))
            {
                //清空coockie
                if(mFragmentIns != null)
                {
                    mFragmentIns.refreshPage();
                }
            }
            else if("ACTION_RECHECK_URL_COPY_CAPTION".equals(intent.getAction()))
            {
                VideoHistoryModel videoHistory = (VideoHistoryModel)intent.getSerializableExtra("videoHistory");
                fetchUrlOnlyCaption(videoHistory);
            }
            else if("ACTION_REMOVE_ADS".equals(intent.getAction()))
            {
                // Reuses the header button's listener, which starts the lifetime purchase, so both
                // entry points behave the same way.
                img_remove_ads.performClick();
            }
            else if("ACTION_GET_NATIVE_ADS_SUCCESS".equals(intent.getAction()))
            {
                //刷新列表及首页
                if(vp_pager != null)
                {
                    // Only the fragment on screen is refreshed. The size check guards against a
                    // current index that falls outside a list reInitFragment has just shrunk. The
                    // log event records which kind of tab received the update.
                    int nPosition = vp_pager.getCurrentItem();
                    if(mArrayFragments.size() > nPosition)
                    {
                        BaseFragment fragment = mArrayFragments.get(nPosition);
                        if(fragment instanceof UrlFragment)
                        {
                            FirebaseUtils.logEvent(mCtx,"NATIVEADS_LOADED_SEND_UPDATE_HOME");
                            ((UrlFragment)fragment).showNativeOriAds();
                        }
                        else if(fragment instanceof DownloadFragment)
                        {
                            FirebaseUtils.logEvent(mCtx,"NATIVEADS_LOADED_SEND_UPDATE_LIST");
                            ((DownloadFragment)fragment).showNativeAds();
                        }
                        else
                        {
                            FirebaseUtils.logEvent(mCtx,"NATIVEADS_LOADED_INAPP_NOSEND");
                        }
                    }
                }
            }
            else if("ACTION_CLOSE_FREESTORY_DIALOG".equals(intent.getAction()))
            {
                if(mFragmentUrl != null)
                {
                    mFragmentUrl.dismissFreeStory();
                }
            }
        }
    };

    /**
     * Result of bindCustomTabsService. navCustomTabsIntentCoins falls back to WebActivity while
     * this is false or the session is still null.
     */
    public boolean mIsConnectChromeOk = false;

    public ServiceConnection mServiceConnect = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {

        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {

        }
    };

    public long mMilSec = 0;

    /**
     * Empties the URL fragment's input. It does nothing before the first reInitFragment has
     * created that fragment.
     */
    public void clearUrlText()
    {
        if(mFragmentUrl != null)
        {
            mFragmentUrl.setText("");
        }
    }

    /**
     * Runs from the delayed task in onResume when no notification URL is pending. A clip is routed
     * to analysis only if it is a whole web URL, passes isSupportUrl, differs from mszClipboardUrl
     * and has no download history. The open ad and the browse tips are considered only when no
     * analysis was started on this pass.
     */
    private void clipboardMonitor()
    {
        boolean isRedownload = false;
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard.hasPrimaryClip())
        {
            ClipData clipData = clipboard.getPrimaryClip();
            if(clipData != null)
            {
                if(clipData.getItemCount() > 0)
                {
                    // Newlines are removed because matches() tests the whole string, so a link
                    // copied with a trailing line break would otherwise fail the URL pattern.
                    String strUrl = Utility.getSafeString(clipData.getItemAt(0).getText()).replace("\n","");
                    if( Patterns.WEB_URL.matcher( strUrl ).matches() && Utility.isSupportUrl( strUrl ) )
                    {
                        if( !strUrl.equals( mszClipboardUrl ) )
                        {
                            // The URL is remembered and saved before the history check. An
                            // already-downloaded link is therefore still recorded, and copying it
                            // again is ignored until the clipboard holds something else.
                            mszClipboardUrl = strUrl;
                            //保存到数据库
                            DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_CLIPBOARD_URL,mszClipboardUrl);

                            //判断数据库历史记录是否含有此Url
                            if(!DbViewModel.sharedInstance().hasBeenDownloaded(strUrl, false))
                            {
                                //检测为支持的url地址时，直接跳转分析
                                isRedownload = navUrlDownloadPageByUrl(strUrl,false);
                            }
                        }
                    }
                }
            }
        }

        //需要显示开屏广告
        if(!isRedownload && SpUtils.getHasCheckedUrl() && GlobalSetting.isCanShowOpenAds)
        {
            // The open ad needs three things: no analysis started on this pass, a stored flag that
            // a URL has been checked before, and the global flag that onResume's push handling or
            // a closed Custom Tab may have cleared.
            GoogleAdsUtils.getInstance().showOpenAdIfAvailable(this);
        }

        //调转后显示新浏览模式提示内容
        if(!isRedownload)
        {
            if( !mFragmentUrl.isShowWhyLoginIns() )
            {
                showNewInsBrowseFuncTips();
            }
        }

        // Cleared on every pass, so only the first resume after the flag is set can show the open
        // ad, until something sets the flag again.
        GlobalSetting.isCanShowOpenAds = false;
    }

    /**
     * Refetches a history item's media info only to recover its caption; videoHistory must not be
     * null. Any "/embed/" in the origin URL is collapsed to "/" first, so "a/p/abc/embed/" becomes
     * "a/p/abc/". On success, the first result's non-empty media_tags become the item's tags and
     * title, are saved by history_id and pushed into both fragments' rows. An empty result list
     * only closes the dialog. A failure shows the analysis-failed toast.
     */
    private void fetchUrlOnlyCaption(VideoHistoryModel videoHistory)
    {
        //加载媒体信息
        mProgressDlg.showDialog();
        FetchVideoUtils.sharedInstance(mCtx).fetchVideo(videoHistory.origin_url.replace("/embed/", "/"),
                0, new FetchVideoUtils.IDownloadFinisheCallback() {
                    @Override
                    public void onDownloadFinished(List<VideoHistoryModel> downloadVideoModel) {
                        mProgressDlg.closeProgressDlg();
                        if (downloadVideoModel.size() > 0) {
                            VideoHistoryModel historyModel = downloadVideoModel.get(0);
                            if( !Utility.isNullOrEmpty( historyModel.media_tags  ) )
                            {
                                videoHistory.media_tags = historyModel.media_tags;
                                // The title is replaced by the caption, so list rows that display
                                // the title show the recovered caption.
                                videoHistory.title = videoHistory.media_tags;

                                //更新到数据库
                                DbViewModel.sharedInstance().updateMediaTag(historyModel.media_tags,videoHistory.history_id);

                                //列表里面刷新下
                                if(mFragmentDownload != null)
                                {
                                    mFragmentDownload.refreshItemForMediaTags(videoHistory);
                                }

                                //如果从主页复制的，也刷新下标题
                                if(mFragmentUrl != null)
                                {
                                    mFragmentUrl.refreshItemForMediaTags(videoHistory);
                                }
                            }

                            //复制至粘贴板
                            FirebaseUtils.logEvent(mCtx,"COPYCAPTION_COPIED");
                            // Runs even when no new tags came back, in which case it copies
                            // whatever caption the item already held.
                            videoHistory.copyCaption(true);
                        }
                    }

                    @Override
                    public void onDownloadFailed(int statusCode) {
                        mProgressDlg.closeProgressDlg();
                        Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "analysis_fail"));
                    }
                });
    }

    /**
     * Loads ads, starts services and wires the drawer menu, header buttons and broadcast receiver.
     * For both interstitial and open ads, the stored rich level selects the top ad units and any
     * other value selects the high ones. Fragment fields are used only inside listeners, which
     * therefore rely on reInitFragment having run before they fire.
     */
    @Override
    public void initControl()
    {
        _this = this;
        String szAdsLevel = SpUtils.getUserAdsType(DbViewModel.PN_ADS_LEVEL_FULLAD);
        if(DbViewModel.PV_ADS_TYPE_USER_RICH.equals(szAdsLevel))
        {
            GoogleAdsUtils.getInstance().loadInterstitialAds(this,GoogleAdsUtils.mPackageConfigModel.FULL_TOP_ADS);
            FirebaseUtils.logEvent(mCtx,"FULLADS_GET_USER_RICH");
        }
        else
        {
            GoogleAdsUtils.getInstance().loadInterstitialAds(this,GoogleAdsUtils.mPackageConfigModel.FULL_ADS_HIGH);
            FirebaseUtils.logEvent(mCtx,"FULLADS_GET_USER_POOR");
        }
        String szOpenAdsType = SpUtils.getUserAdsType(DbViewModel.PN_ADS_LEVEL_OPENAD);
        if(DbViewModel.PV_ADS_TYPE_USER_RICH.equals(szOpenAdsType))
        {
            GoogleAdsUtils.getInstance().loadOpenAds(this,GoogleAdsUtils.mPackageConfigModel.OPEN_ADS_TOP);
        }
        else
        {
            GoogleAdsUtils.getInstance().loadOpenAds(this,GoogleAdsUtils.mPackageConfigModel.OPEN_ADS_HIGH);
        }

        // Created here so showAdsAndDelayVp, which does not check for null, always finds a dialog.
        mProgShowAds = new ProgressDlg(mCtx);

        FirebaseUtils.logEvent(mCtx,"HOME_DISPLAY");

        FirebaseUtils.logEvent(this,"ENTRYAPP_HOME_ONCREATE");

        // Asks for storage access without opening the folder picker afterwards. The answer arrives
        // in onRequestPermissionsResult, which is the only caller of firstLaunch.
        checkPermission(false);

        startClipboardService();

        //初始化菜单
        mMenuView = new MenuView(mCtx,getWindow().getDecorView());
        // Each item click first marks the drawer closed, refreshes the arrow and toggles the
        // drawer before acting. The download-type switches store the new type and rebuild the tabs
        // with reInitFragment(true), which also returns the pager to page 0.
        mMenuView.init(new MenuView.IMenuItemOnClickedCallback() {
            @Override
            public void onChangedDownloader() {
                reInitFragment(true);
            }

            @Override
            public void onItemClicked(MenuView.MENU_TYPE menuType) {
                mIsFlip = false;
                refreshMenuStatus();
                drawerlayout.toggleMenu();

                if(menuType == MenuView.MENU_TYPE.MT_HOW_TO_USE)
                {
                    // Both tab layouts put the URL fragment at index 0, so how-to-use is shown on
                    // that page.
                    vp_pager.setCurrentItem(0);

                    mFragmentUrl.showHowToUse(true);
                }
                else if(menuType == MenuView.MENU_TYPE.MT_TYPE_SELECT_DIR)
                {
                    checkPermission(true);
                }
                else if(menuType == MenuView.MENU_TYPE.MT_SWITCH_FB)
                {
                    //设置为FB
                    SpUtils.setDownloadType(SpUtils.DOWNLOAD_TYPE_FACEBOOK);
                    reInitFragment(true);
                }
                else if(menuType == MenuView.MENU_TYPE.MT_SWITCH_INS)
                {
                    //设置为instagram
                    SpUtils.setDownloadType(SpUtils.DOWNLOAD_TYPE_INS_1);

                    reInitFragment(true);
                }
                else if(menuType == MenuView.MENU_TYPE.MT_REMOVE_ADS)
                {
                    img_remove_ads.performClick();
                }
                else if(menuType == MenuView.MENU_TYPE.MT_LOUGOU_INS)
                {
                    if(mFragmentIns != null)
                    {
                        //重新加载
                        mFragmentIns.refreshPage();
                    }
                    refreshLoginStatus();
                }
                else if(menuType == MenuView.MENU_TYPE.MT_SELF_APP)
                {
                    // Opens the type-2 self-ads list, which stays empty until thread_selfAdsConfig
                    // has sorted its response into it.
                    SelfAppActivity.navThis(mCtx, mArraySelfType2);
                }
                else if(menuType == MenuView.MENU_TYPE.MT_PLAY_WIN_NOW)
                {
                    if(mFragmentUrl != null)
                    {
                        mFragmentUrl.navCustomTabsIntentCoins();
                    }
                }
            }
        }, getSupportFragmentManager(),mArraySelfType3);
        mDrawerArrowDrawable = new DrawerArrowDrawable(getResources());
        mDrawerArrowDrawable.setStrokeColor(Color.WHITE);
        img_menu.setImageDrawable(mDrawerArrowDrawable);
        // The drawer is as wide as the screen minus the pixel value dip2px returns for 100. For
        // example, if that value is 300 on a 1080-pixel-wide screen, the menu is 780 pixels wide.
        int windowWidth = getResources().getDisplayMetrics().widthPixels;
        int menuWidth = windowWidth - Utility.dip2px(mCtx, 100);
        drawerlayout.setMenuSize(menuWidth);
        drawerlayout.setTouchMode(ElasticDrawer.TOUCH_MODE_BEZEL);
        // The menu button flips the flag itself before toggling. The state listener then sets the
        // same value again once the drawer reports opening or closing.
        ll_menu.setOnClickListener(v -> {
            mIsFlip = !mIsFlip;
            refreshMenuStatus();
            drawerlayout.toggleMenu();
        });
        // Keeps mIsFlip in step when the drawer is dragged open or shut by touch rather than by a
        // button. States other than the four listed leave the flag unchanged.
        drawerlayout.setOnDrawerStateChangeListener(new ElasticDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int oldState, int newState) {
                //8、6：打开状态
                if(newState == ElasticDrawer.STATE_OPEN || newState == ElasticDrawer.STATE_OPENING)
                {
                    //打点统计
                    FirebaseUtils.logEvent(mCtx,"SIDEBAR_DISPLAY");

                    mIsFlip = true;
                    refreshMenuStatus();
                }
                //0、1：关闭状态
                else if(newState == ElasticDrawer.STATE_CLOSED || newState == ElasticDrawer.STATE_CLOSING)
                {
                    mIsFlip = false;
                    refreshMenuStatus();
                }
            }

            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {

            }
        });

        //remove ads
        img_remove_ads.setOnClickListener((View v) -> {
            // Starts the lifetime purchase by its fixed product id. The header icons are not
            // hidden here; the ACTION_SUBSCRIBE_SUCCESS branch of mBroadcastRecv does that.
            mBillingSubscribe.buy("ins_purchase_lifetime");
        });
        tv_login.setOnClickListener(v -> {
            //点击登录入口打点
            FirebaseUtils.logEvent(mCtx,"GP_LOGIN_FROM_HOME");
            // The success callback is empty. The header's login state is updated later by
            // refreshLoginStatus in onResume and onActivityResult.
            ViewUtils.showPopupInsLogin(mCtx, getWindow().getDecorView(), false, new DialogLoginIns.IOnLoginSuccessCallback() {
                @Override
                public void onLoginSuccess(Intent data)
                {

                }
            });
        });

        //进入ins
        img_nav_ins.setOnClickListener(v -> {
            // Opens the installed app by the package name in the call. A missing app shows a
            // toast, while a null launch intent is only logged.
            if(Utility.isInstallSomeApp(mCtx,"com.instagram.android"))
            {
                Intent launchIntent = mCtx.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                if (launchIntent != null)
                {
                    startActivity(launchIntent);//null pointer check in case package name was not found
                }
                else
                {
                    Log.i("**","open ins failed");
                }
            }
            else
            {
                Utility.toastMakeError(mCtx,StringUtils.getRsString(mCtx,"no_install_ins"));
            }
        });
        // Opens the page handled by navCustomTabsIntentCoins, which uses a Custom Tab or falls
        // back to WebActivity. VIP users never see this icon; for everyone else its display is
        // logged.
        img_nav_icons.setOnClickListener(v -> {
            //quareka
            FirebaseUtils.logEvent(mCtx,"QUREKA_NEW_ICON_CLICK");
            navCustomTabsIntentCoins();
        });
        if(GlobalSetting.isVip)
        {
            img_nav_icons.setVisibility(View.GONE);
        }
        else
        {
            FirebaseUtils.logEvent(mCtx,"QUREKA_NEW_ICON_DISPLAY");
        }


        //注册首页广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_START_DOWNLOAD_INS_M");
        filter.addAction(ConstValue.ACTION_SUBSCRIBE_SUCCESS);
        filter.addAction("ACTION_FIRST_ENTER_LOGIN_DISMISS");
        filter.addAction("ACTION_CLEAR_COOKIE");
        filter.addAction("ACTION_RECHECK_URL_COPY_CAPTION");
        filter.addAction("ACTION_REMOVE_ADS");
        filter.addAction("ACTION_GET_NATIVE_ADS_SUCCESS");
        filter.addAction("ACTION_CLOSE_FREESTORY_DIALOG");
        // The receiver is not exported, so apps outside this one cannot deliver these actions to
        // it. onDestroy unregisters it.
        ContextCompat.registerReceiver(this, mBroadcastRecv, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //小红点显示
        if(SpUtils.isNeedShowMenuDot())
        {
            view_red_dot.setVisibility(View.VISIBLE);
        }
        else
        {
            view_red_dot.setVisibility(View.INVISIBLE);
        }

        //TimeZone
        String szTimezone = Utility.getSafeString(TimeZone.getDefault().getID()).toLowerCase();
        Locale locale = Locale.getDefault();
        if(szTimezone.contains("america"))
        {
            if(locale.getLanguage().startsWith("en"))
            {
                FirebaseUtils.logEvent(mCtx,"TIMEZONE_AMERICA_EN_BLOCK");
            }
            else
            {
                FirebaseUtils.logEvent(mCtx,"TIMEZONE_AMERICA_NOTEN");
            }
        }
        else if(szTimezone.contains("asia"))
        {
            FirebaseUtils.logEvent(mCtx,"TIMEZONE_ASIA");
        }
        else if(szTimezone.contains("europe"))
        {
            FirebaseUtils.logEvent(mCtx,"TIMEZONE_EUROPE");
        }
        else if(szTimezone.contains("africa"))
        {
            FirebaseUtils.logEvent(mCtx,"TIMEZONE_AFRICA");
        }

        //login status
        refreshLoginStatus();
    }

    /**
     * Sets the header buttons from the locale and the stored login cookie. For zh or en languages,
     * remove-ads is hidden and the login text shows only while GlobalSetting.COOKIE_INS is empty.
     * Other languages hide login and show remove-ads. A new user with an English locale has login
     * hidden last, which overrides the cookie rule.
     */
    private void refreshLoginStatus()
    {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().startsWith("zh") || locale.getLanguage().startsWith("en"))
        {
            img_remove_ads.setVisibility(View.GONE);
            tv_login.setVisibility(View.GONE);
            if (Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS))
            {
                tv_login.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            tv_login.setVisibility(View.GONE);
            img_remove_ads.setVisibility(View.VISIBLE);
        }
        if (SpUtils.isNewUser() && locale.getLanguage().startsWith("en"))
        {
            tv_login.setVisibility(View.GONE);
        }
    }

    private void test()
    {
        String str = "T5M20S";
        String videoLength = str.split("[T|M|S]")[0];

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                VideoHistoryModel videoHistoryModel = new VideoHistoryModel();
                videoHistoryModel.origin_url = "http://mirror.aarnet.edu.au/pub/TED-talks/911Mothers_2010W-480p.mp4";
                videoHistoryModel.video_url = videoHistoryModel.origin_url;
                videoHistoryModel.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
                videoHistoryModel.title = "惊奇队长.mp4";
            }
        },5000);
    }

    /**
     * Builds the tabs and the pager, then handles the launch intent and starts the background
     * work. reInitFragment is called with false because mAdapterMain and mCommonNavigator do not
     * exist yet; the adapter is created afterwards from the filled list.
     */
    @Override
    public void initData()
    {
        warmUpBrowseProcess();

        mArrayFragments = new ArrayList<>();

        //初始化内购
        mBillingSubscribe = BillingSubscribe.sharedInstance(mCtx);
        mBillingSubscribe.initBillingManager(false);

        reInitFragment(false);

        // With this behaviour, only the visible page is moved to RESUMED. The other pages stop at
        // STARTED, so their onResume runs only when they become current.
        mAdapterMain = new MainAdapter(getSupportFragmentManager(),FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        vp_pager.setAdapter(mAdapterMain);
        // Keeps up to three pages on each side alive. That covers every tab of the largest layout,
        // which has three.
        vp_pager.setOffscreenPageLimit(3);

        //initial navgation
        mCommonNavigator = new CommonNavigator(mCtx);

        //自适应模式，标题平分宽度
        mCommonNavigator.setAdjustMode(true);

        // Titles and the indicator are built from mArrayFragments at the time of the call, so each
        // notifyDataSetChanged on the navigator redraws them from the current list.
        mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount()
            {
                return mArrayFragments.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context)
            {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(0);
                int nFragmentSize = mArrayFragments.size();
                Integer[] colors = {getResources().getColor( R.color.white )};
                indicator.mFollowTitles = false;
                indicator.mPageCount = nFragmentSize;
                indicator.setColors(colors);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index)
            {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                // Unselected titles are white at alpha 0xaa, 170 of 255 or about 67% opacity; the
                // selected title is opaque white.
                colorTransitionPagerTitleView.setNormalColor(Color.parseColor("#aaffffff"));
                colorTransitionPagerTitleView.setSelectedColor(Color.parseColor("#ffffff"));
                String szFragmentTitle = mArrayFragments.get(index).getTitle();
                colorTransitionPagerTitleView.setText(szFragmentTitle);


                //判断当前是否为显示开启导航栏小白点
                if(mIsShowRedDot)
                {
                    // The dot is added only to the last tab, which is the download list in both
                    // layouts. The span covers only the final character. For example, title "Abc"
                    // becomes "Abc ●" of length 5, and the span runs from 4 to 5; it is coloured
                    // white, sized from dip2px of 8 and raised as a superscript.
                    if(index == mArrayFragments.size() - 1)
                    {
                        String szTmpTitle = szFragmentTitle + " ●";
                        int startIndex = szTmpTitle.length()-1;
                        int endIndex = szTmpTitle.length();
                        SpannableString spannableString = new SpannableString(szTmpTitle);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.WHITE);
                        spannableString.setSpan(colorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(Utility.dip2px(mCtx,8));// 设置字体大小
                        spannableString.setSpan(sizeSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SuperscriptSpan superSpan = new SuperscriptSpan();// 上标
                        spannableString.setSpan(superSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        colorTransitionPagerTitleView.setText(spannableString);
                    }
                }

                // A tap goes through showAdsAndDelayVp instead of switching directly, and the flag
                // stops onPageSelected from showing a second ad for the same change.
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mIsFromTitleClicked = true;
                        showAdsAndDelayVp( index );
                    }
                });
                return colorTransitionPagerTitleView;
            }
        });
        magic_indicator.setNavigator(mCommonNavigator);

        ViewPagerHelper.bind(magic_indicator, vp_pager);

        // The pager does not save or restore its own state, so the visible page is always chosen
        // by code through setCurrentItem.
        vp_pager.setSaveEnabled(false);
        vp_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // On a swipe by a non-VIP user, the ad path runs only if an interstitial is
                // loaded, the target is the URL or download tab, and at least one download has
                // succeeded. It then hides that fragment, calls showFullAds and shows the fragment
                // again 1500 ms later. commitAllowingStateLoss keeps both transactions from
                // throwing if the state was already saved.
                Fragment itemFragment = mAdapterMain.getItem(position);
                if(mIsFromTitleClicked == false && GlobalSetting.isVip == false)
                {
                    //切换Fragment显示全屏广告。（如果当前为Remove ads，则不显示）
                    //只有首页、列表才显示
                    if (GoogleAdsUtils.getInstance().isInterstitialAdLoaded())
                    {
                        boolean isNeedShowAds = (itemFragment instanceof UrlFragment) || (itemFragment instanceof DownloadFragment);
                        if (isNeedShowAds)
                        {
                            //至少下载过1次才显示
                            int nDownloadTimes = DbViewModel.sharedInstance()
                                    .getIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES);
                            if (nDownloadTimes > 0)
                            {
                                //先隐藏当前Fragment
                                getSupportFragmentManager().beginTransaction().hide(itemFragment)
                                        .commitAllowingStateLoss();

                                showFullAds();

                                //延迟显示当前Fragment
                                new Handler().postDelayed(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        //显示
                                        getSupportFragmentManager().beginTransaction().show(itemFragment)
                                                .commitAllowingStateLoss();
                                    }
                                }, 1500);
                            }
                        }
                    }
                }
                // Reset on every selection, so the next page change counts as a swipe again.
                mIsFromTitleClicked = false;
                //切换至最后一页时清除小白点
                if(position == mArrayFragments.size() - 1)
                {
                    // Reaching the last tab counts as seeing the new download, so the dot is
                    // dropped and the titles are rebuilt.
                    mIsShowRedDot = false;
                    mCommonNavigator.notifyDataSetChanged();
                }
                //隐藏网址输入列
                if(itemFragment instanceof UrlFragment)
                {
                    UrlFragment urlFragment = (UrlFragment)itemFragment;
                    urlFragment.onFragmentClicked();
                }

                // Compares by identity with the current InsFragment instance and logs visits to
                // the browse tab.
                if(mArrayFragments.get(position) == mFragmentIns)
                {
                    FirebaseUtils.logEvent(mCtx,"BROWSE_TAB_CLICK");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //进入看自己的视频预览
        navPreviewByNotify( mIntent );

        //处理兼容处理（有些服务器合并失败）
        String szMergeUrl = SpUtils.getMergeVideoUrl();
        // A stored merge-failure URL is cleared before it is reported, so it is sent only once. It
        // is logged to analytics, then posted through resolveFailUrl on a new thread to keep that
        // call off the main thread.
        if(TextUtils.isEmpty(szMergeUrl) == false)
        {
            SpUtils.setMergeVideoUrl("");

            Bundle bundle = new Bundle();
            bundle.putString("url", szMergeUrl);
            FirebaseUtils.logEvent(mCtx,"ERROR_CRASH_LOG", bundle);

            //1.上传接口
            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    DataViewModel.sharedInstance().resolveFailUrl(szMergeUrl,
                            3,
                            Utility.getAppVersion(mCtx),
                            "");
                }
            }).start();

        }

        //是否显示移除广告
        if(GlobalSetting.isVip)
        {
            img_remove_ads.setVisibility(View.GONE);
        }

        firebaseMsg();

        //最后获取下Url地址
        mszClipboardUrl = DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_CLIPBOARD_URL);

        // The update check runs only while the new-version prompt has been counted fewer than 3
        // times. thread_checkUpdate bumps that count each time it shows the prompt.
        if(SpUtils.getNewVersionTimes() < 3)
        {
            thread_checkUpdate();
        }
        if(GlobalSetting.isAllowSelfAds)
        {
            thread_selfAdsConfig();
        }
        startLockScreenService();
    }

    /**
     * Routes both the launch intent and the intents from onNewIntent. Without a NotificationModel
     * under "params", the android.intent.extra.TEXT value is treated as a shared link.
     * ACTION_NAV_DOWNLOAD selects the download tab. ACTION_PLAY_VIDEO opens the preview, possibly
     * after an interstitial. Any other action is ignored.
     */
    private void navPreviewByNotify(Intent intent)
    {
        NotificationModel notifyModel = (NotificationModel)intent.getSerializableExtra("params");
        if(notifyModel == null)
        {
            String strUrl = intent.getStringExtra("android.intent.extra.TEXT");
            urlFromShared( strUrl );
        }
        else
        {
            if( NotificationModel.ACTION_NAV_DOWNLOAD.equals( notifyModel.action ) )
            {
                int nFragmentIndex = mArrayFragments.indexOf( mFragmentDownload );
                vp_pager.setCurrentItem( nFragmentIndex );
            }
            else if( NotificationModel.ACTION_PLAY_VIDEO.equals( notifyModel.action ) )
            {
                // For this action, objParam must hold a VideoHistoryModel. The local file path
                // from the database replaces whatever path the notification carried.
                VideoHistoryModel localModel = (VideoHistoryModel)notifyModel.objParam;
                localModel.local_file_path = DbViewModel.sharedInstance().queryLocalVideoPath( localModel.history_id );
                showFullAdsAndNavPreview(localModel);
            }
        }
    }

    /**
     * Consumes the push parameters left in GlobalSetting; their url must not be null. A URL whose
     * text contains the host used by navCustomTabsIntentCoins opens that page after 300 ms, and
     * any other URL opens in WebActivity with the push title. Both paths block the open ad and
     * clear the parameters, so the next resume does nothing here.
     */
    private void handleFCMNotify()
    {
        if( GlobalSetting.pushExtraParamsModel != null )
        {
            if(GlobalSetting.pushExtraParamsModel.url.contains("1109.win.qureka.com"))
            {
                FirebaseUtils.logEvent(mCtx,"QUREKA_PUSH_OPENAPP");

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //qureka
                        navCustomTabsIntentCoins();
                    }
                },300);
            }
            else
            {
                //网页打开
                WebActivity.navThis( mCtx, GlobalSetting.pushExtraParamsModel.url, GlobalSetting.pushExtraParamsModel.title );
            }
            GlobalSetting.isCanShowOpenAds = false;
            GlobalSetting.pushExtraParamsModel = null;
        }
    }

    /**
     * Checks the type of the fragment at the pager's current index. It can only be called after
     * initData has created mAdapterMain.
     */
    public boolean isDownloadFragmentVisibile()
    {
        return mAdapterMain.getItem( vp_pager.getCurrentItem() ) instanceof DownloadFragment;
    }

    /**
     * Same check as isDownloadFragmentVisibile, for the URL fragment.
     */
    public boolean isUrlFragmentVisibile()
    {
        return mAdapterMain.getItem( vp_pager.getCurrentItem() ) instanceof UrlFragment;
    }

    //分享进入处理
    private void urlFromShared(String szUrl )
    {
        // Empty or null text is ignored. A supported link goes to analysis, and anything else
        // shows a not-recognised toast.
        if( TextUtils.isEmpty( szUrl ) )
        {
            return;
        }
        if( Utility.isSupportUrl(szUrl) )
        {
            FirebaseUtils.logEvent(mCtx,"HOME_DISPLAY_SHAREINTENT");
            navUrlDownloadPageByUrl( szUrl,false );
        }
        else
        {
            Utility.toastMakeError( mCtx, StringUtils.getRsString( mCtx, "cant_regonized_urladdr" ) );
        }
    }

    /**
     * Gives the URL to the URL fragment and starts analysis. The pager switches to the URL tab
     * only when the download list is empty; otherwise the current tab stays. It always returns
     * true, so clipboardMonitor treats every routed URL as an analysis started.
     */
    private boolean navUrlDownloadPageByUrl(String url, boolean isFcm)
    {
        mFragmentUrl.propertySharedUrl = url;
        int nFragmentIndex = mArrayFragments.indexOf( mFragmentUrl );
        if(mFragmentDownload.isDownloadListIsEmpty())
        {
            vp_pager.setCurrentItem(nFragmentIndex);
        }
        mFragmentUrl.toAnalysisUrl(true);

        return true;
    }

    /**
     * Fetches the messaging token asynchronously and only logs it. A failed task logs a warning
     * and stops.
     */
    private void firebaseMsg()
    {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task)
                    {
                        if (!task.isSuccessful())
                        {
                            Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // Log
                        String tag = MainActivity.class.getSimpleName();
                        Log.i(tag,token);
                    }
                });
    }

    /**
     * The clipboard service starts only below API 29 (Android 10) and only when the user setting
     * is on, and GlobalSetting.isClipMonServiceRunning records that choice. A start failure is
     * printed and ignored, which leaves the flag true.
     */
    private void startClipboardService()
    {
        //9及以下开启
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            return;
        }
        if(SpUtils.getIsMonClipboard())
        {
            GlobalSetting.isClipMonServiceRunning = true;
            Intent intent = new Intent(mCtx, ClipboardMonService.class);
            try {
                startService(intent);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            GlobalSetting.isClipMonServiceRunning = false;
        }
    }

    private void startLockScreenService()
    {
        // Starts the lock screen service when the charging lock screen setting is on, then
        // prefetches the articles it shows.
        if(SpUtils.getKeyAllowChargingLockscreen())
        {
            Intent intent = new Intent(mCtx, LockScreenService.class);
            try {
                startService(intent);
            }catch (Exception ex)
            {
                ex.printStackTrace();
            }
            thread_queryLockScreenArticle();
        }
    }

    private void thread_queryLockScreenArticle()
    {
        // doInBackground fetches the article list for this package and waits on each cover
        // download, so the images are cached before the list is saved. A failed image is printed
        // and skipped. onMainExecute saves only when the result is an ArrayList, so a null result
        // saves nothing.
        mProgressDlg.showDialog(new ProgressDlg.EventsInProgressDlg() {
            @Override
            public Object doInBackground(String... params) {
                //预缓存图片
                List<ArticleModel> models = DataViewModel.sharedInstance().queryArticleList(mCtx.getPackageName(),
                        1,
                        -1,
                        2);
                if( models != null )
                {
                    for(ArticleModel articleModel : models)
                    {
                        try {
                            //等待文件加载完毕
                            FutureTarget<File> future = Glide.with(mCtx)
                                    .load(articleModel.cover_pic_url)
                                    .downloadOnly(1, 1);
                            future.get();
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                return models;
            }

            @Override
            public void onMainExecute(Object object) {
                if(object instanceof ArrayList)
                {
                    ArrayList<ArticleModel> arrayList = (ArrayList<ArticleModel>)object;
                    DbViewModel.sharedInstance().saveLockArticle( arrayList );
                }
            }
        },false);
    }

    /**
     * Saves nothing; it only compares the server build_code with BuildConfig.VERSION_CODE. Only a
     * strictly greater code marks a new version, shows the prompt and bumps the prompt count. For
     * example, server 120 against app 118 shows it, while equal codes log NEWVERSION_NONE. A
     * result that is not an UpdateInfoModel, including null, logs nothing.
     */
    private void thread_checkUpdate()
    {
        FirebaseUtils.logEvent(mCtx,"NEWVERSION_CHECK");
        ProgressDlg progressDlg = new ProgressDlg(mCtx);
        progressDlg.showDialog(new ProgressDlg.EventsInProgressDlg() {
            @Override
            public Object doInBackground(String... params) {
                return  DataViewModel.sharedInstance().checkUpdate();
            }

            @Override
            public void onMainExecute(Object object) {
                if( object instanceof UpdateInfoModel )
                {
                    UpdateInfoModel updateInfoModel = (UpdateInfoModel)object;
                    if( updateInfoModel.build_code > BuildConfig.VERSION_CODE )
                    {
                        mIsNewVersion = true;
                        FirebaseUtils.logEvent(mCtx,"NEWVERSION_AVAILABLE");
                        ViewUtils.showNewVersion( mCtx );
                        SpUtils.setShowNewVersionTimesAdded();
                    }
                    else
                    {
                        FirebaseUtils.logEvent(mCtx,"NEWVERSION_NONE");
                    }
                }
            }
        },false);
    }

    /**
     * Fetches the self-ads config with argument 3. The full list mArraySelfAdsInfos is replaced
     * with the result, and each entry is appended to the list for its type; types other than 1, 2
     * or 3 stay only in the full list. Each typed list is then sorted with SelfAdsInfoModelSort,
     * and whether it is empty is logged. Icons are pre-cached, and the header icon is shown.
     */
    private void thread_selfAdsConfig()
    {
        //打点请求
        FirebaseUtils.logEvent(mCtx,"HOUSE_HOMEICON_REQ");
        FirebaseUtils.logEvent(mCtx,"HOUSE_MENUAPPS_REQ");
        new ProgressDlg(mCtx).showDialog(new ProgressDlg.EventsInProgressDlg() {
            @Override
            public Object doInBackground(String... params) {
                return DataViewModel.sharedInstance().selfAdsConfig(3);
            }

            @Override
            public void onMainExecute(Object object) {
                if(object instanceof List)
                {
                    FirebaseUtils.logEvent(mCtx,"HOUSE_HOMEICON_GETRESPONSE");
                    FirebaseUtils.logEvent(mCtx,"HOUSE_MENUAPPS_GETRESPONSE");

                    mArraySelfAdsInfos.clear();
                    List<SelfAdsInfoModel> modelList = (List<SelfAdsInfoModel>)object;
                    mArraySelfAdsInfos.addAll(modelList);

                    //分类各个icon数据
                    for(SelfAdsInfoModel model : mArraySelfAdsInfos)
                    {
                        if(model.type == 1)
                        {
                            mArraySelfType1.add(model);
                        }
                        else if(model.type == 2)
                        {
                            mArraySelfType2.add(model);
                        }
                        else if(model.type == 3)
                        {
                            mArraySelfType3.add(model);
                        }
                    }

                    //排序
                    SelfAdsInfoModel.SelfAdsInfoModelSort sortModel = new SelfAdsInfoModel.SelfAdsInfoModelSort();
                    Collections.sort(mArraySelfType1,sortModel);
                    Collections.sort(mArraySelfType2,sortModel);
                    Collections.sort(mArraySelfType3,sortModel);

                    //地址拉取统计
                    if(mArraySelfType1.size() == 0)
                    {
                        FirebaseUtils.logEvent(mCtx,"HOUSE_HOMEICON_GETRESPONSE_NULL");
                    }
                    else
                    {
                        FirebaseUtils.logEvent(mCtx,"HOUSE_HOMEICON_GETRESPONSE_SOME");
                    }

                    //侧边栏是否获取到了地址
                    if(mArraySelfType3.size() == 0)
                    {
                        FirebaseUtils.logEvent(mCtx,"HOUSE_MENUAPPS_GETRESPONSE_NULL");
                    }
                    else
                    {
                        FirebaseUtils.logEvent(mCtx,"HOUSE_MENUAPPS_GETRESPONSE_SOME");
                    }

                    //缓存ImageView
                    new Thread(new Runnable() {
                        @Override
                        public void run()
                        {
                            for(SelfAdsInfoModel model : mArraySelfAdsInfos)
                            {
                                try {
                                    //等待文件加载完毕
                                    FutureTarget<File> future = Glide.with(mCtx)
                                            .load(Utility.getSafeString(model.icon_url))
                                            .downloadOnly(1, 1);
                                    future.get();
                                }catch (Exception e)
                                {
                                    //预缓存失败忽略
                                }
                            }
                        }
                    }).start();

                    refreshSelfAppIconFirst();
                }
            }
        },false);
    }

    /**
     * After 10 seconds, shows type-1 icon nIndex, wrapping to 0 past the end, then schedules the
     * next index, so the icon keeps rotating; nothing here cancels it. With three icons, index 0
     * shows first, 1 at 10 s, 2 at 20 s, and index 3 wraps to show 0 at 30 s. The current drawable
     * is used as the placeholder so the old icon stays visible while the next one loads.
     */
    private void refreshSelfAppIcon(int nIndex)
    {
        int nDelayMil = 10 * 1000;//10 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run()
            {
                //更新并轮询
                int nCurIndex = nIndex;
                if(nCurIndex >= mArraySelfType1.size())
                {
                    nCurIndex = 0;
                }

                SelfAdsInfoModel model = mArraySelfType1.get(nCurIndex);

                img_self_app.setTag(model);
                Glide.with(mCtx).load(model.icon_url)
                        .placeholder(img_self_app.getDrawable())
                        .into(img_self_app);

                //递归调轮询
                refreshSelfAppIcon(++nCurIndex);
            }
        },nDelayMil);
    }

    /**
     * Shows the first type-1 icon at once and starts rotation from index 1 only when there are at
     * least two. The click handler opens the market link of whichever model is currently in the
     * view's tag. An empty list leaves the icon and its click untouched.
     */
    private void refreshSelfAppIconFirst()
    {
        if(mArraySelfType1.size() == 0)
        {
            return;
        }
        FirebaseUtils.logEvent(mCtx,"HOUSE_HOMEICON_DISPLAY");
        SelfAdsInfoModel firstModel = mArraySelfType1.get(0);
        img_self_app.setTag(firstModel);
        Glide.with(mCtx).load(firstModel.icon_url).into(img_self_app);

        //小于2则不在加入轮询
        if(mArraySelfType1.size() > 1)
        {
            refreshSelfAppIcon(1);
        }

        //添加监听事件
        img_self_app.setOnClickListener(view -> {
            SelfAdsInfoModel model = (SelfAdsInfoModel)view.getTag();
            if(model != null)
            {
                FirebaseUtils.logEvent(mCtx,"HOUSE_HOMEICON_CLICK");
                ViewUtils.openMarket(mCtx,model.nav_url);
            }
        });
    }

    /**
     * Applies mIsFlip to the arrow drawable (parameter 1 open, 0 closed) and to the dim overlay.
     * Opening also stores that the menu dot has been seen, hides the dot and notifies MenuView.
     * refreshMenu runs in both cases.
     */
    private void refreshMenuStatus()
    {
        mDrawerArrowDrawable.setFlip(mIsFlip);
        mDrawerArrowDrawable.setParameter(mIsFlip?1:0);
        if(mIsFlip)
        {
            ll_container_alpha.setVisibility(View.VISIBLE);
            SpUtils.setHiddenMenuDot();
            view_red_dot.setVisibility(View.INVISIBLE);
            mMenuView.menuOpened();
        }
        else
        {
            ll_container_alpha.setVisibility(View.GONE);
        }
        mMenuView.refreshMenu();
    }

    /**
     * Requests write and read storage together when write is not granted. Only when write is
     * already granted and the caller asked for it does it go on to openDirSelected.
     */
    private void checkPermission(boolean isOpenDirSelectedWhenGranted)
    {
        if (ContextCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, PERMISSION_CODE_STORAGE);
        }
        else
        {
            if(isOpenDirSelectedWhenGranted)
            {
                openDirSelected();
            }
        }
    }

    private void openDirSelected()
    {

    }

    /**
     * Only RESULT_OK results are routed, and the super call always runs last. The ins-login result
     * goes to the URL fragment and to InsFragment if present, then the header is refreshed.
     * Preview-back selects the last tab, the download list. The Facebook-login result opens the
     * URL fragment's current text through switchBrowseAndGo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == Activity.RESULT_OK)
        {
            if ( requestCode == Constant.RQ_INS_LOGIN_SUCCESS )
            {
                mFragmentUrl.onActivityResult( requestCode, resultCode, data );
                if( mFragmentIns != null )
                {
                    mFragmentIns.onActivityResult(requestCode,resultCode,data);
                }

                //更新下

                refreshLoginStatus();
            }
            else if( requestCode == Constant.QR_PREVIEW_BACK )
            {
                vp_pager.setCurrentItem( mAdapterMain.getCount() - 1 );
            }
            else if( requestCode == Constant.RQ_FB_LOGIN_SUCCESS )
            {
                switchBrowseAndGo( mFragmentUrl.getTextUrl() );
            }
            else if(requestCode == Constant.RQ_INS_LOGIN_FOR_CAPTION )
            {
                if( mFragmentIns != null )
                {
                    mFragmentIns.onActivityResult( requestCode, resultCode, data );
                }
                // The caption-login result must carry a videoHistory extra, because
                // fetchUrlOnlyCaption dereferences it.
                if(data != null)
                {
                    VideoHistoryModel videoHistory = (VideoHistoryModel)data.getSerializableExtra("videoHistory");
                    fetchUrlOnlyCaption(videoHistory);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, including the delayed task in onResume, see the
        // new extras before this intent is routed like the launch one.
        setIntent(intent);
        navPreviewByNotify( intent );
    }

    @Override
    public void onResume()
    {
        // Push parameters are handled first, so their clearing of isCanShowOpenAds happens before
        // clipboardMonitor decides on the open ad 50 ms later. A notification whose objParam is a
        // supported URL is removed from the intent, so a later resume does not process it again,
        // and it is analysed unless already downloaded. Otherwise the clipboard is checked.
        super.onResume();
        //检测通知参数（为空才检测）
        handleFCMNotify();
        //检测系统剪切板
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationModel notificationModel = null;
                // instanceof also rejects a missing extra, so there is no cast on null or on a
                // value of another type.
                if(getIntent().getSerializableExtra("params") instanceof NotificationModel)
                {
                    notificationModel = (NotificationModel)getIntent().getSerializableExtra("params");
                }
                if(notificationModel != null && Utility.isSupportUrl( Utility.getSafeString( notificationModel.objParam ) ) )
                {
                    //自动分析跳转至源网址
                    String szUrl = Utility.getSafeString(notificationModel.objParam);
                    getIntent().removeExtra("params");
                    if(DbViewModel.sharedInstance().hasBeenDownloaded(szUrl) == false)
                    {
                        navUrlDownloadPageByUrl(szUrl, true);
                    }
                }
                else
                {
                    clipboardMonitor();
                }
            }
        },50);

        refreshLoginStatus();
    }

    @Override
    public void onCreateBefore()
    {
        setTheme( R.style.AppTheme );
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // The denial toast shows only when the first entry of this storage request is denied.
        // firstLaunch runs for every permission result, whatever its request code.
        if( requestCode == PERMISSION_CODE_STORAGE && grantResults.length > 0 && PackageManager.PERMISSION_DENIED == grantResults[0] )
        {
            Utility.toastMakeError( mCtx, StringUtils.getRsString( mCtx, "store_grant_fail" ) );
        }
        firstLaunch();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBaseCreate() {
        x.view().inject( this );
    }

    /**
     * Creates new fragment instances and rebuilds mArrayFragments for the stored download type;
     * any other type leaves the list empty. Pass true only once mAdapterMain and mCommonNavigator
     * exist. The adapter's POSITION_NONE then makes the pager drop the old fragments. The pager
     * always returns to page 0.
     */
    private void reInitFragment(boolean isNeedUpdateUI)
    {
        mArrayFragments.clear();
        mFragmentDownload = new DownloadFragment();
        mFragmentFacebook = new FacebookFragment();
        mFragmentUrl = new UrlFragment();
        mFragmentIns = new InsFragment();

        int nType = SpUtils.getDownloadType();
        if(nType == SpUtils.DOWNLOAD_TYPE_INS_1)
        {
            initInstagramDownload();
        }
        else if(nType == SpUtils.DOWNLOAD_TYPE_FACEBOOK)
        {
            initFacebookDownload();
        }
        // The two fragments are linked to each other after the list is built, so each holds the
        // other's new instance.
        mFragmentDownload.setUrlFragment(mFragmentUrl);
        mFragmentUrl.setDownloadFragment(mFragmentDownload);

        //刷新
        if(isNeedUpdateUI)
        {
            mAdapterMain.notifyDataSetChanged();
            mCommonNavigator.notifyDataSetChanged();
        }
        vp_pager.setCurrentItem(0);
    }

    /**
     * Builds the tabs URL, InsFragment and downloads, but adds InsFragment only when the stored
     * old-user value is non-zero. A stored 0 means a new user, hides the browse tab and logs
     * BLOCKMODE_ENABLED, which leaves two tabs.
     */
    private void initInstagramDownload()
    {
        mArrayFragments.add(mFragmentUrl);//添加浏览器（针对安卓）
        //显示instanceTab
        boolean isNewUser = SpUtils.getIsOldUser() == 0;
        boolean isShowIns = !isNewUser;
        Utility.isUSArea();

        if(isShowIns)
        {
            mArrayFragments.add(mFragmentIns);//添加浏览器（针对安卓）
        }
        else
        {
            FirebaseUtils.logEvent(mCtx,"BLOCKMODE_ENABLED");
        }

        mArrayFragments.add(mFragmentDownload);
    }

    /**
     * Builds the tabs URL, FacebookFragment and downloads. FacebookFragment is left out when the
     * user is new and the language is English. switchBrowseAndGo handles the missing tab.
     */
    private void initFacebookDownload()
    {
        mArrayFragments.add(mFragmentUrl);//添加浏览器（针对安卓）
        boolean isNewUser = SpUtils.getIsOldUser() == 0;
        Locale locale = Locale.getDefault();
        boolean isHideFb = isNewUser && locale.getLanguage().startsWith("en");
        if(isHideFb == false)
        {
            mArrayFragments.add(mFragmentFacebook);
        }
        mArrayFragments.add(mFragmentDownload);
    }

    private void initTwitterDownload()
    {

    }

    private void firstLaunch()
    {
        // On the first launch only, logs the language code inside the event name, so "fr" gives
        // APP_LANGUAGE_fr, then stores that the first launch is done.
        if( SpUtils.isFirstLuanch( mCtx ) )
        {
            //统计语言
            Locale locale = Locale.getDefault();
            String  szLanguage = locale.getLanguage();
            FirebaseUtils.logEvent( mCtx ,"APP_LANGUAGE_"+szLanguage);

            //进行初始化
            mCtx.getResources().getDisplayMetrics();

            SpUtils.setNotFirstLuanch( mCtx );
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver that initControl registered.
        unregisterReceiver(mBroadcastRecv);
        // unbindService throws if the connection was never registered; that is ignored.
        try {
            unbindService(mTabsConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when write storage is granted; read access is not checked.
     */
    private boolean isWriteStorePermission()
    {
        int permission = ContextCompat.checkSelfPermission(mCtx,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        return true;
    }

    private void requestWriteStorePermission()
    {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, PERMISSION_CODE_STORAGE);
    }

    /**
     * Sends the app to the background by launching the home screen rather than finishing. If that
     * start fails, the activity finishes instead.
     */
    private void navHome()
    {
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
        }catch (Exception e)
        {
            finish();
        }
    }

    /**
     * Back is consumed by the first step that applies: an open URL-fragment dialog, the login tip,
     * the download fragment's more menu, going back inside InsFragment's page, or returning to
     * page 0. For non-VIP users with a native ad ready, a first press shows the exit dialog and a
     * second press while it shows dismisses it and goes home. Otherwise default handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            //正在编辑CaptionTitle
            if(mFragmentUrl.dismissShowingDialog())
            {
                return true;
            }

            //点击侧栏返回，这时正显示登录引导提示条
            if(GlobalSetting.dialogLoginInsTip != null && GlobalSetting.dialogLoginInsTip.isShowing())
            {
                GlobalSetting.dialogLoginInsTip.dismiss();
                GlobalSetting.dialogLoginInsTip = null;
                return true;
            }

            if(mFragmentDownload.isShowingMenuMoreDialog())
            {
                return true;
            }
            //当前为InsFragment
            Fragment itemFragment = mArrayFragments.get(vp_pager.getCurrentItem());
            if(itemFragment instanceof InsFragment)
            {
                if(mFragmentIns != null && mFragmentIns.canGoBack())
                {
                    mFragmentIns.goBack();
                    return true;
                }
            }

            if( vp_pager.getCurrentItem() != 0 )
            {
                vp_pager.setCurrentItem( 0 );
                return true;
            }

            //显示Ads（会员不显示）
            if(GlobalSetting.isVip == false)
            {
                if(GoogleAdsUtils.getInstance().hasUnifiedNativeAds())
                {
                    FirebaseUtils.logEvent(mCtx,"ADS_NATIVE_EXITAPP_DISPLAY");
                    //退出
                    if(mDialogExit != null && mDialogExit.isShowing())
                    {
                        //销毁状态
                        mDialogExit.dismiss();
                        //退出应用
                        navHome();
                    }
                    else
                    {
                        mDialogExit = new DialogExit(mCtx);
                        mDialogExit.showDialogView(getWindow().getDecorView(), mArraySelfType3);
                    }
                    return true;
                }
            }
        }
        return super.onKeyDown( keyCode, event );
    }

    /**
     * Opens the URL inside InsFragment when that fragment is attached, after selecting its tab.
     * Otherwise the URL opens in WebActivity with an empty title.
     */
    public void navInsUrl(String szUrl)
    {
        //先切换至ins书签
        int nFragmentIndex;
        if(mFragmentIns != null && mFragmentIns.isAdded())
        {
            nFragmentIndex = mArrayFragments.indexOf(mFragmentIns);
            vp_pager.setCurrentItem(nFragmentIndex);
            mFragmentIns.navUrl(szUrl);
        }
        else
        {
            WebActivity.navThis(mCtx,szUrl,"");
        }
    }

    /**
     * Forces the Facebook download type, rebuilding the tabs only if it was not already set, then
     * opens the URL in FacebookFragment's tab.
     */
    public void switchBrowseAndGo(String szUrl)
    {
        int nType = SpUtils.getDownloadType();
        if( nType != SpUtils.DOWNLOAD_TYPE_FACEBOOK)
        {
            SpUtils.setDownloadType( SpUtils.DOWNLOAD_TYPE_FACEBOOK );
            reInitFragment( true );
        }
        int nFragmentIndex = mArrayFragments.indexOf( mFragmentFacebook );
        if( nFragmentIndex < 0 )
        {
            // The Facebook tab is hidden: the page opens in WebActivity, as in navInsUrl.
            WebActivity.navThis(mCtx,szUrl,"");
            return;
        }
        vp_pager.setCurrentItem( nFragmentIndex );
        mFragmentFacebook.navUrl( szUrl );
    }

    /**
     * Queues one item only when write storage is granted, then flags the download tab with the
     * dot. Without permission it only makes the request, and the item is not kept for after the
     * grant.
     */
    public void navDownload(VideoHistoryModel model)
    {
        if(isWriteStorePermission())
        {
            mFragmentDownload.insertAndDownload( model );
            showRedDot();
        }
        else
        {
            requestWriteStorePermission();
        }
    }

    /**
     * Same flow for a list of images, through insertAndDownloadJpg.
     */
    public void navDownload(List<VideoHistoryModel> arrayList)
    {
        if(isWriteStorePermission())
        {
            mFragmentDownload.insertAndDownloadJpg( arrayList );
            showRedDot();
        }
        else
        {
            requestWriteStorePermission();
        }
    }

    public void navInsFragment()
    {
        // indexOf returns -1 when InsFragment is not in the list, and ViewPager treats a negative
        // item as the first page.
        int nFragmentIndex = mArrayFragments.indexOf( mFragmentIns );
        vp_pager.setCurrentItem( nFragmentIndex );
    }

    /**
     * Turns on the title dot and rebuilds the titles so getTitleView adds it.
     */
    private void showRedDot()
    {
        //显示出头一行的白点
        mIsShowRedDot = true;
        mCommonNavigator.notifyDataSetChanged();
    }

    /**
     * Handles a title tap. VIP users, and taps on tabs other than URL or download, switch at once.
     * Otherwise, with an interstitial loaded, a progress dialog shows for
     * GlobalSetting.nDelayShowAdsMil, the ad is shown, and the page switches 500 ms later. Without
     * a loaded ad the switch is immediate. Unlike showFullAds, this path does not need a previous
     * successful download.
     */
    private void showAdsAndDelayVp(int nFragmentPosition)
    {
        Fragment itemFragment = mArrayFragments.get( nFragmentPosition );
        boolean isNeedShowAds = (itemFragment instanceof UrlFragment) || (itemFragment instanceof DownloadFragment);
        if ( GlobalSetting.isVip == true || !isNeedShowAds)
        {
            vp_pager.setCurrentItem( nFragmentPosition );
        }
        else if( GoogleAdsUtils.getInstance().isInterstitialAdLoaded() )
        {
            //显示ProgressDlg
            mProgShowAds.showDialog("");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //关闭Progress
                    mProgShowAds.closeProgressDlg();

                    //统计
                    FirebaseUtils.logEvent(mCtx,"ADS_FULLSCREEN_DISPLAY_POST");

                    //显示
                    GoogleAdsUtils.getInstance().showAds();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vp_pager.setCurrentItem( nFragmentPosition );
                        }
                    },500);
                }
            },GlobalSetting.nDelayShowAdsMil);

        }
        else
        {
            vp_pager.setCurrentItem( nFragmentPosition );
        }
    }

    /**
     * Returns false for VIP users, while the free story dialog is up, or when there is no
     * successful download or no loaded interstitial. Otherwise it shows a 500 ms progress dialog,
     * calls showAds and returns true, meaning only that the ad was scheduled.
     */
    private boolean showFullAds()
    {
        if(GlobalSetting.isVip)
        {
            return false;
        }
        //如果展示Free Story Dialog，则不显示
        if(mFragmentUrl != null && mFragmentUrl.isShowDialogFreeStory())
        {
            return false;
        }
        //是否达到条件
        int nTimes = DbViewModel.sharedInstance().getIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES);
        if(nTimes > 0 && GoogleAdsUtils.getInstance().isInterstitialAdLoaded())
        {
            if(mProgShowAds == null)
            {
                mProgShowAds = new ProgressDlg(mCtx);
            }
            //显示ProgressDlg
            mProgShowAds.showDialog("");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //关闭Progress
                    mProgShowAds.closeProgressDlg();

                    //显示
                    GoogleAdsUtils.getInstance().showAds();

                }
            },500);

            return true;
        }
        return false;
    }

    /**
     * VIP users, and cases with no interstitial loaded, go straight to the preview. Otherwise,
     * after the progress delay, the preview is started first and showAds is called right after it.
     */
    private void showFullAdsAndNavPreview(VideoHistoryModel model)
    {
        if(GlobalSetting.isVip)
        {
            //跳转
            MultiplyPreviewActivity.navThis(mCtx,model);
        }
        else if( GoogleAdsUtils.getInstance().isInterstitialAdLoaded() )
        {
            if(mProgShowAds == null)
            {
                mProgShowAds = new ProgressDlg(mCtx);
            }
            //显示ProgressDlg
            mProgShowAds.showDialog("");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //关闭Progress
                    mProgShowAds.closeProgressDlg();

                    //统计
                    FirebaseUtils.logEvent(mCtx,"ADS_FULLSCREEN_DISPLAY_POST");

                    //跳转预览
                    MultiplyPreviewActivity.navThis(mCtx,model);

                    //显示
                    GoogleAdsUtils.getInstance().showAds();
                }
            },GlobalSetting.nDelayShowAdsMil);

        }
        else
        {
            //跳转预览
            MultiplyPreviewActivity.navThis(mCtx,model);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns the instance from the latest reInitFragment, so callers should not keep it across a
     * download-type switch.
     */
    public UrlFragment getUrlFragment()
    {
        return  mFragmentUrl;
    }

    /**
     * Pager adapter over mArrayFragments. getItem returns the existing instance rather than
     * creating one. Returning POSITION_NONE for every item makes notifyDataSetChanged remove and
     * re-add all pages, which reInitFragment needs after replacing the instances.
     */
    public class MainAdapter extends FragmentStatePagerAdapter
    {
        public MainAdapter(@NonNull FragmentManager fm, int behavior)
        {
            super( fm, behavior );
        }

        @Override
        public int getCount()
        {
            return mArrayFragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem( int position )
        {
            return mArrayFragments.get( position );
        }

        @Nullable
        @Override
        public CharSequence getPageTitle( int position )
        {
            return mArrayFragments.get( position ).getTitle();
        }

        @Override
        public int getItemPosition( @NonNull Object object )
        {
            return POSITION_NONE;
        }
    }

    public boolean isLessDownloadTime1() {
        return true;
    }

    /**
     * Clears the title dot and rebuilds the titles without it.
     */
    public void hiddenRedDot()
    {
        mIsShowRedDot = false;
        mCommonNavigator.notifyDataSetChanged();
    }

    private void showNewInsBrowseFuncTips()
    {
        boolean isHaveBrowseMode = SpUtils.getHaveBrowseMode();
        boolean isHaveTestBrowseMode = SpUtils.getHaveBrowseTestMode();
        if( isHaveBrowseMode || isHaveTestBrowseMode )
        {
            SpUtils.getInsNewFuncShowed();
        }
    }

    /**
     * Binds to the Custom Tabs service of the browser package named in the call. Once connected,
     * it warms the browser up, opens a session and pre-loads the page that
     * navCustomTabsIntentCoins later opens. bindCustomTabsService returns false when it cannot
     * bind, leaving mIsConnectChromeOk false.
     */
    private void warmUpBrowseProcess()
    {
        CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client)
            {
                if(client != null)
                {
                    //warm up
                    mCustomTabsClient = client;
                    mCustomTabsClient.warmup(1);
                    mTabsSession = mCustomTabsClient.newSession(new CustomTabsCallback(){
                        @Override
                        public void onNavigationEvent(int navigationEvent, @Nullable Bundle extras)
                        {
                            super.onNavigationEvent(navigationEvent, extras);
                            if(navigationEvent == CustomTabsCallback.TAB_HIDDEN)
                            {
                                // Closing that tab clears the open-ad flag, so clipboardMonitor
                                // does not show an open ad when the user returns.
                                FirebaseUtils.logEvent(mCtx,"QUREKA_CLOSE");
                                //关闭了浏览页
                                GlobalSetting.isCanShowOpenAds = false;
                            }
                        }
                    });
                    if(mTabsSession != null)
                    {
                        //预加载充值界面
                        mTabsSession.mayLaunchUrl(Uri.parse("https://1109.win.qureka.com"),null,null);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name)
            {

            }
        };
        mIsConnectChromeOk = CustomTabsClient.bindCustomTabsService(mCtx,"com.android.chrome",connection);
        mTabsConnection = connection;
    }

    /**
     * Opens the fixed page in a Custom Tab tied to the warmed session, with every bar in
     * main_color, no title and a hiding URL bar. Without a bound service or session, it opens
     * WebActivity instead. A context that is not an Activity starts the prepared intent by hand,
     * passing its start animation bundle.
     */
    public void navCustomTabsIntentCoins()
    {
        if(mIsConnectChromeOk && mTabsSession != null)
        {
            CustomTabColorSchemeParams defaultColors = new CustomTabColorSchemeParams.Builder()
                    .setNavigationBarColor(getResources().getColor(R.color.main_color))
                    .setToolbarColor(getResources().getColor(R.color.main_color))
                    .setNavigationBarDividerColor(getResources().getColor(R.color.main_color))
                    .setSecondaryToolbarColor(getResources().getColor(R.color.main_color))
                    .build();
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setDefaultColorSchemeParams(defaultColors)
                    .setSession(mTabsSession)
                    .setShowTitle(false)
                    .enableUrlBarHiding().build();
            if(mCtx instanceof Activity)
            {
                customTabsIntent.launchUrl(mCtx, Uri.parse("https://1109.win.qureka.com"));
            }
            else
            {
                Intent intent = customTabsIntent.intent;
                intent.setData(Uri.parse("https://1109.win.qureka.com"));
                mCtx.startActivity(intent,customTabsIntent.startAnimationBundle);
            }
        }
        else
        {
            //应用内fallback
            WebActivity.navThis(mCtx,"https://1109.win.qureka.com","");
        }
    }

    /**
     * Shows a success toast, hides the login text, then copies the first clip item's text into the
     * URL fragment's input. A null clip text is skipped, and an empty clipboard shows a no-data
     * toast instead.
     */
    public void onTestLoginSuccess()
    {
        Utility.toastMakeSuccess(mCtx,getResources().getString(R.string.demo_url_copyed));

        //隐藏按钮
        tv_login.setVisibility(View.GONE);

        ClipboardManager clipboard = (ClipboardManager)mCtx.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard.hasPrimaryClip())
        {
            ClipData clipData = clipboard.getPrimaryClip();
            if(clipData != null)
            {
                if(clipData.getItemCount() > 0)
                {
                    CharSequence szText = clipData.getItemAt(0).getText();
                    if(szText != null)
                    {
                        String szUrl = szText.toString();
                        mFragmentUrl.setText(szUrl);
                    }
                }
            }

        }
        else
        {
            Utility.toastMakeSystem(mCtx, StringUtils.getRsString( mCtx, "clipboard_no_data" ));
        }
    }

}
