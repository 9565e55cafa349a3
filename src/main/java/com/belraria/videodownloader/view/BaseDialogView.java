package com.belraria.videodownloader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belraria.videodownloader.R;

/**
 * Base for centred dialogs. Subclasses supply the content through getView(), which runs again on
 * every show; showDialogView sets mView and mDlg, and shows the dialog unless the activity is
 * finishing.
 */
public abstract class BaseDialogView {
    public Context mCtx;
    public View mView;
    public Dialog mDlg;

    public BaseDialogView(Context ctx) {
        mCtx = ctx;
    }

    public void showDialogView() {
        dismiss();
        mView = getView();
        mDlg = new Dialog(mCtx, R.style.style_win_dialog_theme);
        mDlg.setContentView(mView);
        if (mCtx instanceof Activity && ((Activity) mCtx).isFinishing()) {
            return;
        }
        mDlg.show();
    }

    public Dialog getDlg() {
        return mDlg;
    }

    public boolean isShowing() {
        return null != mDlg && mDlg.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            mDlg.dismiss();
        }
    }

    /**
     * Lets the dialog window fill the screen.
     */
    public void setMaxSize() {
        mDlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public abstract View getView();
}
