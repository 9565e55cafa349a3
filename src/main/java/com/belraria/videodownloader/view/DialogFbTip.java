package com.belraria.videodownloader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.R;

/**
 * Shown when a Facebook video is private (ERROR_CODE_FB_PRIVATE_ACCOUNT): it can only be had
 * while logged in, so the button opens the link in the Facebook tab.
 */
public class DialogFbTip extends BasePopupView {

    public DialogFbTip(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_view_fb_tip, null);
    }

    @Override
    public void showDialogView(View parent) {
        super.showDialogView(parent);
        mView.findViewById(R.id.img_close).setOnClickListener(v -> dismiss());
        mView.findViewById(R.id.tv_browse).setOnClickListener(v -> {
            dismiss();
            MainActivity activity = (MainActivity) mCtx;
            activity.switchBrowseAndGo(activity.getUrlFragment().getTextUrl());
        });
    }
}
