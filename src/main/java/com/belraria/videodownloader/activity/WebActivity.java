/*
 * Loads the url extra into a WebView with JavaScript on and shows load progress in a bar. The
 * title comes from the extra, or from each page when the extra is blank. navPrivacy is navThis
 * with a fixed policy page and a title string looked up by resource name. Subclasses use webview
 * and pb_progress after onBaseCreate and may replace the clients set in initControl, as the login
 * screen does.
 */
package com.belraria.videodownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.base.BaseFragmentActivity;
import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.utils.WebUtils;

/**
 * A web page in a WebView under the common title bar. A blank title shows the page's own title.
 * The back key goes back in the page history first.
 */
public class WebActivity extends BaseFragmentActivity {
    public static final String URL_PRIVACY = "https://policy.example/Video+downloader+Privacy+Policy.html";

    public WebView webview;
    public ProgressBar pb_progress;

    public static void navThis(Context ctx, String url, String title) {
        Intent intent = new Intent(ctx, WebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    public static void navPrivacy(Context ctx) {
        navThis(ctx, URL_PRIVACY, StringUtils.getRsString(ctx, "menu_privacy_policy"));
    }

    @Override
    public void onBaseCreate() {
        setContentView(R.layout.activity_web);
        webview = findViewById(R.id.webview);
        pb_progress = findViewById(R.id.pb_progress);
    }

    @Override
    public void initControl() {
        // The chrome client below captures szTitle. When it is empty, every page title received
        // replaces the bar title.
        String szTitle = Utility.getSafeString(mIntent.getStringExtra("title"));
        setStatusTitle(szTitle);
        WebUtils.setWebSettings(mCtx, webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient, links load inside this WebView instead of being handed to
        // another app.
        webview.setWebViewClient(new WebViewClient());
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_progress.setProgress(newProgress);
                // INVISIBLE rather than GONE keeps the bar's space, so the page does not shift
                // when loading reaches 100.
                pb_progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (szTitle.isEmpty()) {
                    setStatusTitle(title);
                }
            }
        });
    }

    @Override
    public void initData() {
        webview.loadUrl(Utility.getSafeString(mIntent.getStringExtra("url")));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first. Only when no history is left does the key
        // fall through and close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
