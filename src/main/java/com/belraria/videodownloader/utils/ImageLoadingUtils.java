package com.belraria.videodownloader.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImageLoadingUtils {
    public static void loadingImage(ImageView iv, String url) {
        loadingImage(iv, url, "");
    }

    /**
     * Shows the first existing file of localPath (one path or several comma-joined), else url.
     */
    public static void loadingImage(ImageView iv, String url, String localPath) {
        Object model = url;
        for (String path : Utility.getSafeString(localPath).split(",")) {
            if (new File(path).isFile()) {
                model = new File(path);
                break;
            }
        }
        Glide.with(iv).load(model).into(iv);
    }

    /**
     * A video's first frame; a plain image URL shows as it is. Failures leave the view as it was.
     */
    public static void loadingImageWithVideoUrl(ImageView iv, String url) {
        Glide.with(iv).load(url).apply(RequestOptions.frameOf(0)).into(iv);
    }
}
