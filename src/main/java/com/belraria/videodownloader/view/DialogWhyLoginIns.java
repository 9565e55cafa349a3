/*
 * Shows a dialog explaining why an Instagram login is needed, which the user can leave only
 * through its close icon or its login button. Close dismisses the dialog and broadcasts
 * ACTION_FIRST_ENTER_LOGIN_DISMISS. Login dismisses it and starts InsLoginWebActivity on the
 * Instagram login page, expecting a result under Constant.RQ_INS_LOGIN_SUCCESS.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.activity.InsLoginWebActivity;
import com.belraria.videodownloader.downloadutility.Constant;
import com.belraria.videodownloader.thirdpackage.rclayout.RCRelativeLayout;
import com.belraria.videodownloader.utils.FirebaseUtils;

public class DialogWhyLoginIns extends BaseDialogView{
    public DialogWhyLoginIns(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        // Falls back to the application context so inflation has a context when none was given.
        if(mCtx == null) {
            mCtx = MyApplication.getContext();
        }

        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_why_login_ins, null);
    }

    @Override
    public void showDialogView() {
        FirebaseUtils.logEvent(mCtx, "HOME_WHYNEEDLOGINDLG_DISPLAY");
        super.showDialogView();
        if (mDlg == null)
            return;

        // Back presses and outside taps are disabled, so only the two buttons close the dialog.
        mDlg.setCancelable(false);
        mDlg.setCanceledOnTouchOutside(false);
        RCRelativeLayout ll_container = (RCRelativeLayout) mView.findViewById(R.id.ll_container);
        // The cast requires ll_container's parent in the layout to be a LinearLayout; its width
        // becomes 85% of the screen width.
        LinearLayout.LayoutParams linearlayoutParams = (LinearLayout.LayoutParams) ll_container.getLayoutParams();
        int screenWidth = mCtx.getResources().getDisplayMetrics().widthPixels;
        linearlayoutParams.width = (int) (screenWidth * 0.85f);

        ImageView img_close = (ImageView) mView.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDlg().dismiss();
                Intent intent = new Intent();
                intent.setAction("ACTION_FIRST_ENTER_LOGIN_DISMISS");
                // The broadcast carries only the action, with no extras.
                mCtx.sendBroadcast(intent);
            }
        });

        Button btn_login = (Button) mView.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.logEvent(mCtx, "HOME_WHYNEEDLOGINDLG_LOGIN");
                dismiss();
                Intent intent = new Intent(mCtx, InsLoginWebActivity.class);
                // mCtx must be an Activity here, because the login result comes back through that
                // Activity's onActivityResult.
                intent.putExtra("url", "https://www.instagram.com/accounts/login/");
                ((Activity) mCtx).startActivityForResult(intent, Constant.RQ_INS_LOGIN_SUCCESS);
            }
        });
    }
}
