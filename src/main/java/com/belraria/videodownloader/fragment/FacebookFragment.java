/*
 * Shows facebook.com, or a link given earlier through navUrl, in a JavaScript-enabled WebView with
 * a progress bar. After each finished page it reads the site cookie and, when it carries c_user=,
 * stores it globally; a page without that mark leaves the stored cookie as it was. navUrl can be
 * called before or after the tab's view is built. Before, the link waits in mszPendingUrl for
 * initControl; after, it loads at once.
 */
package com.belraria.videodownloader.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragment;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.utils.WebUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The Facebook browser tab: facebook.com in a WebView. A logged-in page's cookie becomes
 * GlobalSetting.COOKIE_FACEBOOK, which the Facebook link check sends.
 */
@ContentView(R.layout.fragment_facebook)
public class FacebookFragment extends BaseFragment {
    public static final String FB_URL = "https://www.facebook.com";
    @ViewInject(R.id.webview)
    public WebView webview;
    @ViewInject(R.id.pb_web_progress)
    public ProgressBar pb_web_progress;
    /** A link asked for before the tab's view exists; initControl loads it. */
    public String mszPendingUrl;

    @Override
    public String getTitle() {
        return MyApplication.getContext().getResources().getString(R.string.facebook);
    }

    @Override
    public View setView(LayoutInflater inflater) {
        // xUtils inflates the @ContentView layout and fills the @ViewInject fields, so webview is
        // set by the time initControl runs.
        return x.view().inject(this, inflater, null);
    }

    @Override
    public void initControl(View rootView) {
        WebUtils.setWebSettings(mCtx, webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The cookie is read for FB_URL rather than for the finished url, so the same site
                // cookie is checked whichever page finished.
                String szCookie = Utility.getSafeString(CookieManager.getInstance().getCookie(FB_URL));
                // Without c_user= nothing is written, so a later logged-out page does not clear
                // GlobalSetting.COOKIE_FACEBOOK.
                if (szCookie.contains("c_user=")) {
                    GlobalSetting.COOKIE_FACEBOOK = szCookie;
                }
                super.onPageFinished(view, url);
            }
        });
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_web_progress.setProgress(newProgress);
                pb_web_progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        // A link queued by navUrl before the view existed is loaded in place of the home page.
        webview.loadUrl(Utility.isNullOrEmpty(mszPendingUrl) ? FB_URL : mszPendingUrl);
    }

    @Override
    public void initData(View rootView) {
    }

    public void navUrl(String szUrl) {
        // webview is null until setView has run, which shows the tab has not been built yet.
        if (webview == null) {
            mszPendingUrl = szUrl;
        } else {
            webview.loadUrl(szUrl);
        }
    }
}
