package com.belraria.videodownloader.downloadutility;

import com.belraria.videodownloader.vo.VideoHistoryModel;

import java.util.ArrayList;

/**
 * InstagramFetch's result: the media of a link, or an error code (see InstagramFetch).
 */
public interface IOnFetchCompleted {
    void onFetchCompleted(ArrayList<VideoHistoryModel> list);

    void onError(int code);
}
