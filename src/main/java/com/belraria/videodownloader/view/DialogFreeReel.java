package com.belraria.videodownloader.view;

import android.content.Context;

/**
 * A reel that needs an Instagram login: the same explanation and login offer as DialogWhyLoginIns.
 * The link is not needed, as the login's result re-checks it.
 */
public class DialogFreeReel extends DialogWhyLoginIns {

    public DialogFreeReel(Context ctx) {
        super(ctx);
    }

    public void showDialogView(String urlToDownload) {
        showDialogView();
    }
}
