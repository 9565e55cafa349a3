package com.belraria.videodownloader.view;

import android.app.Activity;
import android.content.Context;

import com.belraria.videodownloader.MainActivity;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.util.List;

/**
 * The quality picker of a Facebook video: DialogDownload's list of the page's sources (HD, SD).
 * The one tapped is downloaded like any other link (MainActivity.navDownload).
 */
public class DialogFacebookDownload extends DialogDownload {

    public DialogFacebookDownload(Context ctx) {
        super(ctx, itemInfo -> ((MainActivity) ctx).navDownload(itemInfo));
    }

    /**
     * title and thumbUrl fill the models that have none.
     */
    public static DialogFacebookDownload showDialog(Context ctx, String title, String thumbUrl, List<VideoHistoryModel> models) {
        for (VideoHistoryModel model : models) {
            model.title = Utility.isNullOrEmpty(model.title) ? title : model.title;
            model.thumb_url = Utility.isNullOrEmpty(model.thumb_url) ? thumbUrl : model.thumb_url;
        }
        DialogFacebookDownload dialog = new DialogFacebookDownload(ctx);
        dialog.showView(((Activity) ctx).getWindow().getDecorView(), models);
        return dialog;
    }
}
