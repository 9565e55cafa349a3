/*
 * Shows the download history as a paged list, starts new downloads, and keeps each row's progress
 * in step with a bound DownloadService. initControl binds the service and registers mHandle as the
 * reply Messenger. insertAndDownload, insertAndDownloadJpg and continueDownload send models to the
 * service through downloadVideo. The service's progress, success and restore messages come back to
 * mHandle, which updates mArrayDatas and redraws rows. mArrayDatas is the same list object the
 * adapter reads, and row 0 is mirrored into the UrlFragment. Ads and analytics events are
 * triggered from the success path, onResume and row taps.
 */
package com.belraria.videodownloader.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.MultiplyPreviewActivity;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.base.ProgressDlg;
import com.belraria.videodownloader.downloadutility.Constant;
import com.belraria.videodownloader.itemspace.SpaceItemDecoration;
import com.belraria.videodownloader.nativetemplates.NativeTemplateStyle;
import com.belraria.videodownloader.nativetemplates.TemplateView;
import com.belraria.videodownloader.service.DownloadService;
import com.belraria.videodownloader.thirdpackage.customview.CircleImageView;
import com.belraria.videodownloader.thirdpackage.customview.circleprogress.CircleProgressView;
import com.belraria.videodownloader.utils.FileUtils;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.ImageLoadingUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.DialogAds;
import com.belraria.videodownloader.view.PopupMenuMore;
import com.belraria.videodownloader.view.ViewUtils;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout named in ContentView is inflated, and every ViewInject field is filled, by
 * x.view().inject in setView, so those view fields stay null until setView has run.
 */
@ContentView(R.layout.fragment_download)
public class DownloadFragment extends BaseFragment {
    public static final String TAG = DownloadFragment.class.getName();

    /**
     * Holds the history rows, bound in initData to a VideoHistoryAdapter over mArrayDatas.
     */
    @ViewInject(R.id.lv_videos)
    public RecyclerView lv_videos;
    /**
     * Hidden as soon as initControl runs and not shown again anywhere in this class.
     */
    @ViewInject(R.id.media_view)
    public MediaView media_view;

    /**
     * Pull-to-refresh is switched off in initControl, so this layout is used only for load-more
     * paging.
     */
    @ViewInject(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;
    /**
     * Native ad view, shown or hidden by showNativeAds and hidden by hiddenAds.
     */
    @ViewInject(R.id.my_template)
    public TemplateView template;

    /**
     * Receives the newest row through refreshLastestItemView and removeLastestItemView. The
     * handler paths and removeAndRefresh check it for null before use.
     */
    public UrlFragment mUrlFragment;
    public VideoHistoryAdapter mAdapterVideoHistrory;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; while it is null,
     * downloadVideo sends nothing to the service.
     */
    public Messenger mServiceMessenger;
    public final int MENU_PLAY = 1;
    public final int MENU_SHARE = 2;
    public final int MENU_DELETE = 3;
    /**
     * Newest first: new downloads go in at index 0 and later pages are appended. The adapter holds
     * this same list, so changes here show after a notify call.
     */
    public ArrayList<VideoHistoryModel> mArrayDatas = new ArrayList<>();
    /**
     * Page index starting at 1. Page 1 replaces the list contents, and every load-more raises it
     * by one before querying.
     */
    public int nPageNum = 1;
    public ProgressDlg mProgAdsDlg;
    /**
     * Points at the instance that last ran initControl; removeAndRefresh reaches the UrlFragment
     * through it.
     */
    public static DownloadFragment mDownloadFragment;
    /**
     * Receives the service's replies through the Messenger registered in onServiceConnected.
     * Created without a looper argument, it runs messages on the looper of the thread that builds
     * the fragment.
     */
    public Handler mHandle = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Progress messages carry a Bundle with the model under "model", matched to rows by
            // history_id.
            if (msg.what == Constant.USER_MSG_REFRESH_LIST) { //update progress
                Bundle data = (Bundle) msg.obj;
                VideoHistoryModel model = (VideoHistoryModel) data.getSerializable("model");

                for (int i = 0; i < mArrayDatas.size(); i++) {
                    VideoHistoryModel loadModel = mArrayDatas.get(i);
                    if (loadModel.history_id.equals(model.history_id)) {
                        // A row still flagged is_downloading keeps its own object; only a row not
                        // flagged downloading is swapped for the incoming copy.
                        if (!loadModel.is_downloading) {
                            mArrayDatas.set(i, model);
                        }
                        // The "progress" payload sends this redraw to the partial
                        // onBindViewHolder, which refreshes only progress, time and state views.
                        mAdapterVideoHistrory.notifyItemChanged(i, "progress");
                        // Only a match at index 0, the newest row, is mirrored into the
                        // UrlFragment.
                        if (mUrlFragment != null && i == 0) {
                            mUrlFragment.refreshLastestItemView(mArrayDatas.get(i));
                        }
                    }
                }

                // The model is broadcast under "videoInfo" on every progress message, whether or
                // not a row matched.
                Intent intent = new Intent();
                intent.setAction("ACTION_DOWNLOAD_PROGRESS");
                intent.putExtra("videoInfo", model);
                mCtx.sendBroadcast(intent);
            } else if (msg.what == Constant.USER_MSG_DOWNLOAD_SUCCESS) {
                SpUtils.setIsShowHowToUse(mCtx, false);
                int nCount = 10;
                if (mArrayDatas.size() < 10) {
                    nCount = mArrayDatas.size();
                }

                for (int i = 0; i < nCount; i++) {
                    if (mArrayDatas.get(i).is_downloading) {
                        break;
                    }
                }

                // When the rate-us dialog is shown, the user is VIP, or the app is in the
                // background, no ad dialog is opened and the message goes straight to default
                // handling.
                if (ViewUtils.showRateUs(mCtx) || GlobalSetting.isVip || GlobalSetting.isAppEnterBackground) {
                    super.handleMessage(msg);
                    return;
                }

                // Unlike progress and restore messages, a success message carries the model itself
                // in obj, not a Bundle.
                VideoHistoryModel finishedModel = (VideoHistoryModel) msg.obj;
                if (finishedModel != null) {
                    try {
                        // An earlier ad dialog is dismissed only while its Activity is neither
                        // finishing nor destroyed. The finally block clears the reference in every
                        // case, so a new dialog can take its place.
                        if (mDlgAds != null && mDlgAds.isShowing()) {

                            Context context = mDlgAds.getContext();

                            if (context instanceof Activity) {

                                if (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {

                                } else {
                                    mDlgAds.dismiss();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mDlgAds = null;
                    }

                    // A model that expects dialog ads but has no native ad loaded only logs an
                    // event, and mDlgAds stays null. Every other case opens the dialog on the
                    // current Activity.
                    if (finishedModel.has_dialog_ads) {
                        if (!GoogleAdsUtils.getInstance().hasUnifiedNativeAds()) {
                            FirebaseUtils.logEvent(mCtx, "DOWNLOAD_OKDLG_SHOW_NOADSA");
                        } else {
                            mDlgAds = ViewUtils.showDialogAds(GlobalSetting.activityCurrent, finishedModel);
                        }
                    } else {
                        mDlgAds = ViewUtils.showDialogAds(GlobalSetting.activityCurrent, finishedModel);
                    }
                }
            } else if (msg.what == Constant.USER_MSG_QUICK_RESTORE_DOWNLOAD_STATUS) {
                // Restore messages carry a list under "arrayVideos". Each row that matches by
                // history_id and is not downloading is replaced and fully rebound, with no
                // payload.
                Bundle data = (Bundle) msg.obj;
                ArrayList<VideoHistoryModel> arrayVideos = (ArrayList<VideoHistoryModel>) data.getSerializable("arrayVideos");
                for (VideoHistoryModel videoModel : arrayVideos) {

                    for (int i = 0; i < mArrayDatas.size(); i++) {
                        VideoHistoryModel loadModel = mArrayDatas.get(i);
                        if (loadModel.history_id.equals(videoModel.history_id)) {
                            if (!loadModel.is_downloading) {
                                mArrayDatas.set(i, videoModel);
                                mAdapterVideoHistrory.notifyItemChanged(i);
                                if (i == 0 && mUrlFragment != null) {
                                    mUrlFragment.refreshLastestItemView(videoModel);
                                }
                            }

                        }
                    }
                }
            }

            // Every message type, including ones not matched above, ends in the base Handler's
            // handling.
            super.handleMessage(msg);
        }
    };
    public ServiceConnection mServiceConnection;
    public DialogAds mDlgAds;

    public void setUrlFragment(UrlFragment urlFragment) {
        mUrlFragment = urlFragment;
    }

    /**
     * True when the list is null or holds no rows.
     */
    public boolean isDownloadListIsEmpty() {
        if (mArrayDatas == null || mArrayDatas.size() == 0) {
            return true;
        }

        return false;
    }

    @Override
    public String getTitle() {
        Resources resources = MyApplication.getContext().getResources();
        return resources.getString(R.string.history);
    }

    @Override
    public View setView(LayoutInflater inflater) {
        // Returns the root view inflated from the ContentView layout after the annotated fields
        // are filled.
        return x.view().inject(this, inflater, null);
    }

    @Override
    public void initData(View view) {
        // isFromHome is false here, so each row shows its more button. The first page is queried
        // right after the adapter is attached.
        mAdapterVideoHistrory = new VideoHistoryAdapter(mCtx, mArrayDatas, view, false, this);
        LinearLayoutManager mLayout = new LinearLayoutManager(mCtx);
        lv_videos.setLayoutManager(mLayout);
        lv_videos.setAdapter(mAdapterVideoHistrory);

        queryHistoryVideo();
    }

    @Override
    public void initControl(View view) {
        // Publishes this instance through the static field before the service is bound.
        DownloadFragment.mDownloadFragment = this;

        media_view.setVisibility(View.GONE);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh is disabled on the line above, so this listener only closes the refresh
                // state.
                refreshLayout.finishRefresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Each load-more moves to the next page; queryHistoryVideo appends it to the list.
                nPageNum++;
                queryHistoryVideo();
            }
        });
        // Adds a 2dp gap between rows, converted to pixels for this screen.
        lv_videos.addItemDecoration(new SpaceItemDecoration(Utility.dip2px(mCtx, 2)));

        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mServiceMessenger = new Messenger(service);
                try {
                    // The service is first told to clear its client list and is then sent
                    // USER_MSG_REG_CLIENT. The replyTo Messenger wraps mHandle, so every later
                    // reply lands in mHandle.
                    Message userUseMsg = Message.obtain(null, Constant.USER_MSG_CLEAR_LIST);
                    mServiceMessenger.send(userUseMsg);

                    Messenger msger = new Messenger(mHandle);
                    Message msg = Message.obtain(null, Constant.USER_MSG_REG_CLIENT);
                    msg.replyTo = msger;
                    mServiceMessenger.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mServiceMessenger = null;
            }
        };

        // BIND_AUTO_CREATE creates the service for the binding. startService is also called, and
        // any exception it throws is only logged, leaving the binding from the line above in
        // place.
        Intent intent = new Intent(mCtx, DownloadService.class);
        mCtx.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        try {
            mCtx.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // The try block means a failed unbind is only logged and onDestroy still completes.
            mCtx.unbindService(mServiceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFragmentClicked() {

    }

    /**
     * Reads page nPageNum from the database on a background task inside mProgressDlg, then merges
     * it into the list on the main thread.
     */
    private void queryHistoryVideo() {
        mProgressDlg.showDialog(new ProgressDlg.EventsInProgressDlg() {
            @Override
            public Object doInBackground(String... strings) {
                return DbViewModel.sharedInstance().arrayVideoHistorys(nPageNum);
            }

            @Override
            public void onMainExecute(Object result) {
                refreshLayout.finishLoadMore();
                List<VideoHistoryModel> arrayResult = (List<VideoHistoryModel>) result;

                // Rows with no stored duration start an asynchronous metadata read; getPlayTime
                // itself skips rows without a URL and non-MP4 rows.
                for (VideoHistoryModel model : arrayResult) {
                    if (model.time <= 0) {
                        getPlayTime(model);
                    }
                }

                if (nPageNum == 1) {
                    mArrayDatas.clear();
                }
                mArrayDatas.addAll(arrayResult);

                // An empty page after earlier pages marks the end, so load-more reports no more
                // data. An empty first page does not set that state.
                if (mArrayDatas.size() != 0 && arrayResult.size() == 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }
                mAdapterVideoHistrory.notifyDataSetChanged();
            }
        }, false);
    }

    /**
     * Reads the duration of a remote MP4 in the background, stores it in seconds on the model and
     * in the database, then redraws the list and passes the model to the UrlFragment.
     */
    private void getPlayTime(final VideoHistoryModel model) {
        if (TextUtils.isEmpty(model.video_url))
            return;

        if (!VideoHistoryModel.MEDIA_TYPE_MP4.equals(model.media_type))
            return;

        new ProgressDlg(mCtx).showDialog(new ProgressDlg.EventsInProgressDlg() {
            @Override
            public Object doInBackground(String... strings) {

                android.media.MediaMetadataRetriever mmr = new android.media.MediaMetadataRetriever();
                try {
                    //第二个参数是可选的，专门发送一些自定义的参数给服务器端
                    if (model.video_url != null) {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        // The header map is handed to setDataSource, so the remote metadata
                        // request carries this User-Agent.
                        headers.put("User-Agent", "Mozilla/5.0 (Linux; U; Android 4.4.2; zh-CN; MW-KW-001 Build/JRO03C) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/1.0.0.001 U4/0.8.0 Mobile Safari/533.1");
                        mmr.setDataSource(model.video_url, headers);
                    }

                    //得到视频播放时间 单位是毫秒
                    String time = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_DURATION);

                    String width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

                    String height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                    // The duration arrives in milliseconds, and multiplying by 0.001 then casting
                    // truncates to whole seconds: "125430" gives 125.43, stored as 125.
                    model.time = (int) (Utility.getSafeLong(time) * 0.001);
                    DbViewModel.sharedInstance().updateVideoTime(model.history_id, model.time);

                } catch (Exception e) {
                    Log.e("TAG", "MediaMetadataRetriever exception " + e);
                } finally {
                    try {
                        // The retriever is released even after a failure, and an error during
                        // release is ignored.
                        mmr.release();
                    } catch (Exception e) {
                    }

                }
                return "";
            }

            @Override
            public void onMainExecute(Object result) {
                if (mAdapterVideoHistrory != null) {
                    mAdapterVideoHistrory.notifyDataSetChanged();
                }

                // Runs on the main thread after the background read, whether or not the read
                // succeeded.
                refreshHomeLastedItem(model);
            }
        }, false);
    }

    private void refreshHomeLastedItem(VideoHistoryModel model) {
        if (mUrlFragment != null) {
            mUrlFragment.refreshLastestItemView(model);
        }
    }

    /**
     * Assigns a new GUID, a creation time and downloading flags, and builds the target path as the
     * saved directory plus a name made of a fourteen-digit year-to-second stamp, a dot and
     * media_type.
     */
    public void insertAndDownload(VideoHistoryModel model) {
        model.history_id = Utility.getGUID();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        model.create_time = df.format(now);
        model.is_download_finished = 0;
        model.is_downloading = true;
        String strVideoPath = Utility.getSavedDir();

        String strFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "." + model.media_type;
        strVideoPath = strVideoPath + File.separator + strFileName;
        model.local_file_path = strVideoPath;

        // The row is saved to the database before it goes into the list at index 0, and the
        // download request follows.
        DbViewModel.sharedInstance().updateVideoHistory(model);
        mArrayDatas.add(0, model);

        if (model.time == 0) {
            getPlayTime(model);
        }

        downloadVideo(model);
        // Without an adapter the method stops here, after the download has already been requested
        // and before the UrlFragment is updated.
        if (mAdapterVideoHistrory == null)
            return;

        mAdapterVideoHistrory.notifyDataSetChanged();
        mUrlFragment.refreshLastestItemView(model);

        // The scroll to the top is delayed by 100 ms, giving the list time to take in the new row
        // first; lv_videos is checked again when the delay ends.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lv_videos != null)
                    lv_videos.scrollToPosition(0);
            }
        }, 100);
    }

    /**
     * Merges several media items into one history row built on the first element of the array,
     * which is changed in place. video_url becomes a JSON array of per-item fields, and
     * local_file_path becomes a comma-separated list of target paths.
     */
    public void insertAndDownloadJpg(List<VideoHistoryModel> array) {
        // An empty array returns here; past this point the path string ends with a comma that the
        // substring below can remove.
        if (array.size() == 0)
            return;

        String strSavedDir = Utility.getSavedDir();
        String strMuiltyPath = "";
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();

        VideoHistoryModel mergedModel = array.get(0);
        mergedModel.create_time = df.format(now);
        JSONArray jsonItems = new JSONArray();
        for (int i = 0; i < array.size(); i++) {
            VideoHistoryModel model = array.get(i);

            JSONObject jsonItem = new JSONObject();
            try {
                jsonItem.put("media_type", model.media_type);
                jsonItem.put("duration", model.time);
                jsonItem.put("size", model.size);
                jsonItem.put("quality", model.video_quality);
                jsonItem.put("url", model.video_url);
                jsonItems.put(jsonItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Each item's name adds "_" and its index to the shared timestamp, so three items give
            // paths ending _0, _1 and _2. The trailing comma after the last path is then cut off.
            String strFileName = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + "_" + i + "." + model.media_type;
            strMuiltyPath = new StringBuilder().append(strMuiltyPath).append(strSavedDir).append(File.separator).append(strFileName).append(",").toString();
        }
        strMuiltyPath = strMuiltyPath.substring(0, strMuiltyPath.length() - 1);

        mergedModel.local_file_path = strMuiltyPath;
        mergedModel.video_url = jsonItems.toString();
        mergedModel.history_id = Utility.getGUID();
        mergedModel.is_download_finished = 0;
        mergedModel.is_downloading = true;

        DbViewModel.sharedInstance().updateVideoHistory(mergedModel);
        mArrayDatas.add(0, mergedModel);

        // Picks one analytics event: Instagram stories first, then by the merged row's media type,
        // with a catch-all event for every other type.
        if (mergedModel.origin_url.contains("instagram.com/stories")) {
            FirebaseUtils.logEvent(mCtx, "HOME_MEDIAINFO_STORYVIDEO");
        } else if (mergedModel.getMediaType().equals(VideoHistoryModel.MEDIA_TYPE_MP4)) {
            FirebaseUtils.logEvent(mCtx, "HOME_MEDIAINFO_VIDEO_MULTI");
        } else if (mergedModel.getMediaType().equals(VideoHistoryModel.MEDIA_TYPE_IMAGE)) {
            FirebaseUtils.logEvent(mCtx, "HOME_MEDIAINFO_PHOTO_MULTI");
        } else {
            FirebaseUtils.logEvent(mCtx, "HOME_MEDIAINFO_VIDEO_PHOTO_MULTI");
        }

        downloadVideo(mergedModel);

        if (mAdapterVideoHistrory != null) {
            mAdapterVideoHistrory.notifyDataSetChanged();
        }

        mUrlFragment.refreshLastestItemView(mergedModel);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lv_videos != null)
                    lv_videos.scrollToPosition(0);
            }
        }, 100);
    }

    /**
     * Wraps the model in a Bundle under "model" and sends it as USER_MSG_DOWNLOAD_VIDEO. A
     * RemoteException is only logged.
     */
    private void downloadVideo(VideoHistoryModel model) {
        try {
            Bundle data = new Bundle();
            data.putSerializable("model", model);
            if (mServiceMessenger != null) {
                Message msg = Message.obtain(null, Constant.USER_MSG_DOWNLOAD_VIDEO, data);
                mServiceMessenger.send(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void showFullScreenAds() {
        // Nothing is logged or shown on the first app launch when rate-us has not been shown.
        // HISTORY_ENTRY is logged before the VIP check, so VIP visits are counted too.
        boolean isRate = DbViewModel.sharedInstance().getBooleanParamValue(DbViewModel.PN_HAS_SHOW_RATE_US);
        if (GlobalSetting.appLaunchTimes == 0 && !isRate) {
            return;
        }

        FirebaseUtils.logEvent(mCtx, "HISTORY_ENTRY");

        if (GlobalSetting.isVip) {
            return;
        }

        if (GlobalSetting.isCanShowOpenAds) {
            return;
        }

        // When an interstitial is ready, a progress dialog covers the wait of nDelayShowAdsMil
        // milliseconds, and the ad is shown after that dialog closes.
        if (GoogleAdsUtils.getInstance().isInterstitialAdLoaded()) {
            if (mProgressDlg != null) {
                mProgressDlg.showDialog("");
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mProgressDlg!=null) {
                        mProgressDlg.closeProgressDlg();
                    }
                    GoogleAdsUtils.getInstance().showAds();
                    FirebaseUtils.logEvent(mCtx, "ADS_INTERSTITIAL_LIST_DISPLAY");
                }
            }, GlobalSetting.nDelayShowAdsMil);
        }

    }

    public void showNativeAds() {
        // The entry event is logged before the VIP check. For VIP users the method returns without
        // changing the template's visibility.
        FirebaseUtils.logEvent(mCtx, "ADS_NATIVE_HOME_DISPLAY_ENTRY_LIST");
        if (GlobalSetting.isVip) {
            return;
        }

        if (GoogleAdsUtils.getInstance().hasUnifiedNativeAds()) {
            FirebaseUtils.logEvent(mCtx, "ADS_NATIVE_HOME_DISPLAY");
            template.setVisibility(View.VISIBLE);

            // Once the current ad is placed in the template, the next native ad is requested so
            // one can be ready for the next resume.
            UnifiedNativeAd nativeAd = GoogleAdsUtils.getInstance().getUnifiedNativeAd(true);
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
            template.setStyles(styles);
            template.setNativeAd(nativeAd);

            GoogleAdsUtils.getInstance().loadNextNativeAds(mCtx, true);
        } else {
            template.setVisibility(View.GONE);
        }
    }

    public void hiddenAds() {
        template.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The native ad is refreshed on every resume, and the flag is set each time this screen
        // comes back.
        showNativeAds();
        GlobalSetting.isShowDownloadFullScreen = true;
    }

    /**
     * Removes the model through List.remove, which matches with equals, redraws every row, and
     * drops the item from the UrlFragment reached through the static instance.
     */
    public void removeAndRefresh(VideoHistoryModel model) {

        mArrayDatas.remove(model);
        mAdapterVideoHistrory.notifyDataSetChanged();

        if (mDownloadFragment != null && mDownloadFragment.mUrlFragment != null) {
            mDownloadFragment.mUrlFragment.removeLastestItemView(model);
        }
    }

    /**
     * Closes the row's more menu if it is open and returns true in that case only; otherwise it
     * returns false and changes nothing.
     */
    public boolean isShowingMenuMoreDialog() {
        if (mAdapterVideoHistrory != null) {
            if (mAdapterVideoHistrory.mMenuMore != null && mAdapterVideoHistrory.mMenuMore.isShowing()) {
                mAdapterVideoHistrory.mMenuMore.dismiss();
                return true;
            }
        }
        return false;
    }

    public void refreshItemForMediaTags(VideoHistoryModel model) {
        for (VideoHistoryModel tMod : mArrayDatas) {
            if (tMod.history_id.equals(model.history_id)) {
                // Only the first row with the same history_id changes, and both its title and
                // media_tags take the new media_tags.
                tMod.title = tMod.media_tags = model.media_tags;
                mAdapterVideoHistrory.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Sends the existing model again, keeping its history_id and local_file_path.
     */
    public void continueDownload(VideoHistoryModel model) {
        downloadVideo(model);
    }

    /**
     * Binds history rows from the list it is given, which for the fragment is mArrayDatas itself.
     * mIsFromHome hides the more button, and tap handling uses mDownloadFragment when it is not
     * null.
     */
    public static class VideoHistoryAdapter extends RecyclerView.Adapter<VideoHistoryAdapter.ViewHolder> {

        public Context mCtx;
        public ArrayList<VideoHistoryModel> mArrayDatas;
        public View mViewParent;
        public boolean mIsFromHome;
        /**
         * Holds the last opened more menu so isShowingMenuMoreDialog can find and close it.
         */
        public PopupMenuMore mMenuMore;
        public DownloadFragment mDownloadFragment;
        public ProgressDlg mProgressAds;

        public VideoHistoryAdapter(Context ctx, ArrayList<VideoHistoryModel> arrayDatas, View viewParent, boolean isFromHome, DownloadFragment downloadFragment) {
            mCtx = ctx;
            mArrayDatas = arrayDatas;
            mViewParent = viewParent;
            mIsFromHome = isFromHome;
            mDownloadFragment = downloadFragment;
            mProgressAds = new ProgressDlg(mCtx);
        }

        @Override
        public int getItemCount() {
            return mArrayDatas.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mCtx).inflate(R.layout.item_fragment_download, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full bind. Any payload, such as the "progress" sent by
            // mHandle, updates only the progress, time and state views.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                VideoHistoryModel model = mArrayDatas.get(position);

                // download_percent is a fraction: 0.456 shows as "45%" because the cast truncates
                // 45.6, while the circle receives 45.6.
                holder.tv_progress.setText(String.format("%d%%", (int) (model.download_percent * 100)));
                holder.circle_progress.setValue(model.download_percent * 100);

                if (model.time > 0) {
                    holder.tv_time.setText(model.getVideoTime());
                    holder.tv_time.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_time.setVisibility(View.INVISIBLE);
                }
                if (model.is_download_finished == 1) {
                    holder.view_alpha.setVisibility(View.GONE);
                    holder.circle_progress.setVisibility(View.GONE);
                    holder.tv_progress.setVisibility(View.GONE);
                    if (model.isMergeingAV) {
                        holder.tv_progress.setText("100%");
                    }
                } else {
                    holder.view_alpha.setVisibility(View.VISIBLE);
                    holder.circle_progress.setVisibility(View.VISIBLE);
                    holder.tv_progress.setVisibility(View.VISIBLE);
                    holder.img_redownload.setVisibility(View.INVISIBLE);
                    // Not finished and not downloading means the download is waiting, so the
                    // redownload icon shows and the percentage text is cleared.
                    if (!model.is_downloading) {
                        Log.i(TAG, "waitDownload..." + model.history_id);
                        holder.img_redownload.setVisibility(View.VISIBLE);
                        holder.tv_progress.setText("");
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            VideoHistoryModel model = mArrayDatas.get(position);
            // The placeholder is set first so a recycled row does not keep the previous thumbnail
            // while the new one loads. Videos without a thumb_url take their image from the video
            // URL.
            holder.img_thumb.setImageResource(R.mipmap.image_loading);

            if (!TextUtils.isEmpty(model.thumb_url)) {
                ImageLoadingUtils.loadingImage(holder.img_thumb, model.thumb_url, model.local_file_path);
            } else if (model.isVideo()) {
                ImageLoadingUtils.loadingImageWithVideoUrl(holder.img_thumb, model.video_url);
            }

            ImageLoadingUtils.loadingImage(holder.img_profile, model.user_profile_url, "");
            holder.tv_title.setText(model.getTitle());
            holder.tv_user_name.setText(model.user_name);
            holder.tv_size.setText(model.getMbSizeDesc());
            holder.tv_time.setText(model.getVideoTime());
            holder.tv_progress.setText(String.format("%d%%", (int) (model.download_percent * 100)));
            holder.circle_progress.setValue(model.download_percent * 100);

            String media_type = model.getMediaType();
            holder.img_media_type.setVisibility(View.VISIBLE);
            holder.img_redownload.setVisibility(View.INVISIBLE);

            if (model.time > 0) {
                holder.tv_time.setVisibility(View.VISIBLE);
            } else {
                holder.tv_time.setVisibility(View.INVISIBLE);
            }
            // MP4 and image rows with more than one item show the multiple-media icon, and a
            // single image hides the icon. Multiple-type rows get the multiple-media icon and
            // audio rows the volume icon.
            if (VideoHistoryModel.MEDIA_TYPE_MP4.equals(media_type)) {
                if (model.getMediaCount() > 1) {
                    holder.img_media_type.setImageResource(R.mipmap.multiply_media);
                } else {
                    holder.img_media_type.setImageResource(R.mipmap.video);
                }
            } else if (VideoHistoryModel.MEDIA_TYPE_IMAGE.equals(media_type)) {
                if (model.getMediaCount() > 1) {
                    holder.img_media_type.setImageResource(R.mipmap.multiply_media);
                } else {
                    holder.img_media_type.setVisibility(View.INVISIBLE);
                }

            } else if (VideoHistoryModel.MEDIA_TYPE_MUTIPLY.equals(media_type)) {
                holder.img_media_type.setImageResource(R.mipmap.multiply_media);
            } else if (VideoHistoryModel.MEDIA_TYPE_AUDIO.equals(media_type)) {
                holder.img_media_type.setImageResource(R.mipmap.video_volume_icon);
            }

            if (model.is_download_finished == 1) {
                holder.view_alpha.setVisibility(View.GONE);
                holder.circle_progress.setVisibility(View.GONE);
                holder.tv_progress.setVisibility(View.GONE);
                if (model.isMergeingAV) {
                    holder.tv_progress.setText("100%");
                }
            } else {
                holder.view_alpha.setVisibility(View.VISIBLE);
                holder.circle_progress.setVisibility(View.VISIBLE);
                holder.tv_progress.setVisibility(View.VISIBLE);
                if (!model.is_downloading) {
                    holder.img_redownload.setVisibility(View.VISIBLE);
                    holder.tv_progress.setText("");
                    Log.i(TAG, "waitDownload..." + model.history_id);
                }
            }
            if (mIsFromHome) {
                holder.img_more.setVisibility(View.INVISIBLE);
            } else {
                holder.img_more.setVisibility(View.VISIBLE);
            }
            // The model travels in the view tag, so the click handler reads the row bound at tap
            // time rather than a captured variable.
            holder.img_more.setTag(model);
            holder.img_more.setOnClickListener(v -> {
                        FirebaseUtils.logEvent(mCtx, "LIST_MORE_CLICK");
                        VideoHistoryModel clickedModel = (VideoHistoryModel) v.getTag();
                        (mMenuMore = new PopupMenuMore(mCtx, clickedModel, new PopupMenuMore.IMenuOperatorCallback() {
                            @Override
                            public void onDelete(VideoHistoryModel model) {

                                // Deleting removes the model from the shared list, which is also
                                // the fragment's mArrayDatas, redraws all rows and drops the item
                                // from the UrlFragment.
                                mArrayDatas.remove(model);
                                notifyDataSetChanged();
                                if (mDownloadFragment != null && mDownloadFragment.mUrlFragment != null) {
                                    mDownloadFragment.mUrlFragment.removeLastestItemView(model);
                                }
                            }
                        })).showDialogView(mViewParent);
                    }
            );

            // Images and GIFs hide the time completely, overriding the visibility set earlier in
            // this bind.
            if (VideoHistoryModel.MEDIA_TYPE_IMAGE.equals(model.media_type) || VideoHistoryModel.MEDIA_TYPE_ANIMATED_GIF.equals(model.media_type)) {
                holder.tv_time.setVisibility(View.GONE);
            } else {
                if (model.time > 0) {
                    holder.tv_time.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_time.setVisibility(View.INVISIBLE);
                }
            }

            holder.ll_container.setTag(model);
            holder.ll_container.setOnClickListener(v -> {
                VideoHistoryModel clickedModel = (VideoHistoryModel) v.getTag();
                // A paused row, not finished and not downloading, is resumed through the fragment
                // when tapped; every other row goes to navPlayOrPreview.
                if(clickedModel.is_download_finished == 0 && !clickedModel.is_downloading) {
                    // continue download
                    if(mDownloadFragment != null) {
                        mDownloadFragment.continueDownload(clickedModel);
                    }
                }else{
                    navPlayOrPreview(clickedModel);
                }
            });
        }

        /**
         * Finished rows open the preview screen after logging an event. Single-file rows first
         * check that the local file exists and show an error toast if it does not. Unfinished rows
         * only show a toast.
         */
        private void navPlayOrPreview(VideoHistoryModel model) {

            if (model.is_download_finished == 1) {

                if (model.isMulitiplyMedia()) {
                    FirebaseUtils.logEvent(mCtx, "LIST_VIEW_MULTI");
                } else {
                    if (!FileUtils.isFileExists(model.local_file_path)) {
                        Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "file_not_found"));
                        return;
                    }

                    if (model.isVideo()) {
                        FirebaseUtils.logEvent(mCtx, "LIST_VIEW_VIDEO");
                    } else {
                        FirebaseUtils.logEvent(mCtx, "LIST_VIEW_PHOTO");
                    }
                }

                // VIP users open the preview directly; everyone else goes through the interstitial
                // path.
                if (GlobalSetting.isVip) {
                    MultiplyPreviewActivity.navThis(mCtx, model);
                } else {
                    showFullAdsAndNavPreview(model);
                }

            } else if (model.is_downloading) {
                Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "file_is_downloading"));
            } else {
                Utility.toastMakeError(mCtx, StringUtils.getRsString(mCtx, "file_no_download_finished"));
            }
        }

        private void showFullAdsAndNavPreview(VideoHistoryModel historyModel) {
            // With an interstitial loaded, a progress dialog covers the wait of nDelayShowAdsMil
            // milliseconds, then the preview is opened and the ad is shown. Without one, the
            // preview opens at once.
            if (GoogleAdsUtils.getInstance().isInterstitialAdLoaded()) {
                mProgressAds.showDialog("");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgressAds.closeProgressDlg();
                        FirebaseUtils.logEvent(mCtx, "ADS_FULLSCREEN_DISPLAY_POST");
                        MultiplyPreviewActivity.navThis(mCtx, historyModel);
                        GoogleAdsUtils.getInstance().showAds();
                    }
                }, GlobalSetting.nDelayShowAdsMil);

            } else {
                MultiplyPreviewActivity.navThis(mCtx, historyModel);
            }
        }

        /**
         * Looks up every row view once, when the row is inflated, so binding does not repeat
         * findViewById calls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_container;
            public View view_alpha;
            public CircleProgressView circle_progress;
            public ImageView img_media_type;
            public TextView tv_title;
            public CircleImageView img_profile;
            public TextView tv_user_name;
            public ImageView img_thumb;
            public TextView tv_progress;
            public TextView tv_size;
            public TextView tv_time;
            public ImageView img_more;
            public ImageView img_redownload;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                ll_container = itemView.findViewById(R.id.ll_container);
                view_alpha = itemView.findViewById(R.id.view_alpha);
                circle_progress = itemView.findViewById(R.id.circle_progress);
                img_media_type = itemView.findViewById(R.id.img_media_type);
                tv_title = itemView.findViewById(R.id.tv_title);
                img_profile = itemView.findViewById(R.id.img_profile);
                tv_user_name = itemView.findViewById(R.id.tv_user_name);
                img_thumb = itemView.findViewById(R.id.img_thumb);
                tv_progress = itemView.findViewById(R.id.tv_progress);
                tv_size = itemView.findViewById(R.id.tv_size);
                tv_time = itemView.findViewById(R.id.tv_time);
                img_more = itemView.findViewById(R.id.img_more);
                img_redownload = itemView.findViewById(R.id.img_redownload);
            }
        }
    }
}
