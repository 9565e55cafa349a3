package com.belraria.videodownloader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.downloadutility.Constant;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.view.DialogLoginIns;
import com.belraria.videodownloader.vo.VideoHistoryModel;

/**
 * Instagram's login page as a screen, started for a result. Its page callbacks are DialogLoginIns's:
 * once the cookie holds "sessionid=", it is saved and the screen returns RESULT_OK with "cookie"
 * and, when it was given one, "videoHistory".
 */
public class InsLoginWebActivity extends WebActivity {
    public DialogLoginIns mLogin;

    /** An empty url opens the login page; the result comes back with request code 256. */
    public static void navThis(Context ctx, String url) {
        Intent intent = new Intent(ctx, InsLoginWebActivity.class);
        intent.putExtra("url", url);
        ((Activity) ctx).startActivityForResult(intent, Constant.RQ_INS_LOGIN_SUCCESS);
    }

    public static void navThis(Context ctx, VideoHistoryModel model, int requestCode) {
        Intent intent = new Intent(ctx, InsLoginWebActivity.class);
        intent.putExtra("videoHistory", model);
        ((Activity) ctx).startActivityForResult(intent, requestCode);
    }

    @Override
    public void initControl() {
        super.initControl();
        setStatusTitle(getString(R.string.login));
        mLogin = new DialogLoginIns(this);
        mLogin.webview = webview;
        mLogin.pb_progress = pb_progress;
        mLogin.mVideoHistory = (VideoHistoryModel) mIntent.getSerializableExtra("videoHistory");
        mLogin.mOnLoginSuccessCallback = intent -> {
            setResult(RESULT_OK, intent);
            finish();
        };
        webview.setWebViewClient(mLogin.mWebViewClient);
        webview.setWebChromeClient(mLogin.mWebChromeClient);
        // As in DialogLoginIns, an earlier session is not taken for a new login.
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Override
    public void initData() {
        String url = mIntent.getStringExtra("url");
        webview.loadUrl(Utility.isNullOrEmpty(url) ? mLogin.URL_INS_LOGIN : url);
    }
}
