/*
 * Shows a dialog announcing a feature and records that it was displayed, both in analytics and in
 * preferences. The dialog can't be cancelled and is sized to the screen width minus 18 dp on each
 * side. Close only dismisses; OK dismisses and calls navInsFragment on the context, which must
 * therefore be a MainActivity.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.FirebaseUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.utils.Utility;

public class DialogNewFunc extends BaseDialogView {
    public DialogNewFunc(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_new_func, null);
    }

    @Override
    public void showDialogView() {
        super.showDialogView();

        FirebaseUtils.logEvent(mCtx,"BROWSE_DLG_DISPLAY");
        // The flag is saved as soon as the dialog appears, whichever button the user later taps.
        SpUtils.saveInsNewFuncShowed();

        // The back button can't close it, so only the two buttons dismiss it.
        getDlg().setCancelable(false);
        getDlg().getWindow().setWindowAnimations(R.style.style_win_animation);//把动画效果加入给window

        LinearLayout ll_container = mView.findViewById(R.id.ll_container);
        int maxWidth = mCtx.getResources().getDisplayMetrics().widthPixels;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)ll_container.getLayoutParams();
        // For example, on a screen 1080 pixels wide where dip2px returns 54 for 18 dp, the width
        // becomes 1080 − 108 = 972 pixels.
        layoutParams.width = maxWidth-2*Utility.dip2px(mCtx,18);

        TextView tv_close = mView.findViewById(R.id.tv_close);
        TextView tv_ok = mView.findViewById(R.id.tv_ok);

        tv_close.setOnClickListener(v->{
            dismiss();
        });

        // The cast fails if the dialog was created with a context other than MainActivity.
        tv_ok.setOnClickListener(v-> {
            dismiss();
            ((MainActivity) mCtx).navInsFragment();
        });

    }
}
