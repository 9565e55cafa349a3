/*
 * Takes a link from the text field, the clipboard or a shared intent, classifies it and resolves
 * it into media records, then hands them to a download dialog or to MainActivity. Every check goes
 * through checkUrl. It records the link in szChkingUrl, arms a 40 s timeout on mHandler, and
 * routes stories, API and short links through instagramStories, apiStoriesUrl or a redirect lookup
 * before fetchVideo calls FetchVideoUtils. The paths share three pieces of state: bAnalysicOk,
 * szChkingUrl and the cached timeout Runnable. Each result or login prompt sets bAnalysicOk and
 * cancels the timeout, and clearing szChkingUrl opens the screen to new checks. The same screen
 * also shows the latest history item, a native ad or the how-to panel, and binds a Custom Tabs
 * session used by the coins button.
 */
package com.belraria.videodownloader.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsCallback;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.downloadutility.Constant;
import com.belraria.videodownloader.nativetemplates.NativeTemplateStyle;
import com.belraria.videodownloader.nativetemplates.TemplateView;
import com.belraria.videodownloader.utils.FetchVideoUtils;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.DialogDownload;
import com.belraria.videodownloader.view.DialogFacebookDownload;
import com.belraria.videodownloader.view.DialogFbTip;
import com.belraria.videodownloader.view.DialogLoginInsTip;
import com.belraria.videodownloader.view.DialogLoginWithFreeStory;
import com.belraria.videodownloader.view.DialogWhyLoginIns;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.viewmodel.DataViewModel;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import okhttp3.Response;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ContentView(R.layout.fragment_url)
public class UrlFragment extends BaseFragment {
    public final String TAG = "UrlFragment";
    public boolean bFind;
    /**
     * Set when the Custom Tabs service connects in warmUpBrowseProcess; null until then.
     */
    public CustomTabsClient mCustomTabsClient;
    /**
     * The session opened on that client; navCustomTabsIntentCoins falls back to WebActivity while
     * it is null.
     */
    public CustomTabsSession mTabsSession;
    /**
     * The page opened by the coins icon, and prefetched through mayLaunchUrl once the session
     * exists.
     */
    public static final String URL_1109 = "https://1109.win.qureka.com";
    /**
     * The return value of bindCustomTabsService: true only means the bind was requested;
     * mTabsSession may still be null.
     */
    public boolean mIsConnectChromeOk;

    /**
     * Passed into the history adapter built by initLastestItemView, so it reaches that adapter
     * only if it is set before initData runs.
     */
    public DownloadFragment mDownloadFragment;

    public UrlFragment() {
    }

    @Override
    public String getTitle() {
        return MyApplication.getContext().getResources().getString(R.string.download);
    }

    @ViewInject(R.id.rl_coins_container)
    public RelativeLayout rl_coins_container;
    @ViewInject(R.id.img_close_coins)
    public ImageView img_close_coins;
    @ViewInject(R.id.img_coins)
    public ImageView img_coins;
    @ViewInject(R.id.ll_how_to_use)
    public LinearLayout ll_how_to_use;
    @ViewInject(R.id.ll_item_container)
    public LinearLayout ll_item_container;
    @ViewInject(R.id.btn_download)
    public Button btn_download;
    @ViewInject(R.id.btn_paste)
    public Button btn_paste;
    @ViewInject(R.id.btn_open_ins)
    public Button btn_open_ins;
    @ViewInject(R.id.rv_lastest)
    public RecyclerView rv_lastest;
    @ViewInject(R.id.et_url)
    public EditText et_url;
    @ViewInject(R.id.tv_saved_path)
    public TextView tv_saved_path;
    @ViewInject(R.id.my_template)
    public TemplateView template;
    @ViewInject(R.id.ll_web_container)
    public LinearLayout ll_web_container;

    /**
     * Set only by the coins close button.
     */
    public boolean bCoinsClosed = false;

    /**
     * Holds at most one item, the newest history record: initLastestItemView adds one, and
     * refreshLastestItemView either replaces row 0 or clears the list before adding.
     */
    public ArrayList<VideoHistoryModel> mArrayDatas;
    /**
     * Built in initLastestItemView; the refresh and remove methods call it whenever mArrayDatas
     * holds rows.
     */
    public DownloadFragment.VideoHistoryAdapter mAdapterVideoHistory;
    /**
     * szChkingUrl is non-empty while a check is in flight; it blocks urlFromShared and repeat
     * checks of the same link. It is cleared on success, on handled failures and when the progress
     * dialog is dismissed. propertySharedUrl is a pending shared link that urlFromShared consumes
     * and resets to null.
     */
    public String szChkingUrl = "", propertySharedUrl;
    /**
     * Becomes true once a result, a failure or a login prompt has arrived; timeoutRunnable returns
     * early when it is set.
     */
    public boolean bAnalysicOk = false;
    /**
     * A main-looper handler that owns the timeout. The other delays in this class are posted on
     * new Handler() instances, which removeCallbacks on mHandler cannot cancel.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    public static final int DELAY_TIMEOUT = 40000;//the delay time when get url html
    public DialogLoginInsTip mDialogLoginInsTip;
    public DialogWhyLoginIns mDialogWhyLoginIns;
    public DialogDownload mDialogDownload;
    public DialogLoginWithFreeStory mDialogFreeStory;

    public DialogFbTip mDialogFbTip;

    public void setDownloadFragment(DownloadFragment downloadFragment) {
        mDownloadFragment = downloadFragment;
    }

    /**
     * Handles the two actions registered in initControl. ACTION_CLOSE_INDICATOR ends the current
     * check as if a result had arrived: it closes the progress dialog, sets bAnalysicOk and
     * cancels the timeout. ACTION_INS_LOGIN_DLG_HAS_SHOWED swaps the how-to panel for the native
     * ad.
     */
    public BroadcastReceiver mBrocastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_CLOSE_INDICATOR".equals(intent.getAction())) {
                mProgressDlg.closeProgressDlg();
                bAnalysicOk = true;
                mHandler.removeCallbacks(timeoutRunnable());
            } else if ("ACTION_INS_LOGIN_DLG_HAS_SHOWED".equals(intent.getAction())) {
                ll_how_to_use.setVisibility(View.GONE);
                showNativeOriAds();
            }
        }
    };

    /**
     * Order matters: the last checked URL is restored into et_url before urlFromShared runs, so a
     * shared link equal to it is skipped rather than checked again. The history row is built last.
     */
    @Override
    public void initData(View views) {
        warmUpBrowseProcess();
        String szLastChecked = DbViewModel.sharedInstance().getParamValue(DbViewModel.PN_AUTO_CHECKED_LAST_URL);
        et_url.setText(szLastChecked);
        urlFromShared(propertySharedUrl);
        initLastestItemView();
    }

    /**
     * Both overloads do nothing until propertySharedUrl has been set from outside.
     */
    public void toAnalysisUrl() {
        if (null != propertySharedUrl) {
            urlFromShared(propertySharedUrl);
        }
    }

    /**
     * The clipboard flag lets the same text be checked again even when it already sits in et_url.
     */
    public void toAnalysisUrl(boolean bIsFromClipboard) {
        if (null != propertySharedUrl) {
            urlFromShared(propertySharedUrl, bIsFromClipboard);
        }
    }

    // 获取输入框的url字符
    public String getTextUrl() {
        // Newlines are dropped so a pasted link that wrapped still compares equal; returns an
        // empty string before view injection.
        if (null == et_url) {
            return "";
        }
        return et_url.getText().toString().replace("\n", "");
    }

    /**
     * Keeps a single-row list. An update for the same history_id replaces row 0 with the
     * "progress" payload, so the adapter can rebind only the changed part. A different id replaces
     * the row with a full change, and an empty list gets an insert. Example: the row holds A and
     * an update for A arrives, giving set(0) and notifyItemChanged(0, "progress"); an item B
     * leaves the list as [B] with notifyItemChanged(0).
     */
    public void refreshLastestItemView(VideoHistoryModel newItem) {
        if (null == mArrayDatas) {
            return;
        }
        if (mArrayDatas.size() > 0) {
            VideoHistoryModel firstModel = mArrayDatas.get(0);
            if (firstModel.history_id.equals(newItem.history_id)) {
                mArrayDatas.set(0, newItem);
                mAdapterVideoHistory.notifyItemChanged(0, "progress");
            } else {
                mArrayDatas.clear();
                mArrayDatas.add(newItem);
                mAdapterVideoHistory.notifyItemChanged(0);
            }
        } else {
            mArrayDatas.clear();
            mArrayDatas.add(newItem);
            mAdapterVideoHistory.notifyItemInserted(0);
        }
        setItemVisibile();
    }

    // 移除第一个item
    public void removeLastestItemView(VideoHistoryModel delItem) {
        // Acts only when the deleted record is the one shown; any other deletion just re-runs
        // setItemVisibile.
        if (null != mArrayDatas && mArrayDatas.size() > 0) {
            VideoHistoryModel firstModel = mArrayDatas.get(0);
            if (firstModel.history_id.equals(delItem.history_id)) {
                mArrayDatas.clear();
                mAdapterVideoHistory.notifyItemRemoved(0);
                ll_item_container.setVisibility(View.GONE);
            }
        }
        setItemVisibile();
    }

    // LastestItem
    public void refreshItemForMediaTags(VideoHistoryModel newItem) {
        // Copies the new tags onto the shown record only when the ids match. Unlike
        // refreshLastestItemView there is no null test on mArrayDatas, so this must run after
        // initLastestItemView.
        if (mArrayDatas.size() <= 0) {
            return;
        }
        VideoHistoryModel his = mArrayDatas.get(0);
        if (newItem.history_id.equals(his.history_id)) {
            his.media_tags = newItem.media_tags;
            his.title = newItem.media_tags;
            mAdapterVideoHistory.notifyDataSetChanged();
        }
    }

    /**
     * Three guards run in turn: a check already in flight, no view or no link, or a link already
     * in the field. Only after all three pass does it fill et_url, run checkUrl and consume
     * propertySharedUrl.
     */
    private void urlFromShared(String szUrl) {
        if (!TextUtils.isEmpty(szChkingUrl)) {
            return;
        }
        if (null == et_url || TextUtils.isEmpty(szUrl)) {
            return;
        }
        String szEdittexUrl = et_url.getText().toString().replace("\n", "");
        if (szEdittexUrl.equals(szUrl)) {
            return;
        }
        et_url.setText(szUrl);
        checkUrl();
        // Cleared after checkUrl, so the pending link is dropped even when checkUrl rejected it.
        propertySharedUrl = null;
    }

    private void urlFromShared(String szUrl, boolean bIsFromClipboard) {
        if (!TextUtils.isEmpty(szChkingUrl)) {
            return;
        }
        if (null == et_url || TextUtils.isEmpty(szUrl)) {
            return;
        }
        String szEdittexUrl = et_url.getText().toString().replace("\n", "");
        // Clipboard pastes bypass the same-text guard, so the user can re-check a link already
        // shown.
        if (!bIsFromClipboard && szEdittexUrl.equals(szUrl)) {
            return;
        }
        et_url.setText(szUrl);
        checkUrl();
        propertySharedUrl = null;
    }

    @Override
    public void initControl(View view) {
        // 打开ins
        btn_open_ins.setOnClickListener(v -> {
            // Launches the app by package name; a missing launch intent is only logged.
            if (Utility.isInstallSomeApp(mCtx, "com.instagram.android")) {
                Intent intent = mCtx.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Log.i("**", "open ins failed");
                }
            } else {
                Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "no_install_ins"));
            }
        });
        // 粘贴
        btn_paste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) mCtx.getSystemService(Context.CLIPBOARD_SERVICE);
                // This listener only fills the field; btn_past_onClicked reads the clipboard the
                // same way and also starts a check.
                if (clipboardManager.hasPrimaryClip()) {
                    ClipData primaryClipData = clipboardManager.getPrimaryClip();
                    if (primaryClipData != null && primaryClipData.getItemCount() > 0 && primaryClipData.getItemAt(0).getText() != null) {
                        String pastText = primaryClipData.getItemAt(0).getText().toString();
                        et_url.setText(pastText);
                    }
                } else {
                    Utility.toastMakeSystem(mCtx, StringUtils.getRsString(mCtx, "clipboard_no_data"));
                }
            }
        });
        // 下载
        btn_download.setOnClickListener(v -> {
            // Only an empty field is rejected here; checkUrl itself decides whether the text is a
            // supported URL.
            if (TextUtils.isEmpty(et_url.getText().toString())) {
                Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "url_is_empty"));
            } else {
                checkUrl();
            }
        });
        // 点击coins
        img_coins.setOnClickListener(v -> {
            FirebaseUtils.logEvent(mCtx, "QUREKA_ICON_CLICK");
            navCustomTabsIntentCoins();
        });
        // 关闭coins
        img_close_coins.setOnClickListener(v -> {
            bCoinsClosed = true;
            rl_coins_container.setVisibility(View.GONE);
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_CLOSE_INDICATOR");
        filter.addAction("ACTION_INS_LOGIN_DLG_HAS_SHOWED");
        mCtx.registerReceiver(mBrocastRecv, filter);
    }

    /**
     * Dismisses the first showing dialog in a fixed order: download, DialogFbTip, login tip, then
     * free story. It reports whether one was dismissed. The login tip is dismissed only while its
     * activity is neither finishing nor destroyed; otherwise the search falls through to the
     * free-story dialog.
     */
    public boolean dismissShowingDialog() {
        if (mDialogDownload != null && mDialogDownload.getDlg().isShowing()) {
            mDialogDownload.dismiss();
            return true;
        }
        if (mDialogFbTip != null && mDialogFbTip.getDlg().isShowing()) {
            mDialogFbTip.dismiss();
            return true;
        }
        if (mDialogLoginInsTip != null && mDialogLoginInsTip.getDlg().isShowing()) {
            Context context = mDialogLoginInsTip.getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    mDialogLoginInsTip.dismiss();
                    return true;
                }
            }
        }
        if (mDialogFreeStory != null && mDialogFreeStory.isShowing()) {
            mDialogFreeStory.dismiss();
            return true;
        }
        return false;
    }

    // 粘贴
    public void btn_past_onClicked() {
        // 获取剪贴板管理器
        ClipboardManager clipboardManager = (ClipboardManager) mCtx.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard only shows a toast; a clip whose first item has no text does nothing
        // at all.
        if (clipboardManager.hasPrimaryClip()) {
            ClipData primaryClipData = clipboardManager.getPrimaryClip();
            if (primaryClipData != null && primaryClipData.getItemCount() > 0 && primaryClipData.getItemAt(0).getText() != null) {
                String pastText = primaryClipData.getItemAt(0).getText().toString();
                et_url.setText(pastText);
                checkUrl();
            }
        } else {
            Utility.toastMakeSystem(mCtx, StringUtils.getRsString(mCtx, "clipboard_no_data"));
        }
    }

    /**
     * Hides the keyboard and logs the event before the null check, then checks the field text with
     * the progress dialog shown and URL source 1.
     */
    private void checkUrl() {
        Utility.hiddenInput(mCtx, et_url);
        FirebaseUtils.logEvent(mCtx, "HOME_CHECKING_URL");
        if (null == et_url) {
            return;
        }
        checkUrl(et_url.getText().toString(), true);
    }

    /**
     * Fills the one-row list from the newest stored record, but only if its create_time is less
     * than 30 minutes old: 1000 * 60 * 30 = 1,800,000 ms. Example: a record created at 10:00:00 is
     * shown at 10:29 and dropped at 10:31. A create_time that fails to parse leaves the list
     * empty, so the how-to panel shows.
     */
    private void initLastestItemView() {
        mArrayDatas = new ArrayList<>();
        VideoHistoryModel lastItem = DbViewModel.sharedInstance().queryLastestVideoHistory();
        if (null != lastItem) {
            // SimpleDateFormat uses the default time zone, so create_time is read as local time in
            // exactly this pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date createDate = sdf.parse(lastItem.create_time);
                Date now = new Date();
                if (now.getTime() - createDate.getTime() < (1000 * 60 * 30)) {
                    mArrayDatas.add(lastItem);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        mAdapterVideoHistory = new DownloadFragment.VideoHistoryAdapter(mCtx, mArrayDatas, view, true, mDownloadFragment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mCtx);
        rv_lastest.setLayoutManager(layoutManager);
        rv_lastest.setAdapter(mAdapterVideoHistory);
        setItemVisibile();
    }

    /**
     * Only the first model decides the path. A link already downloaded stops with a toast, and
     * is_multiply_media sends the whole list to MainActivity.navDownload. Otherwise any open
     * download dialog is closed, and either DialogFacebookDownload or navDownload with the single
     * model takes over. An empty list returns right after the success event is logged.
     */
    private void showDownloadDialog(List<VideoHistoryModel> models) {
        FirebaseUtils.logEvent(mCtx, "HOME_DOWNLOAD_GETINFO_SUCCESS");
        if (models.size() == 0) {
            return;
        }
        VideoHistoryModel model = models.get(0);
        if (DbViewModel.sharedInstance().hasBeenDownloaded(model.origin_url)) {// 视频已经下载过了
            Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "video_has_downloaded"));
            return;
        }
        if (model.is_multiply_media) {
            if (null != mCtx && mCtx instanceof MainActivity) {
                MainActivity activity = (MainActivity) mCtx;
                activity.navDownload(models);
            }
            return;
        }
        FirebaseUtils.logEvent(mCtx, "HOME_MEDIAINFO_VIDEO_ONE");

        if (mDialogDownload != null && mDialogDownload.getDlg().isShowing()) {
            mDialogDownload.dismiss();
        }

        if (VideoHistoryModel.MEDIA_TYPE_IMAGE.equals(model.media_type)) {
            FirebaseUtils.logEvent(mCtx, "HOME_MEDIAINFO_PHOTO_ONE");
        }
        // For isFbUrl models the dialog is kept in mDialogDownload, so dismissShowingDialog can
        // close it later.
        if (model.isFbUrl()) {
            mDialogDownload = DialogFacebookDownload.showDialog(mCtx, "", "", models);
        } else {
            if (null != mCtx && mCtx instanceof MainActivity) {
                MainActivity activity = (MainActivity) mCtx;
                activity.navDownload(models.get(0));
            }
        }
    }

    /**
     * Three branches, chosen by the stored cookie and the URL. With no cookie the check ends in a
     * login prompt. A highlights link goes straight to the reels API. Any other stories link loads
     * its page to find the user id.
     */
    private void instagramStories(final String szUrl, int nUrlSource) {
        bFind = false;
        String cookie = GlobalSetting.COOKIE_INS;
        // The timeout is cancelled at once, and the prompt appears 1500 ms later on a new Handler:
        // zh and ru locales get DialogLoginInsTip, others the free-story dialog. The cookie is
        // then re-read from SpUtils right away, before the prompt shows, so a value saved earlier
        // is used by the next check.
        if (Utility.isNullOrEmpty(cookie)) {//login ins with cookie
            FirebaseUtils.logEvent(mCtx, "URL_HACK_STORY_LOGIN");
            bAnalysicOk = true;
            mHandler.removeCallbacks(timeoutRunnable());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressDlg.closeProgressDlg();
                    if (mDialogLoginInsTip == null || !mDialogLoginInsTip.isShowing()) {
                        String language = Locale.getDefault().getLanguage();// locale
                        language = language.toLowerCase();
                        if (language.startsWith("zh") || language.startsWith("ru")) {
                            mDialogLoginInsTip = new DialogLoginInsTip(mCtx);
                            mDialogLoginInsTip.showDialogView(((Activity) mCtx).getWindow().getDecorView());
                        } else {
                            FirebaseUtils.logEvent(mCtx, "NEWSTORY_WEBVIEW_LOADING");
                            mDialogFreeStory = ViewUtils.showLoginWithFreeStory(mCtx, szUrl);
                        }
                    }
                    showNativeOriAds();
                }
            }, 1500);// 显示登录提示对话框
            // 获取cookie等
            GlobalSetting.COOKIE_INS = SpUtils.getInsCookie(mCtx);
        } else if (szUrl.contains("stories/highlights")) {
            // 下载高光的,使用当前的cookie解析
            Uri uri = Uri.parse(szUrl);
            // The last path segment is taken as the highlight id. Example:
            // .../stories/highlights/123 gives "123", which follows "highlight:" in reel_ids.
            String segment = uri.getLastPathSegment();
            String apiUrl = String.format("https://i.instagram.com/api/v1/feed/reels_media/?reel_ids=highlight:%s", segment);
            fetchVideo(apiUrl, szUrl, nUrlSource, 0);
        } else {// 解析stories 使用当前的cookie
            Uri uri = Uri.parse(szUrl);
            ANRequest.GetRequestBuilder builder = AndroidNetworking.get(szUrl);
            // The page is requested with fixed desktop-browser headers.
            builder.addHeaders("User-agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/103.0.0.0 Safari/537.36");
            builder.addHeaders("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9");
            builder.addHeaders("sec-ch-ua", "\".Not/A)Brand\";v=\"99\", \"Google Chrome\";v=\"103\", \"Chromium\";v=\"103\"");
            builder.addHeaders("ec-fetch-user", "?1");
            builder.addHeaders("sec-ch-ua-mobile", "?0");
            builder.addHeaders("sec-fetch-mode", "navigate");
            builder.addHeaders("sec-ch-ua-platform", "macOS");
            builder.addHeaders("viewport-width", "2056");
            builder.addHeaders("upgrade-insecure-requests", "1");
            // The cookie is attached only when isInstagramHost accepts the link's host.
            if (isInstagramHost(uri)) {
                builder.addHeaders("Cookie", GlobalSetting.COOKIE_INS);
            }
            ANRequest request = builder.build();
            StringRequestListener callback = new StringRequestListener() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A regex for the literal text "props":{"user":{"id":" with the braces
                        // escaped.
                        String szStartTag = "\"props\":\\{\"user\":\\{\"id\":\"";
                        Pattern pattern = Pattern.compile(szStartTag);
                        Matcher matcher = pattern.matcher(response);
                        // When the marker is absent, no fetch is made and the armed timeout stays
                        // in place.
                        if (matcher.find()) {
                            // The matched literal is 23 characters long, so searchStart - 2 is the
                            // first character after the id's opening quote; the id runs to the
                            // next quote found from searchStart. Example: a match at index 100
                            // gives searchStart 125, and the id starts at 123.
                            int searchStart = matcher.start() + 25;
                            int quoteIndex = response.indexOf("\"", searchStart);
                            if (quoteIndex > searchStart) {
                                String userId = response.substring(searchStart - 2, quoteIndex);
                                String apiUrl = String.format("https://i.instagram.com/api/v1/feed/reels_media/?reel_ids=%s", userId);
                                fetchVideo(apiUrl, szUrl, nUrlSource, 0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse error clears the cookie and calls this method again, which now
                        // takes the no-cookie branch and shows the login prompt.
                        GlobalSetting.COOKIE_INS = "";// 再次登录
                        instagramStories(szUrl, nUrlSource);
                    }
                }

                @Override
                public void onError(ANError error) {

                }
            };
            request.getAsString(callback);
        }
    }

    private static boolean isInstagramHost(Uri uri) {
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("instagram.com") || host.endsWith(".instagram.com");
    }

    /**
     * Exposes showSource to page script once registered on a WebView; it only logs the HTML under
     * TAG.
     */
    public final class IJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String szHtml) {
            Log.i(TAG, szHtml);
        }
    }

    /**
     * For links that already point at the API. Without a cookie it cancels the timeout and shows
     * DialogLoginInsTip after 1500 ms, whatever the locale. With one it fetches the link as-is,
     * with source 1 and retry count 0.
     */
    private void apiStoriesUrl(String szUrl) {
        String cookie = GlobalSetting.COOKIE_INS;
        if (Utility.isNullOrEmpty(cookie)) {//login ins with cookie
            bAnalysicOk = true;
            mHandler.removeCallbacks(timeoutRunnable());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mProgressDlg.closeProgressDlg();
                    if (mDialogLoginInsTip == null || !mDialogLoginInsTip.isShowing()) {
                        mDialogLoginInsTip = new DialogLoginInsTip(mCtx);
                        mDialogLoginInsTip.showDialogView(((Activity) mCtx).getWindow().getDecorView());
                    }
                }
            }, 1500);// 显示登录提示对话框
        } else {// 解析stories 使用当前的cookie
            fetchVideo(szUrl, szUrl, 1, 0);
        }
    }

    /**
     * Created lazily once and reused; see timeoutRunnable.
     */
    private Runnable mTimeoutRunnable;
    /**
     * Stored so onDestroy can unbind it.
     */
    private CustomTabsServiceConnection mTabsConnection;

    /**
     * Posted with DELAY_TIMEOUT (40 s). It does nothing once a result has arrived
     * (bAnalysicOk) or the fragment is detached. Otherwise it shows the timeout dialog and reports
     * the URL with reason code 8.
     */
    private Runnable timeoutRunnable() { // one instance, so that removeCallbacks(timeoutRunnable()) cancels the posted one
        return mTimeoutRunnable != null ? mTimeoutRunnable : (mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (bAnalysicOk) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                FirebaseUtils.logEvent(mCtx, "URL_TIME_OUT");
                // Cancels every in-flight request of the networking library, not only this
                // check's.
                AndroidNetworking.forceCancelAll();
                AlertDialog alertDlg = new AlertDialog.Builder(mCtx).setMessage(getResources().getString(R.string.connection_timeout)).setPositiveButton(R.string.ok_1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                // The field text is read on the main thread and reported from a new thread with
                // reason code 8.
                String szUrl = et_url.getText().toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DataViewModel.sharedInstance().resolveFailUrl(szUrl, 8, Utility.getAppVersion(mCtx), "");
                    }
                }).start();
            }
        });
    }

    /**
     * Acts only when an interstitial is loaded; the progress dialog covers the
     * GlobalSetting.nDelayShowAdsMil delay before showAds.
     */
    private void showAdsForResolveFailed() {
        FirebaseUtils.logEvent(mCtx, "SHOWADSFORRESOLVEFAILED");
        if (GoogleAdsUtils.getInstance().isInterstitialAdLoaded()) {
            FirebaseUtils.logEvent(mCtx, "SHOWADSFORRESOLVEFAILED_REAL");
            if (mProgressDlg != null) {
                mProgressDlg.showDialog("");
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDlg != null) {
                        mProgressDlg.closeProgressDlg();
                    }
                    GoogleAdsUtils.getInstance().showAds();
                }
            }, GlobalSetting.nDelayShowAdsMil);
        }
    }

    // 每隔5秒重新播放gif
    private void setGifRepeat(GifDrawable resource) {
        // Posts itself again every 5000 ms on a new Handler, with no stop condition in this
        // method; each run plays the GIF once and schedules the next.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resource.setLoopCount(1);
                resource.start();
                setGifRepeat(resource);
            }
        }, 5000);
    }

    @Override
    public void onResume() {
        // Refreshes the native ad each time the fragment resumes.
        showNativeOriAds();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initControl; the unbind below pairs with
        // bindCustomTabsService in warmUpBrowseProcess.
        mCtx.unregisterReceiver(mBrocastRecv);
        // unbindService throws if the connection was never registered; that is ignored.
        try {
            mCtx.unbindService(mTabsConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Handles the result of the login web view. RESULT_OK with data stores the returned cookie
        // in GlobalSetting and SpUtils, then re-checks a non-empty field. RESULT_OK without data
        // shows DialogWhyLoginIns. The ad is refreshed for every result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Constant.RQ_INS_LOGIN_SUCCESS) {// from webview
                if (data != null) {
                    FirebaseUtils.logEvent(mCtx, "HOME_BINDINSTAGRAM_SUCCESS");
                    GlobalSetting.COOKIE_INS = data.getStringExtra("cookie");
                    SpUtils.saveInsCookie(mCtx, GlobalSetting.COOKIE_INS);
                    if (et_url != null && !Utility.isNullOrEmpty(et_url.getText().toString())) {
                        checkUrl();
                    }
                } else {// 非法登录
                    mDialogWhyLoginIns = new DialogWhyLoginIns(mCtx);
                    mDialogWhyLoginIns.showDialogView();
                }
            }
        }
        showNativeOriAds();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void checkUrl(String szUrl, boolean bShowDlg) {
        // Uses URL source 1 by default.
        checkUrl(szUrl, bShowDlg, 1);
    }

    public void checkUrl(String szUrl, boolean bShowDlg, int nUrlSource) {
        // The order of checks is: supported link, block mode, already downloaded, same link in
        // flight, and only then a new check.
        if (Utility.isSupportUrl(szUrl)) {
            boolean isBlockMode = false;
            boolean isNewUser = SpUtils.isNewUser();
            boolean isUsArea = Utility.isUSArea();
            // New users in the US area get block mode: the checking dialog shows for 10000 ms,
            // then the analysis-fail toast appears. No request is made and szChkingUrl is left
            // untouched.
            if (isNewUser && isUsArea) {
                isBlockMode = true;
            }
            if (isBlockMode) {
                FirebaseUtils.logEvent(mCtx, "BLOCKMODE_USED");
                mProgressDlg.showDialog(StringUtils.getRsString(mCtx, "checking_url"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDlg.closeProgressDlg();
                        Utility.toastMakeError(mCtx, mCtx.getResources().getString(R.string.analysis_fail));
                    }
                }, 10000);
                return;
            }
            // The downloaded test runs before the in-flight test, so a known link still gets its
            // toast.
            if (DbViewModel.sharedInstance().hasBeenDownloaded(szUrl, true)) {// 视频已经下载过了
                Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "video_has_downloaded"));
                return;
            }
            // Re-submitting the link being checked is ignored until szChkingUrl is cleared.
            if (szUrl.equals(szChkingUrl)) {
                return;
            }
            szChkingUrl = szUrl;
            // Persisted so initData can restore it into et_url next time.
            DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_AUTO_CHECKED_LAST_URL, szChkingUrl);
            bAnalysicOk = false;
            mHandler.removeCallbacks(timeoutRunnable());
            // The timeout fires after DELAY_TIMEOUT (40000 ms = 40 s). A result cancels it and
            // sets bAnalysicOk first, so a late run returns early.
            mHandler.postDelayed(timeoutRunnable(), DELAY_TIMEOUT);
            if (mProgressDlg != null) {
                // Dismissing the progress dialog clears szChkingUrl, which allows the same link to
                // be checked again.
                mProgressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        szChkingUrl = "";
                        if (null != dialog) {
                            dialog.dismiss();
                        }
                    }
                });
                if (bShowDlg) {
                    String szLoading = getResources().getString(R.string.checking_url);
                    String lang = Locale.getDefault().getLanguage();
                    // English locales get a fixed loading text instead of the checking_url string.
                    if (lang.startsWith("en")) {
                        szLoading = "Loading content...";
                    }
                    mProgressDlg.showDialog(szLoading);
                }
            }
            // Order matters: a stories link also contains "com/s", so it must be tested before the
            // short-link branch. A link matching only "com/s" is fetched, and the URL of the
            // request that produced the response is then handled as a stories link with the same
            // source.
            if (szUrl.contains("instagram.com/stories")) {
                instagramStories(szUrl, nUrlSource);
            } else if (szUrl.contains("instagram.com/api/v1")) {
                apiStoriesUrl(szUrl);
            } else if (szUrl.contains("com/s")) {
                ANRequest.GetRequestBuilder builder = AndroidNetworking.get(szUrl);
                ANRequest request = builder.build();
                OkHttpResponseListener handler = new OkHttpResponseListener() {
                    @Override
                    public void onResponse(Response response) {
                        String url = response.request().url().toString();
                        instagramStories(url, nUrlSource);
                    }

                    @Override
                    public void onError(ANError error) {

                    }
                };
                request.getAsOkHttpResponse(handler);
            } else {
                // Every other link becomes an embed URL first; see fetchVideo(String).
                fetchVideo(szUrl);
            }
            // Set as soon as the check is dispatched, even though the work continues
            // asynchronously.
            SpUtils.setHasCheckedUrl();
        } else {
            // Unsupported links are reported with reason code 2 on a background thread and never
            // set szChkingUrl.
            FirebaseUtils.logEvent(mCtx, "ERROR_UNRECOGNIZED_URL");
            FirebaseUtils.logEvent(mCtx, "URL_UNRECGONIZED");
            Toast.makeText(mCtx, StringUtils.getRsString(mCtx, "cant_regonized_urladdr"), Toast.LENGTH_LONG).show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    DataViewModel.sharedInstance().resolveFailUrl(szUrl, 2, Utility.getAppVersion(mCtx), "");
                }
            }).start();
        }
    }

    private void fetchVideo(String szUrl) {
        // Normalises the link to one embed form: any "embed/" is removed, then "embed/" is
        // inserted before each "?". Example: host/p/abc/?a=1 and host/p/abc?a=1 both become
        // host/p/abc/embed/?a=1. A link with no "?" passes unchanged. originUrl is passed empty,
        // so the models get the embed URL as origin_url.
        String szNewUrl = szUrl.replace("embed/", "");
        String szReal = szNewUrl;
        if (szNewUrl.contains("/?")) {
            szReal = szNewUrl.replace("?", "embed/?");
        } else {
            szReal = szNewUrl.replace("?", "/embed/?");
        }
        fetchVideo(szReal, "", 1, 0);
    }

    private void fetchVideo(String szUrl, String originUrl, int nUrlSource, int nRetry) {
        // Audio reel links need the cookie, so without one the check ends in DialogLoginInsTip
        // before any request is made.
        if (szUrl.contains("reels/audio") && Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {//login ins with cookie
            mProgressDlg.closeProgressDlg();
            bAnalysicOk = true;
            mHandler.removeCallbacks(timeoutRunnable());
            if (mDialogLoginInsTip != null && mDialogLoginInsTip.isShowing()) {
                mDialogLoginInsTip.dismiss();
            }
            mDialogLoginInsTip = new DialogLoginInsTip(mCtx);
            mDialogLoginInsTip.showDialogView(((Activity) mCtx).getWindow().getDecorView());
            return;
        }
        // nRetry starts at 0 and counts the retries already made for this link.
        FetchVideoUtils.sharedInstance(mCtx).fetchVideo(szUrl, nRetry, new FetchVideoUtils.IDownloadFinisheCallback() {
            @Override
            public void onDownloadFinished(List<VideoHistoryModel> models) {
                bAnalysicOk = true;
                mHandler.removeCallbacks(timeoutRunnable());
                if (mProgressDlg != null) {
                    mProgressDlg.closeProgressDlg();
                }

                // origin_url is the link the user gave when one was passed in, otherwise the
                // fetched URL; showDownloadDialog compares it with hasBeenDownloaded.
                for (VideoHistoryModel model : models) {
                    if (!Utility.isNullOrEmpty(originUrl)) {
                        model.origin_url = originUrl;
                    } else {
                        model.origin_url = szUrl;
                    }
                }

                List<VideoHistoryModel> newSourceModels = new ArrayList<>();

                // For stories links only the items whose stories_item_pk appears in the original
                // link are kept, so a link to one story yields that story. If none match, all
                // items are kept.
                if (Utility.isStoriesUrl(originUrl)) {
                    for (VideoHistoryModel model : models) {
                        String safeOriginUrl = Utility.getSafeString(originUrl);
                        if (safeOriginUrl.contains(model.stories_item_pk)) {
                            newSourceModels.add(model);
                        }
                    }
                    if (newSourceModels.size() == 0) {
                        newSourceModels.addAll(models);
                    }
                } else {
                    newSourceModels.addAll(models);
                }

                showDownloadDialog(newSourceModels);
                szChkingUrl = "";
            }

            @Override
            public void onDownloadFailed(int errorCode) {
                bAnalysicOk = true;
                mHandler.removeCallbacks(timeoutRunnable());
                // These four codes share the report and cleanup at the end of this block. The two
                // retrying codes return early, which keeps szChkingUrl set and the progress dialog
                // open while the retry runs.
                if (errorCode == Constant.ERROR_CODE_PAGE_NOT_EXIST || errorCode == Constant.ERROR_CODE_RESOLVE_FAIL || errorCode == Constant.ERROR_CODE_PRIVATE_ACCOUNT || errorCode == Constant.ERROR_CODE_PRIVATE_PROFILE) {
                    Bundle bParam = new Bundle();
                    bParam.putString("url", szUrl);
                    if (errorCode == Constant.ERROR_CODE_RESOLVE_FAIL) {//retry
                        // Retries are allowed while nRetry is 0, 1 or 2, which gives up to four
                        // attempts; the call with nRetry 3 falls through to the final failure. On
                        // the failure with nRetry 2, a reel link with a cookie stops at once with
                        // a toast.
                        if (nRetry < 3) {
                            if (nRetry == 1) {//1+
                                FirebaseUtils.logEvent(mCtx, "RESFAILED_RETRY_ONE");
                            } else if (nRetry == 2) {//1+1
                                if (Utility.isReelUrl(szUrl) && !Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {//reel
                                    if (isAdded()) {
                                        Utility.toastMakeError(mCtx, getResources().getString(R.string.analysis_fail));
                                    }
                                    mProgressDlg.closeProgressDlg();
                                    return;
                                }
                                FirebaseUtils.logEvent(mCtx, "RESFAILED_RETRY_TWO");
                            }
                            // After 1000 ms the URL is rewritten: with a cookie the embed form is
                            // stripped, and without one Utility.embedUrl builds it. The timeout is
                            // re-armed because it was cancelled at the top of this callback.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String szNewPost = szUrl;
                                    if (Utility.isInsUrl(szUrl)) {
                                        if (!Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
                                            szNewPost = szNewPost.replace("embed/", "");
                                        } else {
                                            szNewPost = Utility.embedUrl(szUrl);
                                        }
                                    }
                                    bAnalysicOk = false;
                                    mHandler.removeCallbacks(timeoutRunnable());
                                    mHandler.postDelayed(timeoutRunnable(), DELAY_TIMEOUT);
                                    fetchVideo(szNewPost, originUrl, nUrlSource, nRetry + 1);
                                }
                            }, 1000);
                            return;
                        }
                        mProgressDlg.closeProgressDlg();

                        FirebaseUtils.logEvent(mCtx, "ERROR_RESOLVE_FAILED", bParam);
                        FirebaseUtils.logEvent(mCtx, "URL_RESOLVE_FAIL");
                        Utility.toastMakeSystem(mCtx, StringUtils.getRsString(mCtx, "analysis_fail"));
                    } else if (errorCode == Constant.ERROR_CODE_PAGE_NOT_EXIST) {//retry
                        // The same retry count as above, but the URL is retried unchanged after
                        // 2000 ms.
                        if (nRetry < 3) {
                            if (nRetry == 1) {//1+
                                FirebaseUtils.logEvent(mCtx, "RESFAILED_RETRY_ONE");
                            } else if (nRetry == 2) {//1+1
                                if (Utility.isReelUrl(szUrl) && !Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {//reel
                                    if (isAdded()) {
                                        Utility.toastMakeError(mCtx, getResources().getString(R.string.analysis_fail));
                                    }
                                    mProgressDlg.closeProgressDlg();
                                    return;
                                }
                                FirebaseUtils.logEvent(mCtx, "RESFAILED_RETRY_TWO");
                            }
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fetchVideo(szUrl, originUrl, nUrlSource, nRetry + 1);
                                }
                            }, 2000);
                            return;
                        }
                        FirebaseUtils.logEvent(mCtx, "ERROR_TOPIC_NOT_EXIST");
                        Utility.toastMakeSystem(mCtx, StringUtils.getRsString(mCtx, "topic_not_exist"));
                    } else if (errorCode == Constant.ERROR_CODE_PRIVATE_ACCOUNT) {//private account,not follow
                        FirebaseUtils.logEvent(mCtx, "ERROR_PRIVATE_ACCOUNT", bParam);
                        FirebaseUtils.logEvent(mCtx, "PRIVATEPOST_DLG_DISPLAY");
                        // The ok_1 text with any "!" removed; the button opens the current field
                        // text through MainActivity.navInsUrl.
                        String szOk = getResources().getString(R.string.ok_1).replace("!", "");
                        new AlertDialog.Builder(mCtx).setMessage(R.string.private_account_tips)
                                .setPositiveButton(szOk, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                FirebaseUtils.logEvent(mCtx, "PRIVATEPOST_DLG_CLICK");
                                                if (mCtx instanceof MainActivity) {
                                                    MainActivity activity = (MainActivity) mCtx;
                                                    activity.navInsUrl(et_url.getText().toString());
                                                }
                                            }
                                        }
                                ).create().show();
                    } else if (errorCode == Constant.ERROR_CODE_PRIVATE_PROFILE) {//private profile
                        FirebaseUtils.logEvent(mCtx, "ERROR_PRIVATE_PROFILE", bParam);
                        Utility.toastMakeSystem(mCtx, StringUtils.getRsString(mCtx, "profile_link"));
                    }
                    // Clearing it lets the same link be checked again. The report uses reason code
                    // 1 and includes GlobalSetting.szCurrentHtml.
                    szChkingUrl = "";
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DataViewModel.sharedInstance().resolveFailUrl(szUrl, 1, Utility.getAppVersion(mCtx), GlobalSetting.szCurrentHtml);
                        }
                    }).start();
                } else if (errorCode == Constant.ERROR_CODE_NETWORK) {
                    bAnalysicOk = false; // no result: the timeout's dialog shows at once
                    mHandler.post(timeoutRunnable());
                } else if (errorCode == Constant.ERROR_CODE_FB_PRIVATE_ACCOUNT) {
                    // Kept in mDialogFbTip so dismissShowingDialog can close it.
                    mDialogFbTip = new DialogFbTip(mCtx);
                    mDialogFbTip.showDialogView(((Activity) mCtx).getWindow().getDecorView());
                }
                // Runs for every failure that did not return early, including codes that none of
                // the branches handle.
                if (mProgressDlg != null) {
                    mProgressDlg.closeProgressDlg();
                }
            }
        });
    }

    public void showNativeOriAds() {
        // The entry event is logged even when the method returns early. Nothing shows for VIP
        // users or before view injection. Otherwise a ready native ad replaces the how-to panel
        // and the next ad is requested; when none is ready, the template is hidden.
        FirebaseUtils.logEvent(mCtx, "ADS_NATIVE_HOME_DISPLAY_ENTRY_HOME");
        if (null == template) {
            return;
        }
        if (GlobalSetting.isVip) {
            return;
        }
        if (GoogleAdsUtils.getInstance().hasUnifiedNativeAds()) {
            FirebaseUtils.logEvent(mCtx, "ADS_NATIVE_HOME_DISPLAY");
            template.setVisibility(View.VISIBLE);
            ll_how_to_use.setVisibility(View.GONE);
            UnifiedNativeAd adData = GoogleAdsUtils.getInstance().getUnifiedNativeAd(true);
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
            MediaView mvShow = template.findViewById(R.id.media_view);
            mvShow.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
            template.setStyles(styles);
            template.setNativeAd(adData);
            GoogleAdsUtils.getInstance().loadNextNativeAds(mCtx, true);
        } else {
            template.setVisibility(View.GONE);
        }
    }

    public void hiddenAds() {
        template.setVisibility(View.GONE);
    }

    /**
     * Shows the how-to panel in place of both the ad and the history row, optionally with a
     * zoom-in animation.
     */
    public void showHowToUse(boolean bAnim) {
        if (null == mCtx) {
            return;
        }
        template.setVisibility(View.GONE);
        ll_item_container.setVisibility(View.GONE);

        ll_how_to_use.setVisibility(View.VISIBLE);
        if (bAnim) {
            Animation anim = AnimationUtils.loadAnimation(mCtx, R.anim.unzoom_in);
            ll_how_to_use.startAnimation(anim);
        }
    }

    private void setItemVisibile() {
        // An empty list shows the how-to panel; a non-empty list, or one not yet built, shows the
        // history row.
        if (null != mArrayDatas && mArrayDatas.size() == 0) {
            ll_how_to_use.setVisibility(View.VISIBLE);
            ll_item_container.setVisibility(View.GONE);
        } else {
            ll_how_to_use.setVisibility(View.GONE);
            ll_item_container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds to the Chrome Custom Tabs service. On connection it warms up the client, opens a
     * session and prefetches URL_1109. The session callback logs and clears
     * GlobalSetting.isCanShowOpenAds when the tab is hidden. The connection is kept for onDestroy.
     */
    private void warmUpBrowseProcess() {
        String packageName = "com.android.chrome";
        CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                if (client != null) {
                    mCustomTabsClient = client;
                    mCustomTabsClient.warmup(1);
                    mTabsSession = mCustomTabsClient.newSession(new CustomTabsCallback() {
                        @Override
                        public void onNavigationEvent(int navigationEvent, @Nullable Bundle extras) {
                            super.onNavigationEvent(navigationEvent, extras);
                            if (navigationEvent == CustomTabsCallback.TAB_HIDDEN) {// tab hidden
                                FirebaseUtils.logEvent(mCtx, "QUREKA_CLOSE");
                                GlobalSetting.isCanShowOpenAds = false;
                            }
                        }
                    });
                    if (null != mTabsSession) {
                        mTabsSession.mayLaunchUrl(Uri.parse(URL_1109), null, null);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        mIsConnectChromeOk = CustomTabsClient.bindCustomTabsService(mCtx, packageName, connection);
        mTabsConnection = connection;
    }

    public void navCustomTabsIntentCoins() {
        // Falls back to WebActivity until the bind was requested and the session exists. Otherwise
        // it opens a Custom Tab in the main colour, with the title hidden and URL-bar hiding
        // enabled.
        if (!mIsConnectChromeOk || null == mTabsSession) {
            WebActivity.navThis(mCtx, URL_1109, "");
        } else {
            CustomTabColorSchemeParams colorSchemeParams = new CustomTabColorSchemeParams.Builder().setNavigationBarColor(getResources().getColor(R.color.main_color)).setToolbarColor(getResources().getColor(R.color.main_color)).setNavigationBarDividerColor(getResources().getColor(R.color.main_color)).setSecondaryToolbarColor(getResources().getColor(R.color.main_color)).build();
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                    .setDefaultColorSchemeParams(colorSchemeParams)
                    .setSession(mTabsSession)
                    .setShowTitle(false)
                    .enableUrlBarHiding().build();
            // A context that is not an Activity gets the tab's raw intent, with its start
            // animation bundle.
            if (mCtx instanceof Activity) {
                customTabsIntent.launchUrl(mCtx, Uri.parse(URL_1109));
            } else {
                Intent intent = customTabsIntent.intent;
                intent.setData(Uri.parse(URL_1109));
                mCtx.startActivity(intent, customTabsIntent.startAnimationBundle);
            }
        }
    }

    public void setText(String url) {
        // Only sets the text; no check starts.
        if (null != et_url) {
            et_url.setText(url);
        }
    }

    public boolean isShowDialogFreeStory() {
        if (null != mDialogFreeStory && mDialogFreeStory.isShowing()) {
            return true;
        }
        return false;
    }

    public void dismissFreeStory() {
        if (null != mDialogFreeStory && mDialogFreeStory.isShowing()) {
            mDialogFreeStory.dismiss();
        }
    }

    public boolean isShowWhyLoginIns() {
        // Also guards against a dialog wrapper whose inner dialog was never created.
        if (null != mDialogWhyLoginIns && mDialogWhyLoginIns.getDlg() != null && mDialogWhyLoginIns.getDlg().isShowing()) {
            return true;
        }
        return false;
    }

    @Override
    public View setView(LayoutInflater la) {
        // xUtils injection fills the @ViewInject fields here, so they are usable from initControl
        // and initData on.
        return x.view().inject(this, la, null);
    }

    public void onFragmentClicked() {
    }
}
