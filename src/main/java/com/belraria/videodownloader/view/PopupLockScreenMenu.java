/*
 * Shows the menu as a drop-down beside a stored anchor. setShowAsDropdown must run before
 * showDialogView, which ignores its parent argument and anchors to mAnchor with the stored
 * offsets. The popup is focusable, has a transparent background and accepts outside touches, so a
 * tap outside it dismisses it.
 */
package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.service.LockScreenService;
import com.belraria.videodownloader.utils.SpUtils;

/**
 * The lock screen's settings menu, dropped down from its anchor. Its one row turns the charging
 * lock screen off and closes the lock screen.
 */
public class PopupLockScreenMenu extends BasePopupView {

    public View mAnchor;
    public int mXOff;
    public int mYOff;

    public PopupLockScreenMenu(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.popup_view_lock_screen_menu, null);
    }

    /**
     * Only the anchor and offsets are stored here, and they are read on the next show.
     */
    public void setShowAsDropdown(View anchor, int xOff, int yOff) {
        mAnchor = anchor;
        mXOff = xOff;
        mYOff = yOff;
    }

    @Override
    public void showDialogView(View parent) {
        mView = getView();
        mPopWindow = new PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.showAsDropDown(mAnchor, mXOff, mYOff);

        // The popup closes first. The disable choice is then saved before the service stops and
        // the screen finishes, so the choice is kept after this screen is gone. The cast requires
        // that mCtx is an Activity.
        mView.findViewById(R.id.tv_close_lock_screen).setOnClickListener(v -> {
            dismiss();
            SpUtils.setKeyDisableChargingLockscreen();
            mCtx.stopService(new Intent(mCtx, LockScreenService.class));
            ((Activity) mCtx).finish();
        });
    }
}
