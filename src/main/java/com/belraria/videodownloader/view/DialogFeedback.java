package com.belraria.videodownloader.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belraria.videodownloader.R;

/**
 * Shown after a rating below five stars: asks what to improve and hands the text to the user's
 * mail app (subject: the app name), or closes.
 */
public class DialogFeedback extends BaseDialogView {

    public DialogFeedback(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_feedback, null);
    }

    @Override
    public void showDialogView() {
        super.showDialogView();
        EditText et_feedback = (EditText) mView.findViewById(R.id.et_feedback);
        mView.findViewById(R.id.tv_close).setOnClickListener(v -> dismiss());
        mView.findViewById(R.id.tv_send).setOnClickListener(v -> {
            dismiss();
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, mCtx.getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, et_feedback.getText().toString());
            mCtx.startActivity(Intent.createChooser(intent, null));
        });
    }
}
