/*
 * Shows a full-screen dialog that loads the given URL through WebviewFreeLoginNew and offers a
 * button that opens InsLoginWebActivity. The login section is hidden when a cookie is already
 * saved. The dismiss listener unregisters the helper's receiver, which relies on showDialogView
 * having created the helper before any dismissal.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.InsLoginWebActivity;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;

//免费状态下的登录页
public class DialogLoginWithFreeStory extends BaseDialogView {
    public WebviewFreeLoginNew mWebviewFree = null;

    public DialogLoginWithFreeStory(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_login_with_free_story, null);
    }

    public void showDialogView(String szUrl) {
        FirebaseUtils.logEvent(mCtx,"POST_NEWLOGINDLG_DISPLAY");
        super.showDialogView();
        if (mView == null) {
            return;
        }

        // Only the close and login buttons dismiss the dialog; outside taps don't.
        mDlg.setCanceledOnTouchOutside(false);

        LinearLayout ll_login_ins_container = mView.findViewById(R.id.ll_login_ins_container);
        // Any non-empty saved cookie counts as logged in and hides the login section.
        if(!Utility.isNullOrEmpty(SpUtils.getInsCookie(mCtx))){
            ll_login_ins_container.setVisibility(View.GONE);
        }
        LinearLayout ll_progress_container = mView.findViewById(R.id.ll_progress_container);

        WebView webView = (WebView) mView.findViewById(R.id.webview);
        // Each call creates a new helper and replaces the previous one in mWebviewFree.
        mWebviewFree = new WebviewFreeLoginNew(mCtx, webView);
        mWebviewFree.loadUrl(szUrl, ll_progress_container);

        LinearLayout ll_container = mView.findViewById(R.id.ll_container);
        // The container is set to the full display size in pixels, both height and width.
        int maxHeight = mCtx.getResources().getDisplayMetrics().heightPixels;
        int maxWidth = (mCtx.getResources().getDisplayMetrics().widthPixels);
        ll_container.getLayoutParams().height = maxHeight;
        ll_container.getLayoutParams().width = maxWidth;


        Button btn_login = mView.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(v -> {

            FirebaseUtils.logEvent(mCtx,"POST_NEWLOGINDLG_LOGIN");
            // Dismissing first runs the dismiss listener, which unregisters the helper's receiver
            // before the activity is opened with an empty string argument.
            dismiss();

            InsLoginWebActivity.navThis(mCtx, "");

        });

        TextView tv_user_name = mView.findViewById(R.id.tv_user_name);
        // The user name is read once, right after loading starts; this dialog doesn't refresh it
        // later.
        tv_user_name.setText(mWebviewFree.getUserName());

        ImageView img_close = mView.findViewById(R.id.img_close);
        img_close.setOnClickListener(v -> {
            dismiss();
        });


        mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                mWebviewFree.unRegisterRecv();
            }
        });

    }
}
