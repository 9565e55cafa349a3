/*
 * Runs an in-app Instagram WebView and turns actions on its pages into downloads. At start it
 * loads either the login page or the home page, depending on whether GlobalSetting.COOKIE_INS
 * holds a cookie. After each resource load and page finish it runs a bundled asset script, and
 * that script can hand a URL back through the "callback" JavaScript bridge. Page callbacks also
 * store the site cookie once it carries a session id, and they remember story URLs in
 * mszStoriesUrl to drive a delayed download button. Every download path ends in startDownloading,
 * which passes the URL to the host activity's UrlFragment.
 */
package com.belraria.videodownloader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.downloadutility.Constant;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.utils.WebUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.io.IOException;
import java.io.InputStream;

@ContentView(R.layout.fragment_ins)
public class InsFragment extends BaseFragment {
    public String TAG = InsFragment.class.getName();
    /**
     * Loaded when no cookie is held; INS_URL doubles as the host whose cookies are read in
     * onPageFinished.
     */
    public static final String INS_LOGIN_URL = "https://www.instagram.com/accounts/login/";
    public static final String INS_URL = "https://www.instagram.com";
    @ViewInject(R.id.img_download)
    public ImageView img_download;
    @ViewInject(R.id.webview)
    public WebView webview;
    @ViewInject(R.id.pb_web_progress)
    public ProgressBar pb_web_progress;
    @ViewInject(R.id.ll_container)
    public LinearLayout ll_container;
    @ViewInject(R.id.ll_bottom_container)
    public LinearLayout ll_bottom_container;
    @ViewInject(R.id.btn_login)
    public Button btn_login;
    @ViewInject(R.id.ll_web_container)
    public LinearLayout ll_web_container;
    @ViewInject(R.id.refresh_layout)
    public SwipeRefreshLayout refresh_layout;

    /**
     * Reads the whole asset into one buffer sized by available(), decodes it with the platform
     * default charset and evaluates it in the current page. It is called on every resource load
     * and every page finish, so the script runs many times per page. An IOException only prints a
     * stack trace, and the page goes on without the script.
     */
    private void injectInsJs() {
        try {
            InputStream inputStream = mCtx.getAssets().open("js/insweb.js");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String js = new String(buffer);
            // The empty callback discards whatever value the script evaluates to.
            webview.evaluateJavascript("javascript:" + js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public WebViewClient mWebviewClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            injectInsJs();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            injectInsJs();
            // Only a cookie string containing "sessionid=" replaces the in-memory cookie and is
            // persisted through SpUtils; otherwise the previously stored cookie is left as it was.
            String szCookie = CookieManager.getInstance().getCookie(INS_URL);
            String strCookie = Utility.getSafeString(szCookie);
            Log.i("Cookies", strCookie);
            if (strCookie.contains("sessionid=")) {
                GlobalSetting.COOKIE_INS = strCookie;
                SpUtils.saveInsCookie(mCtx, strCookie);
            }
            String strCurUrl = Utility.getSafeString(url);
            // A stories URL is remembered at once for the download button, while any other URL
            // hides the button immediately.
            if (strCurUrl.startsWith("https://www.instagram.com/stories")) {
                mszStoriesUrl = url;
                // The reveal is deferred 1200 ms on a Handler bound to the calling thread, so a
                // quick navigation away is caught by the check inside the task.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Only while the story page is still the one shown.
                        if (Utility.getSafeString(webview.getUrl()).startsWith("https://www.instagram.com/stories")) {
                            img_download.setVisibility(View.VISIBLE);
                        }
                    }
                }, 1200);
                Log.i(TAG, "stories url:" + mszStoriesUrl);
            } else {
                img_download.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        // Both overloads only log the navigation and keep the default decision; the String
        // overload is the one older WebView versions invoke.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String szCurUrl = request.getUrl().toString();
            Log.i(TAG, szCurUrl);
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    /**
     * Mirrors load progress into the bar; from 99 upward it runs the same story check as
     * onPageFinished, so the button can appear before the finish callback fires.
     */
    public WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pb_web_progress.setProgress(newProgress);
            if (newProgress >= 99) {
                showStoriesDownload(view.getUrl());
            }
            super.onProgressChanged(view, newProgress);
        }
    };

    /**
     * Same story logic as onPageFinished, except that the delayed task here shows the button after
     * 1200 ms without re-reading the current URL.
     */
    private void showStoriesDownload(final String szUrl) {
        String strCurUrl = Utility.getSafeString(szUrl);
        if (strCurUrl.startsWith("https://www.instagram.com/stories")) {
            mszStoriesUrl = szUrl;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    img_download.setVisibility(View.VISIBLE);
                }
            }, 1200);
            Log.i(TAG, "stories url:" + mszStoriesUrl);
        } else {
            img_download.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitle() {
        return MyApplication.getContext().getResources().getString(R.string.instagram);
    }

    @Override
    public View setView(LayoutInflater inflater) {
        // Inflates the @ContentView layout with no parent container and fills the @ViewInject
        // fields as a side effect.
        return x.view().inject(this, inflater, null);
    }

    @Override
    public void initData(View rootView) {
    }

    /**
     * Chooses the start URL from the cookie state, wires pull-to-refresh, configures and loads the
     * WebView, registers the JavaScript bridge and sets up the two buttons.
     */
    @Override
    public void initControl(View rootView) {
        if (ll_bottom_container != null) {
            ll_bottom_container.setVisibility(View.GONE);
        }
        String szLoadUrl = INS_LOGIN_URL;
        // Any non-empty cookie counts as logged in: the ll_container login overlay is hidden and
        // the home page is loaded instead of the login page.
        if (!Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
            if (ll_container != null) {
                ll_container.setVisibility(View.GONE);
            }
            szLoadUrl = INS_URL;
        }

        if (refresh_layout != null) {
            refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    webview.reload();
                    // The spinner is cleared right after the reload starts, not when the page
                    // finishes.
                    refresh_layout.setRefreshing(false);
                }
            });
        }
        if (webview != null) {
            // WebUtils applies the shared settings first; the explicit lines after it then force
            // JavaScript on and file access off, overriding whatever it set for those.
            WebUtils.setWebSettings(mCtx, webview);
            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            webSettings.setAllowFileAccess(false);
            webSettings.setAllowFileAccessFromFileURLs(false);

            webview.setWebViewClient(mWebviewClient);
            webview.setWebChromeClient(mChromeClient);
            webview.loadUrl(szLoadUrl);
            // Exposes onClicked to page JavaScript as the "callback" object. Bridge methods run on
            // a WebView background thread, which is why startDownloading posts its toast through
            // runOnUiThread.
            webview.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void onClicked(final String szUrl) {
                    FirebaseUtils.logEvent(mCtx, "BROWSE_DOWNLOAD_START");
                    startDownloading(szUrl);
                }
            }, "callback");
        }

        // The login button only dismisses the overlay with an animation; the WebView behind it has
        // already loaded the login page.
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FirebaseUtils.logEvent(mCtx, "BROWSE_TAB_LOGINS");
                ll_container.setAnimation(AnimationUtils.loadAnimation(mCtx, R.anim.unzoom_out));
                ll_container.setVisibility(View.GONE);
            }
        });

        // Downloads the last stories URL recorded by the page callbacks; mszStoriesUrl stays null
        // until a stories page has been seen.
        img_download.setOnClickListener(view -> {
            FirebaseUtils.logEvent(mCtx, "BROWSE_STORYDOWNLOAD_START");
            startDownloading(mszStoriesUrl);
        });
    }

    /**
     * Flags the download as browse-originated and casts mCtx to MainActivity, so the fragment must
     * be hosted there. Only when that activity returns a UrlFragment does it toast and pass the
     * URL to checkUrl with false and 2; otherwise only isBrowseDownload is set.
     */
    private void startDownloading(String szDownloadUrl) {
        GlobalSetting.isBrowseDownload = true;
        MainActivity mainActivity = (MainActivity) mCtx;
        UrlFragment urlFragment = mainActivity.getUrlFragment();
        if (urlFragment != null) {
            GlobalSetting.isStartDownloadShowToast = true;
            ((Activity) mCtx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utility.toastMake(mCtx, StringUtils.getRsString(mCtx, "start_downloading"), Toast.LENGTH_SHORT, Gravity.BOTTOM);
                }
            });
            urlFragment.checkUrl(szDownloadUrl, false, 2);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webview != null) {
            webview.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webview != null) {
            webview.onResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login result, the overlay is hidden and the home page loaded, but
        // both happen only when ll_container was bound.
        if (resultCode == Activity.RESULT_OK && requestCode == Constant.RQ_INS_LOGIN_SUCCESS) {
            if (ll_container != null) {
                ll_container.setVisibility(View.GONE);
                webview.loadUrl(INS_URL);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webview != null) {
            // After destroy the WebView must not be used; later calls to goBack, canGoBack or
            // navUrl only check it for null.
            webview.destroy();
        }
    }

    public void goBack() {
        if (webview != null) {
            webview.goBack();
        }
    }

    public boolean canGoBack() {
        // Reports false when the WebView was never bound, so callers fall back to their own back
        // handling.
        boolean bResult = false;
        if (webview != null) {
            bResult = webview.canGoBack();
        }
        return bResult;
    }

    public void navUrl(String szUrl) {
        if (webview != null) {
            webview.loadUrl(szUrl);
        }
    }



    /**
     * Re-evaluates login state as initControl does: with no cookie it shows the overlay and loads
     * the login page, otherwise it hides the overlay and loads the home page. It returns early if
     * the views are not bound.
     */
    public void refreshPage() {
        if (ll_container == null) {
            return;
        }
        String szUrl = INS_LOGIN_URL;
        if (Utility.isNullOrEmpty(GlobalSetting.COOKIE_INS)) {
            ll_container.setVisibility(View.VISIBLE);
            szUrl = INS_LOGIN_URL;
        } else {
            ll_container.setVisibility(View.GONE);
            szUrl = INS_URL;
        }
        if (webview != null) {
            webview.loadUrl(szUrl);
        }
    }
    /**
     * Written by onPageFinished and showStoriesDownload, read by the download button's click
     * handler.
     */
    public String mszStoriesUrl;
}
