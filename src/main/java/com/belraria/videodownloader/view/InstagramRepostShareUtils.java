/*
 * Shares a downloaded item's file or files straight to the Instagram app. It stops with an error
 * toast when Instagram is not installed or the item has no path. Otherwise it builds a
 * FileProvider content URI for each comma-separated path and sends them in one ACTION_SEND or
 * ACTION_SEND_MULTIPLE intent limited to the Instagram package, wrapped in a chooser.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.io.File;
import java.util.ArrayList;

public class InstagramRepostShareUtils {
    public static void showShare(final Context context, VideoHistoryModel item) {
        if(!Utility.isInstallSomeApp(context, "com.instagram.android")) {
            Utility.toastMakeError(context, StringUtils.getRsString(context, "no_install_ins"));
            return;
        }

        if(Utility.isNullOrEmpty(item.local_file_path)) {
            Utility.toastMakeError(context, StringUtils.getRsString(context, "file_not_found"));
            return;
        }

        // Several files are stored as one comma-separated path list
        String[] paths = item.local_file_path.split("[,]");
        Uri fileUri;
        Intent shareIntent = new Intent();
        // A single path is sent with a MIME type taken from media_type; if media_type is neither
        // MP4 nor image, no type is set.
        if(paths.length == 1) {
            try {
                // The authority, the package name plus .fileprovider, must match a FileProvider
                // declared for the app; in this branch a failure is only printed, and the intent
                // is still sent without a stream.
                fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(item.local_file_path));
                shareIntent.setAction(Intent.ACTION_SEND);
                if(VideoHistoryModel.MEDIA_TYPE_MP4.equals(item.media_type)) {
                    shareIntent.setType("video/*");
                }
                else if(VideoHistoryModel.MEDIA_TYPE_IMAGE.equals(item.media_type)) {
                    shareIntent.setType("image/*");
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("*/*");
            ArrayList<Uri> uris = new ArrayList();
            for (int i = 0; i < paths.length; i++) {
                // In the multi-file branch a URI failure is not caught and propagates to the
                // caller.
                fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(paths[i]));

                uris.add(fileUri);
            }
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        // Limiting the intent to the Instagram package means the chooser lists only Instagram's
        // share targets.
        shareIntent.setPackage("com.instagram.android");
        ArrayList<Intent> targetShareIntents=new ArrayList<Intent>();
        targetShareIntents.add(shareIntent);
        // Removing the only intent leaves the list empty, so EXTRA_INITIAL_INTENTS adds no further
        // choices.
        Intent chooserIntent=Intent.createChooser(targetShareIntents.remove(0), "share to");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents);
        context.startActivity(chooserIntent);

    }
}
