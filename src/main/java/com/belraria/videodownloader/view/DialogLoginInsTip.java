/*
 * Shows a popup that asks the user to log in, logging analytics events when it appears and when it
 * is tapped. The login button sets isLoginClicked, closes the popup and opens the login dialog
 * through ViewUtils. On every dismissal the listener restores the window's background alpha and
 * broadcasts that the prompt was shown; a second broadcast goes out only when the popup closed
 * without a login tap. Showing the popup also marks it as shown in preferences.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.SpUtils;

import java.util.Locale;

public class DialogLoginInsTip extends BasePopupView {
    /**
     * Read by the dismiss listener. It must be set before dismiss() in the login handler, or the
     * "dismissed without login" broadcast would also fire.
     */
    public boolean isLoginClicked = false;
    public DialogLoginInsTip(Context ctx) {
        super(ctx);
    }

    public Context getContext(){
        return mCtx;
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_view_loginins_tip_1, null);
    }

    @Override
    public void showDialogView(View anchorView) {
        FirebaseUtils.logEvent(mCtx,"HOME_NEEDLOGINDLG_DISPLAY");
        // Shown with a transparent background colour string and the base class's boolean option
        // off.
        super.showDialogView(anchorView,"#00000000",false);
        if(mView==null){
            return;
        }

        getDlg().setOutsideTouchable(false);
        getDlg().setTouchable(false);

        ImageView img_close = mView.findViewById(R.id.img_close);
        img_close.setOnClickListener(view->{
            dismiss();
        });

        TextView tv_why_need = mView.findViewById(R.id.tv_why_need);
        if(tv_why_need!=null){
            tv_why_need.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            tv_why_need.setOnClickListener(view->{
                FirebaseUtils.logEvent(mCtx,"NEWHOME_NEEDLOGDLG_WHY_TAP");
                // A new explanation dialog is created on each tap.
                DialogWhyLoginIns dialogWhyLoginIns = new DialogWhyLoginIns(mCtx);
                dialogWhyLoginIns.showDialogView();
            });
        }
        TextView tv_login = mView.findViewById(R.id.tv_login);
        tv_login.setOnClickListener(view -> {
            isLoginClicked = true;
            FirebaseUtils.logEvent(mCtx,"HOME_NEEDLOGINDLG_LOGIN");
            dismiss();
            // The context must be an Activity, because its decor view is used as the anchor; false
            // is passed as the get-user-info flag.
            ViewUtils.showPopupInsLogin(mCtx, ((Activity)mCtx).getWindow().getDecorView(),false,new DialogLoginIns.IOnLoginSuccessCallback() {
                @Override
                public void onLoginSuccess(Intent intent) {
                    // DialogLoginIns hands the result to MainActivity itself.
                }
            });
        });

        ImageView img_ins = mView.findViewById(R.id.img_ins);
        String curLanguage = Locale.getDefault().getLanguage();
        if((curLanguage.contains("zh")||(curLanguage.contains("en")))){//英文或中文，隐藏
            if(img_ins!=null) img_ins.setVisibility(View.GONE);
        }

        getDlg().setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Background dimming is undone in the dismiss listener, so the close button, the
                // login button and any other dismissal all restore full opacity.
                setBackgroundAlpha((Activity) mCtx, 1.0f);
                //隐藏弹窗时，发送通知
                Intent intent = new Intent();
                intent.setAction("ACTION_INS_LOGIN_DLG_HAS_SHOWED");
                mCtx.sendBroadcast(intent);

                if(!isLoginClicked) {
                    Intent intent_click = new Intent();
                    intent_click.setAction("ACTION_FIRST_ENTER_LOGIN_DISMISS");
                    mCtx.sendBroadcast(intent_click);
                }
            }
        });
        // Recorded as shown even if the user closes the popup straight away.
        SpUtils.setNeedLoginDlgHasShowed();
    }
}
