package com.belraria.videodownloader.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.belraria.videodownloader.R;

/**
 * Tells the user that the repost caption is on the clipboard; ViewUtils closes it after 3 s.
 */
public class DialogCopiedTip extends BaseDialogView {

    public DialogCopiedTip(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_copied_tip, null);
    }
}
