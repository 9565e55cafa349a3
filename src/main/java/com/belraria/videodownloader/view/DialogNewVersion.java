/*
 * Offers the update on top of BaseDialogView. Both buttons close the dialog before doing anything
 * else.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belraria.videodownloader.R;

/**
 * Tells that a newer build is published; "Update" opens the app's store listing.
 */
public class DialogNewVersion extends BaseDialogView {

    public DialogNewVersion(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_new_version, null);
    }

    @Override
    public void showDialogView() {
        // mView is set even when a finishing activity leaves the dialog hidden, so the lookups
        // below still find the buttons.
        super.showDialogView();
        mView.findViewById(R.id.tv_close).setOnClickListener(v -> dismiss());
        mView.findViewById(R.id.tv_update).setOnClickListener(v -> {
            dismiss();
            // The listing URL is built from the running package name.
            ViewUtils.openMarket(mCtx, "https://play.google.com/store/apps/details?id=" + mCtx.getPackageName());
        });
    }
}
