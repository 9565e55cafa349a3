/*
 * Builds the media list for a pasted link and delivers it on the main thread. fetchVideo wraps the
 * caller's callback so that both the result and the error are posted through the main-looper
 * Handler. It then sends links containing "instagram.com" to InstagramFetch with the stored
 * Context, and every other link to fetchFacebook on a new thread. The singleton keeps a single
 * mCtx, which the latest sharedInstance call replaces. fetchFacebook makes one blocking OkHttp
 * GET, scans the HTML once per FB_SOURCES row, and reports either the models it found or an error
 * code.
 */
package com.belraria.videodownloader.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belraria.videodownloader.downloadutility.Constant;
import com.belraria.videodownloader.downloadutility.IOnFetchCompleted;
import com.belraria.videodownloader.downloadutility.InstagramFetch;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Resolves a link into its media: Instagram links through InstagramFetch, Facebook video pages
 * here. Every answer arrives on the main thread.
 */
public class FetchVideoUtils {
    private static FetchVideoUtils _this;
    /**
     * Each row is a quality label and then a set of alternative JSON key names that is spliced
     * into the regex. The HD row comes first, so an HD model comes before an SD model in the list.
     */
    private static final String[][] FB_SOURCES = {{"HD", "hd_src|playable_url_quality_hd"}, {"SD", "sd_src|playable_url"}};

    private Context mCtx;
    /**
     * Posting through this Handler lets callback code touch views directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mClient = new OkHttpClient();

    public interface IDownloadFinisheCallback {
        void onDownloadFinished(List<VideoHistoryModel> list);

        /** A code of downloadutility.Constant (ERROR_CODE_*). */
        void onDownloadFailed(int code);
    }

    /**
     * The Context is replaced on every call (InstagramFetch shows its login tip on an Activity).
     */
    public static FetchVideoUtils sharedInstance(Context ctx) {
        if (_this == null) {
            _this = new FetchVideoUtils();
        }
        // fetchVideo reads mCtx when it is called, so each Instagram fetch uses the Context from
        // the latest sharedInstance call.
        _this.mCtx = ctx;
        return _this;
    }

    public void fetchVideo(String url, int nRetry, IDownloadFinisheCallback callback) {
        IOnFetchCompleted onMain = new IOnFetchCompleted() {
            @Override
            public void onFetchCompleted(ArrayList<VideoHistoryModel> list) {
                mHandler.post(() -> callback.onDownloadFinished(list));
            }

            @Override
            public void onError(int code) {
                mHandler.post(() -> callback.onDownloadFailed(code));
            }
        };
        if (Utility.isInsUrl(url)) {
            InstagramFetch.getData(mCtx, url, nRetry, onMain);
        } else {
            // execute() blocks, so the request runs off the caller's thread, with one thread per
            // call.
            new Thread(() -> fetchFacebook(url, onMain)).start();
        }
    }

    /**
     * One model per video source the page holds (HD, then SD); 407 when the page asks to log in.
     * The page read is the one the link names, without the "embed/" that UrlFragment inserts.
     */
    private void fetchFacebook(String url, IOnFetchCompleted onFetchCompleted) {
        String html, pageUrl;
        Request.Builder request = new Request.Builder().url(url.replace("embed/", "")).header("User-Agent",
                "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/103.0.0.0 Safari/537.36");
        // An empty value in GlobalSetting means there is no cookie, so the header is sent only
        // when one is stored.
        if (!Utility.isNullOrEmpty(GlobalSetting.COOKIE_FACEBOOK)) {
            request.header("Cookie", GlobalSetting.COOKIE_FACEBOOK);
        }
        // The response is closed by try-with-resources. Any exception while calling or reading the
        // body ends the fetch with ERROR_CODE_NETWORK.
        try (Response response = mClient.newCall(request.build()).execute()) {
            html = response.body().string();
            // This is the URL of the final request after redirects, so a redirect to a login page
            // shows up here.
            pageUrl = response.request().url().toString();
        } catch (Exception e) {
            onFetchCompleted.onError(Constant.ERROR_CODE_NETWORK);
            return;
        }
        ArrayList<VideoHistoryModel> list = new ArrayList<>();
        for (String[] source : FB_SOURCES) {
            // The key may be quoted or bare, with spaces around the colon. Only the first match is
            // used. For example, "playable_url":"https:\/\/a\/v.mp4" captures https:\/\/a\/v.mp4
            // for SD. The key "playable_url_quality_hd" does not satisfy the SD alternative,
            // because "_" follows where a quote or colon must come.
            Matcher m = Pattern.compile("\"?(?:" + source[1] + ")\"?\\s*:\\s*\"((?:\\\\.|[^\"\\\\])+)\"").matcher(html);
            if (m.find()) {
                VideoHistoryModel model = new VideoHistoryModel();
                try {
                    model.video_url = new JSONObject("{\"u\":\"" + m.group(1) + "\"}").getString("u");
                } catch (Exception e) {
                    continue;
                }
                model.video_quality = source[0];
                model.media_type = VideoHistoryModel.MEDIA_TYPE_MP4;
                model.video_source = "facebook";
                model.origin_url = url;
                list.add(model);
            }
        }
        // Any source that is found wins, even on a login page. Without a source, a login URL or
        // login form gives the private-account code, and anything else gives a resolve failure.
        if (list.size() > 0) {
            onFetchCompleted.onFetchCompleted(list);
        } else if (pageUrl.contains("/login") || html.contains("login_form")) {
            onFetchCompleted.onError(Constant.ERROR_CODE_FB_PRIVATE_ACCOUNT);
        } else {
            onFetchCompleted.onError(Constant.ERROR_CODE_RESOLVE_FAIL);
        }
    }
}
