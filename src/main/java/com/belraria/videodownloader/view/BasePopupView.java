/*
 * Base for bottom popups: subclasses supply the content through getView, and showDialogView wraps
 * it in a new full-width PopupWindow, shows it at the bottom of the parent view and dims the host
 * activity until the popup is dismissed. mPopWindow and mView hold the latest popup and content,
 * which dismiss, isShowing and getDlg read.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.belraria.videodownloader.R;

public abstract class BasePopupView {
    public View mView;
    public Context mCtx;
    public PopupWindow mPopWindow;

    public BasePopupView(Context ctx) {
        mCtx = ctx;
    }

    public void dismiss() {
        if (null != mPopWindow) {
            mPopWindow.dismiss();
        }
    }

    public PopupWindow getDlg() {
        return mPopWindow;
    }

    public boolean isShowing() {
        return null != mPopWindow && mPopWindow.isShowing();
    }

    /**
     * Sets the host window's alpha and sets FLAG_DIM_BEHIND to match. A value of exactly 1 clears
     * the flag; any other value, such as the 0.3 used while a popup shows, adds it.
     */
    public void setBackgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    public void showDialogView(View parent) {
        showDialogView(parent, "#66000000");
    }

    public void showDialogView(View parent, String colorValue) {
        showDialogView(parent, colorValue, true);
    }

    public void showDialogView(View parent, String colorValue, boolean bTouchable) {

        // Each call builds a fresh popup, so an earlier one is dismissed first. Its own dismiss
        // listener restores full alpha before the new popup dims the window again.
        if (null != mPopWindow) {
            mPopWindow.dismiss();
        }
        mView = getView(); // 获取View

        mPopWindow = new PopupWindow(mCtx);
        mPopWindow.setAnimationStyle(R.style.style_dialog_ani_from_bottom);
        mPopWindow.setContentView(mView);

        // When bTouchable is false these setters are skipped and the PopupWindow defaults stay.
        if (bTouchable) {
            mPopWindow.setTouchable(true);
            mPopWindow.setOutsideTouchable(true);
        }
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor(colorValue)));
        mPopWindow.setWidth(mCtx.getResources().getDisplayMetrics().widthPixels);
        Activity activity = (Activity) mCtx;
        if (activity == null) {
            return;
        }
        // If the activity is finishing, the popup is built but not shown, and the window alpha is
        // left unchanged.
        if (activity.isFinishing()) {
            return;
        }
        mPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        setBackgroundAlpha((Activity) mCtx, 0.3f);
        getDlg().setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setBackgroundAlpha((Activity) mCtx, 1f);
            }
        });
    }

    public abstract View getView();
}
