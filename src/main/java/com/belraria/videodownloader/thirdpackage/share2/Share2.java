/*
 * The Builder collects activity, type, title, text and uris, and build hands them to a Share2
 * whose shareBySystem turns them into one chooser intent.
 */
package com.belraria.videodownloader.thirdpackage.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Shares text or files through the system chooser: one file, or text alone, goes as ACTION_SEND,
 * several files as ACTION_SEND_MULTIPLE, with the content type and chooser title of the Builder.
 */
public class Share2 {
    private final Builder mBuilder;

    private Share2(Builder builder) {
        mBuilder = builder;
    }

    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A uri list takes precedence; a single uri set alongside it is ignored.
        if (mBuilder.fileUris != null) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mBuilder.fileUris);
        } else if (mBuilder.fileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, mBuilder.fileUri);
        }
        // Text is added in every case, so it can accompany files.
        if (mBuilder.textContent != null) {
            intent.putExtra(Intent.EXTRA_TEXT, mBuilder.textContent);
        }
        intent.setType(mBuilder.contentType);
        // Lets the chosen app read the content uris passed in EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mBuilder.activity.startActivity(Intent.createChooser(intent, mBuilder.title));
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Any type unless setContentType overrides it.
         */
        private String contentType = "*/*";
        private String title;
        private String textContent;
        private Uri fileUri;
        private ArrayList<Uri> fileUris;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public Builder setShareFileUri(Uri fileUri) {
            this.fileUri = fileUri;
            return this;
        }

        public Builder setShareFileUris(ArrayList<Uri> fileUris) {
            this.fileUris = fileUris;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
