/*
 * Shows the login web page inside a dialog and waits until the cookie jar holds a session cookie.
 * Once it does, it stores the cookie and hands it to the caller and the hosting activity.
 * showDialogView sets up the WebView, wipes all cookies and loads the page. mWebViewClient checks
 * the cookies after each page load, while shouldOverrideUrlLoading reads the typed username so the
 * success path can treat one configured account specially. isFinished limits the success branch to
 * one run per dialog, and an empty cookie after a load triggers a background report of build
 * information.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.downloadutility.Constant;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.GlobalSetting;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.viewmodel.DataViewModel;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

public class DialogLoginIns extends BaseDialogView {
    public WebView webview;
    public ProgressBar pb_progress;
    public final String URL_INS_LOGIN = "https://www.instagram.com/accounts/login/";

    /**
     * Optional record added to the result intent under "videoHistory"; it is attached only if it
     * is set before the session cookie appears.
     */
    public VideoHistoryModel mVideoHistory;
    /**
     * Becomes true the first time a session cookie is seen, so later page loads that carry the
     * same cookie don't notify, log or dismiss again.
     */
    public boolean isFinished = false;
    public boolean mIsGetUserInfo = false;
    /**
     * Last username read from the login form, with its double quotes stripped. It starts empty, so
     * the test-account checks fail until a value has been read.
     */
    public String mszUserName = "";
    public final String TEST_ACCOUNT = "tester@mail.example";
    public IOnLoginSuccessCallback mOnLoginSuccessCallback;

    public DialogLoginIns(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_login_ins, null);
    }

    /**
     * The flag and callback are stored before the base dialog is shown, and setup stops if the
     * base class produced no view.
     */
    public void showDialogView(View anchorView, boolean bGetUserInfo, IOnLoginSuccessCallback callback) {
        mIsGetUserInfo = bGetUserInfo;
        mOnLoginSuccessCallback = callback;
        super.showDialogView();

        if (mView == null) {
            return;
        }
        setMaxSize();

        ImageView img_close = mView.findViewById(R.id.img_close);
        img_close.setOnClickListener(view -> dismiss());
        pb_progress = mView.findViewById(R.id.pb_progress);

        webview = mView.findViewById(R.id.webview);
        String url = URL_INS_LOGIN.replace("https://", "");
        EditText et_url = mView.findViewById(R.id.et_url);
        et_url.setText(url);
        //step1:打开js
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        //step2:给WebView设置Client
        webview.setWebViewClient(mWebViewClient);
        webview.setWebChromeClient(mWebChromeClient);
        // Every stored cookie is removed before the page loads, so a session cookie from an
        // earlier login can't satisfy the check in onPageFinished before the user signs in; the
        // removal result is ignored.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {

            }
        });
        //step3:给WebView设置加载的url
        webview.loadUrl(URL_INS_LOGIN);
    }

    public WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            CookieManager cookieManager = CookieManager.getInstance();
            // The cookie header for the login URL; the "sessionid=" substring is what marks a
            // completed login.
            String cookieStr = Utility.getSafeString(cookieManager.getCookie(URL_INS_LOGIN));
            if (cookieStr.contains("sessionid=")) {
                if (!isFinished) {
                    // The result intent carries the raw cookie string under "cookie".
                    Intent intent = new Intent();
                    intent.putExtra("cookie", cookieStr);
                    if (mVideoHistory != null) {
                        intent.putExtra("videoHistory", mVideoHistory);
                    }
                    // The cookie is saved globally and in preferences before any callback runs, so
                    // receivers of the intent can already read it from either place.
                    GlobalSetting.COOKIE_INS = cookieStr;
                    SpUtils.saveInsCookie(mCtx, cookieStr);
                    if (mOnLoginSuccessCallback != null) {
                        mOnLoginSuccessCallback.onLoginSuccess(intent);
                    }

                    // For the test account, the activity's URL field is cleared before the result
                    // is delivered.
                    if (TEST_ACCOUNT.equals(Utility.getSafeString(mszUserName))) {
                        if (mCtx instanceof MainActivity) {
                            ((MainActivity) mCtx).clearUrlText();
                        }
                    }
                    // Delivers the same intent with request code 256, so callbacks don't forward
                    // it to MainActivity again.
                    if (mCtx instanceof MainActivity) {
                        ((MainActivity) mCtx).onActivityResult(Constant.RQ_INS_LOGIN_SUCCESS, MainActivity.RESULT_OK, intent);
                    }

                    // Logs which kind of account signed in. For the test account it also copies a
                    // fixed share link to the clipboard and starts the activity's test flow.
                    if (TEST_ACCOUNT.equals(Utility.getSafeString(mszUserName))) {
                        FirebaseUtils.logEvent(mCtx, "GP_BINDOK_TESTACCOUNT");
                        String szShareUrl = "https://www.instagram.com/tv/Ca4TPCOFwRk/?utm_medium=copy_link";
                        Utility.copyText(szShareUrl);
                        if (mCtx instanceof MainActivity) {
                            ((MainActivity) mCtx).onTestLoginSuccess();
                        }
                    } else {
                        FirebaseUtils.logEvent(mCtx, "GP_BINDOK_NORMAL");
                    }
                    dismiss();
                }
                // Stays true after the dialog is dismissed, so only the first load that carries a
                // session cookie takes the branch above.
                isFinished = true;
            }

            // Runs on every load with an empty cookie string, but uploadCookieNull stops after one
            // report has succeeded.
            if (Utility.isNullOrEmpty(cookieStr)) {
                uploadCookieNull();
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Log.i("WebView1", url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returns the value of the first element named "username". evaluateJavascript passes
            // it back as a JSON string, which is why the quotes are stripped. The read is
            // asynchronous, so mszUserName can lag behind the navigation that started it.
            String js = "(function() {return document.getElementsByName(\"username\")[0].value})();";
            webview.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if (!Utility.isNullOrEmpty(s)) {
                        mszUserName = s.replace("\"", "");
                        Log.i("Cookies_UserName_s", s);
                    }
                }
            });

            return super.shouldOverrideUrlLoading(view, url);
        }
    };
    public WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Once hidden at 100 percent, the bar is not made visible again by this client.
            pb_progress.setProgress(newProgress);
            if (newProgress == 100) {
                pb_progress.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Returns at once if the stored flag shows that a report already succeeded. Otherwise it sends
     * build information on a new thread and sets the flag only when failedCookie returns true, so
     * a failed upload is retried on the next load with an empty cookie.
     */
    private void uploadCookieNull() {
        boolean isCookieFailedUpload = DbViewModel.sharedInstance().getBooleanParamValue(DbViewModel.PN_IS_COOKIE_FAILED_UPLOAD);
        if (isCookieFailedUpload) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DataViewModel.sharedInstance().failedCookie(Utility.getAllBuildInformation())) {
                    DbViewModel.sharedInstance().updateSystemParam(DbViewModel.PN_IS_COOKIE_FAILED_UPLOAD, DbViewModel.PV_YES);
                }
            }
        }).start();

    }

    /**
     * Gets the result intent when a session cookie first appears; it is called before
     * MainActivity's onActivityResult and before the dialog closes.
     */
    public static interface IOnLoginSuccessCallback {
        void onLoginSuccess(Intent intent);
    }

}
