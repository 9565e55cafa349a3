/*
 * Drives a WebView that loads a save-stories web page for the user named in a story url, injects
 * asset scripts into it, and turns the page's clicks and downloads into download requests. loadUrl
 * parses the story url and starts the load, and the WebView clients reveal the view and inject
 * freestory_instasaved.js as loading ends. The page calls back through the "navAction" and
 * "navButton" JavaScript bridges. Downloads start by broadcasting a VideoHistoryModel, and
 * progress broadcasts that match mCurrentVideoHistoryModel are written back into the page through
 * update_progress.js. loadUrl has to run before any page loads, because the progress callback uses
 * the views it stores.
 */
package com.belraria.videodownloader.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.StoriesActivity;
import com.belraria.videodownloader.activity.WebActivity;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class WebviewFreeLoginNew
{
    public final String TAG = WebviewFreeLoginNew.class.getName();

    public WebView webview;
    public Context mCtx;
    public List<VideoHistoryModel> mArrayDatas = new ArrayList<>();

    /**
     * Highest load percentage reported so far. It only grows, so the label never moves backwards:
     * reports of 80 then 60 both show "80%".
     */
    public int nLastProgress = 0;

    /**
     * Filled from the story url path in loadUrl. The user name is copied into every model built
     * here.
     */
    public String mszUserName = "", mszStoryId = "";

    public TextView tv_progress;

    /**
     * The most recent item clicked or downloaded. The progress receiver ignores broadcasts whose
     * video url differs from this one.
     */
    public VideoHistoryModel mCurrentVideoHistoryModel;

    public LinearLayout ll_progress_container;

    /**
     * The WebView is configured at once, so its settings, bridges and clients are in place before
     * loadUrl.
     */
    public WebviewFreeLoginNew(Context ctx, WebView currentWebView)
    {
        super();
        mCtx = ctx;
        webview = currentWebView;
        initData();
    }


    // Decodes the url and, if it carries a "url=" query, returns that embedded url instead
    private String getRealUrl(String url)
    {
        try
        {
            // Decoding comes first, so a percent-encoded outer url is parsed with its real query.
            // If decoding throws, the original string is used as is.
            url = URLDecoder.decode(url, "utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }

        Uri uri = Uri.parse(url);
        String realUrl = Utility.getSafeString(uri.getQuery()).replace("url=", "");
        if (Utility.getSafeString(uri.getQuery()).startsWith("url=") && !Utility.isNullOrEmpty(realUrl))
            url = realUrl;

        return url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initData()
    {
        WebSettings ws = webview.getSettings();
        // JavaScript is required for the injected scripts and both bridges. Compatibility mode
        // lets a secure page load some insecure resources.
        ws.setJavaScriptEnabled(true);
        ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Methods of this object can be called from page script as navAction.*. Bridge calls
        // arrive on a WebView background thread, which is why onItemClicked switches to the UI
        // thread before opening an activity.
        webview.addJavascriptInterface(new Object()
        {
            @JavascriptInterface
            public void onItemClicked(String szThumbUrl, String szDownloadUrl)
            {
                ((Activity) mCtx).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        VideoHistoryModel info=new VideoHistoryModel();
                        // Media type depends only on ".mp4" appearing anywhere in the raw url.
                        // Everything else is treated as an image.
                        if (szDownloadUrl.contains(".mp4"))
                            info.media_type=VideoHistoryModel.MEDIA_TYPE_MP4;
                        else
                            info.media_type=VideoHistoryModel.MEDIA_TYPE_IMAGE;

                        info.thumb_url=getRealUrl(szThumbUrl);

                        info.video_url=getRealUrl(szDownloadUrl);
                        info.user_name = mszUserName;
                        info.origin_url =info.video_url;
                        // Remembered as the current item, then shown on its own as a one-item list
                        // in the stories screen.
                        mCurrentVideoHistoryModel = info;

                        FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_VIEW");
                        ArrayList<VideoHistoryModel> arrayInfos=new ArrayList<>();
                        arrayInfos.add(info);
                        StoriesActivity.navThis(mCtx, arrayInfos,true);

                    }
                });

            }

            // szId is the page element's id. It is stored as stories_item_id so that progress text
            // can be written into that element.
            @JavascriptInterface
            public void startDownload(String szThumb, String szDownloadUrl, String szId)
            {
                VideoHistoryModel info=new VideoHistoryModel();
                if (szDownloadUrl.contains(".mp4"))
                    info.media_type=VideoHistoryModel.MEDIA_TYPE_MP4;
                else
                    info.media_type=VideoHistoryModel.MEDIA_TYPE_IMAGE;

                info.thumb_url=getRealUrl(szThumb);

                info.video_url=getRealUrl(szDownloadUrl);
                info.stories_item_id = szId;
                info.user_name = mszUserName;
                info.origin_url =info.video_url;

                FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_DOWNLOAD");

                mCurrentVideoHistoryModel = info;
                IntentFilter filter = new IntentFilter();

                filter.addAction("ACTION_DOWNLOAD_PROGRESS");
                // The receiver is registered before the start broadcast so that the first progress
                // events are caught. The flag tells unRegisterRecv there is something to remove.
                mCtx.registerReceiver(mBroadcastRecv, filter);
                isRegisterRecv = true;

                Intent intent=new Intent();
                intent.setAction("ACTION_START_DOWNLOAD_INS_M");
                intent.putExtra("videoInfo",info);
                mCtx.sendBroadcast(intent);
                // Shows "0%" on the page element straight away, before any progress broadcast
                // arrives.
                updateDownloadProgress(info.stories_item_id, "0%");
            }
        }, "navAction");

        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void sendButtonId(String szId) {
                // Turns an id like "btn_3" into "3". updateDownloadProgress uses this as its
                // fallback target when a download has no item id.
                szButtonIndex = Utility.getSafeString(szId).replace("btn_", "");
            }
        }, "navButton");

        webview.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {

                Log.i(TAG, "downloadStart:" + url);

                // Calls the outer private startDownload, not the bridge method of the same name.
                startDownload(url, contentLength);

            }
        });

        webview.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView view, int newProgress)
            {
                super.onProgressChanged(view, newProgress);
                if (newProgress > nLastProgress)
                    nLastProgress = newProgress;
                // tv_progress comes from loadUrl, so that method must have run before loading
                // begins.
                tv_progress.setText(String.format("%d%%", nLastProgress));
            }
        });

        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onLoadResource(WebView view, final String url)
            {
                Log.i(TAG, url);

                // Whenever a resource loads at 99% progress or more, the script is injected, so it
                // reaches content that arrives late. It can therefore run several times on one
                // page.
                if (view.getProgress() >= 99)
                {
                    injectJs();
                }

                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, final String url)
            {
                super.onPageFinished(view, url);
                // Waits one second after the page finishes, then injects again and reveals the
                // WebView. The view has been hidden since loadUrl.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        injectJs();
                        ll_progress_container.setVisibility(View.INVISIBLE);
                        FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_LOADED_NEW");
                        FirebaseUtils.logEvent(mCtx, "NEWSTORY_WEBVIEW_LOADED");
                        webview.setVisibility(View.VISIBLE);

                    }
                }, 1000);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                Uri sourceUri = request.getUrl();
                if (sourceUri != null)
                {
                    String szUrl = Utility.getSafeString(sourceUri.toString());
                    // Any url containing "google", in any letter case, opens in WebActivity and is
                    // not loaded here. Every other url loads in this WebView.
                    if (szUrl.toLowerCase().contains("google"))
                    {
                        WebActivity.navThis(mCtx, szUrl, "");
                        return true;
                    }
                }

                return false;
            }

        });
    }

    /**
     * Handles downloads the WebView triggers itself. There is no separate thumbnail, so the
     * download url serves as thumbnail, video and origin url, and contentLength becomes the size.
     */
    private void startDownload(String url, long contentLength)
    {
        FirebaseUtils.logEvent(mCtx, "NEWSTORY_WEBVIEW_DOWNLOAD_START");
        VideoHistoryModel info = new VideoHistoryModel();
        if (url.contains(".mp4"))
            info.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
        else
            info.media_type = VideoHistoryModel.MEDIA_TYPE_IMAGE;

        info.thumb_url = url;

        info.video_url = url;
        info.origin_url = url;
        info.user_name = mszUserName;
        info.size = contentLength;
        info.has_dialog_ads = false;

        FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_DOWNLOAD");

        mCurrentVideoHistoryModel = info;
        IntentFilter filter = new IntentFilter();

        filter.addAction("ACTION_DOWNLOAD_PROGRESS");
        mCtx.registerReceiver(mBroadcastRecv, filter);
        isRegisterRecv = true;

        Intent intent = new Intent();
        intent.setAction("ACTION_START_DOWNLOAD_INS_M");
        intent.putExtra("videoInfo", info);
        mCtx.sendBroadcast(intent);
        // stories_item_id is never set in this method. When it is empty, updateDownloadProgress
        // targets the last button id sent through navButton.
        updateDownloadProgress(info.stories_item_id, "0%");
    }

    public String getUserName()
    {
        return mszUserName;
    }

    /**
     * Reads the whole asset, using available() as its length, and fills the {{download}}
     * placeholder with the localized label. If reading fails, the script stays empty and is
     * evaluated as it is.
     */
    public void injectJs()
    {
        if (Utility.isNullOrEmpty("freestory_instasaved.js"))
            return;
        String script = "";
        try
        {
            InputStream is = mCtx.getAssets().open("js/" + "freestory_instasaved.js");

            int length = is.available();
            byte[] data = new byte[length];
            is.read(data);
            is.close();
            script = new String(data);

            script = script.replace("{{download}}", mCtx.getResources().getString(R.string.download));
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // The script's return value is not used.
        webview.evaluateJavascript("javascript:" + script, new ValueCallback<String>()
        {
            @Override
            public void onReceiveValue(String ret)
            {

            }
        });
    }

    public void loadUrl(String url, LinearLayout llProgress)
    {
        ll_progress_container = llProgress;
        tv_progress = (TextView) llProgress.findViewById(R.id.tv_progress);

        // Adding "www" to the host lets both host forms pass the prefix check. Any other url gets
        // an error toast, and nothing loads.
        url = url.replace("https://instagram.com", "https://www.instagram.com");
        if (!url.startsWith("https://www.instagram.com/stories"))
        {
            Utility.toastMakeError(mCtx, "no stories url");
            return;
        }

        mszUrl = url;

        // Story urls look like /stories/<user>/<story id>
        Uri uri = Uri.parse(url);
        // Example: the path "/stories/someuser/123" splits into ["stories", "someuser", "123"],
        // giving user "someuser" and story id "123". With only "/stories/someuser", the story id
        // keeps its earlier value.
        List<String> path = uri.getPathSegments();
        if (path.size() > 1)
            mszUserName = path.get(1);
        if (path.size() > 2)
        {
            mszStoryId = path.get(2);
        }
        FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_LOADING");

        webview.setVisibility(View.INVISIBLE);

        // Only the user name is passed to the page. The story id is not used to load it.
        webview.loadUrl("https://instasaved.net/en/save-stories/"+mszUserName);
        llProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Receives download progress broadcasts. It is registered only after mCurrentVideoHistoryModel
     * has been set, so the comparison below always has a current item.
     */
    public BroadcastReceiver mBroadcastRecv = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            VideoHistoryModel info;
            if ("ACTION_DOWNLOAD_PROGRESS".equals(intent.getAction()))
            {
                info = (VideoHistoryModel) intent.getSerializableExtra("videoInfo");

                if (!info.video_url.equals(mCurrentVideoHistoryModel.video_url))
                {
                    return;
                }

                // has_download_percent is a fraction: 0.425 becomes "42.5%". A finished download
                // shows the localized download label instead.
                String szValue = String.format("%.1f%%", info.has_download_percent * 100);
                if (info.is_download_finished == 1)
                {
                    FirebaseUtils.logEvent(mCtx, "STORY_WEBVIEW_DOWNLOADOK");
                    FirebaseUtils.logEvent(mCtx, "NEWSTORY_WEBVIEW_DOWNLOADED_DLG");

                    szValue = mCtx.getResources().getString(R.string.download);
                }
                updateDownloadProgress(info.stories_item_id, szValue);
            }
            else if ("ACTION_DOWNLOAD_FAIL".equals(intent.getAction()))
            {
            }
        }
    };

    public boolean isRegisterRecv = false;

    /**
     * Unregistering runs only after at least one registration. Any exception it throws is caught
     * and logged.
     */
    public void unRegisterRecv()
    {
        if (isRegisterRecv)
        {
            try
            {
                mCtx.unregisterReceiver(mBroadcastRecv);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The last story url that loadUrl accepted.
     */
    public String mszUrl = "";

    public String szButtonIndex = "";

    /**
     * Reads update_progress.js on every call, fills {{id}} and {{szProgress}}, and runs it in the
     * page. An empty or null id falls back to szButtonIndex, and any failure is logged.
     */
    public void updateDownloadProgress(String id, String progress)
    {
        if (Utility.isNullOrEmpty(id))
            id = szButtonIndex;

        try
        {
            String script = "";
            InputStream is = mCtx.getAssets().open("js/" + "update_progress.js");

            int length = is.available();
            byte[] data = new byte[length];
            is.read(data);
            is.close();
            script = new String(data);

            // An empty asset means nothing is evaluated.
            if (!Utility.isNullOrEmpty(script))
            {
                script = script.replace("{{id}}", Utility.getSafeString(id));
                script = script.replace("{{szProgress}}", Utility.getSafeString(progress));
                webview.evaluateJavascript("javascript:" + script, new ValueCallback<String>()
                {
                    @Override
                    public void onReceiveValue(String ret)
                    {

                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
