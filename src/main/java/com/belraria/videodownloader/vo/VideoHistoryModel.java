package com.belraria.videodownloader.vo;

import com.belraria.videodownloader.utils.StringUtils;
import com.belraria.videodownloader.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.x;

import java.io.Serializable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One fetched media item, and one download history row. A row made of several items (a
 * carousel or story set) keeps them as a JSON array [{media_type,duration,size,quality,url},...]
 * in video_url and their files comma-joined in local_file_path. Fields without @Column only live
 * in memory. media_type is also the file extension.
 */
@Table(name = "td_video_history")
public class VideoHistoryModel implements Serializable {
    public static final String MEDIA_TYPE_MP4 = "mp4";
    public static final String MEDIA_TYPE_IMAGE = "jpg";
    public static final String MEDIA_TYPE_AUDIO = "m4a";
    public static final String MEDIA_TYPE_ANIMATED_GIF = "gif";
    /** getMediaType() of a row mixing videos and images. */
    public static final String MEDIA_TYPE_MUTIPLY = "multiply";

    @Column(isId = true, name = "history_id")
    public String history_id;
    /** "yyyy-MM-dd HH:mm:ss" */
    @Column(name = "create_time")
    public String create_time;
    @Column(name = "origin_url")
    public String origin_url;
    @Column(name = "video_url")
    public String video_url;
    @Column(name = "local_file_path")
    public String local_file_path;
    @Column(name = "thumb_url")
    public String thumb_url;
    @Column(name = "title")
    public String title;
    @Column(name = "media_tags")
    public String media_tags;
    @Column(name = "user_name")
    public String user_name;
    @Column(name = "user_profile_url")
    public String user_profile_url;
    @Column(name = "media_type")
    public String media_type;
    /** "WxH", or "HD"/"SD" for Facebook */
    @Column(name = "video_quality")
    public String video_quality;
    /** "instagram" or "facebook" */
    @Column(name = "video_source")
    public String video_source;
    @Column(name = "audio_url")
    public String audio_url;
    @Column(name = "audio_sampling_rate")
    public String audio_sampling_rate;
    @Column(name = "stories_item_id")
    public String stories_item_id;
    @Column(name = "stories_item_pk")
    public String stories_item_pk = "";
    @Column(name = "is_download_finished")
    public int is_download_finished;
    @Column(name = "is_audio_download_finished")
    public int is_audio_download_finished;
    /** bytes: -1 lookup failed, 0 unknown */
    @Column(name = "size")
    public long size;
    /** seconds */
    @Column(name = "time")
    public long time;
    @Column(name = "download_id")
    public int download_id;
    @Column(name = "notify_id")
    public int notify_id;

    public boolean is_downloading;
    /** 0..1; has_download_percent carries the same value for the story page. */
    public float download_percent;
    public float has_download_percent;
    /** false: the finished dialog shows even without a native ad */
    public boolean has_dialog_ads = true;
    public boolean isMergeingAV;
    public boolean is_query_size;
    public boolean is_multiply_media;

    public static class AudioInfoModel {
        public String audio_url;
        public String audio_sampling_rate;
    }

    /** The items of a several-item row, or null. */
    private JSONArray items() {
        if (video_url == null || !video_url.startsWith("[")) {
            return null;
        }
        try {
            return new JSONArray(video_url);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isMulitiplyMedia() {
        return items() != null;
    }

    public int getMediaCount() {
        JSONArray itemArray = items();
        return itemArray != null ? itemArray.length() : 1;
    }

    /**
     * For a several-item row: MP4 when all are videos, IMAGE when none are, else MUTIPLY.
     */
    public String getMediaType() {
        JSONArray itemArray = items();
        if (itemArray == null) {
            return media_type;
        }
        int videos = 0;
        for (int i = 0; i < itemArray.length(); i++) {
            if (MEDIA_TYPE_MP4.equals(itemArray.optJSONObject(i).optString("media_type"))) {
                videos++;
            }
        }
        return videos == itemArray.length() ? MEDIA_TYPE_MP4 : videos == 0 ? MEDIA_TYPE_IMAGE : MEDIA_TYPE_MUTIPLY;
    }

    public boolean isVideo() {
        return MEDIA_TYPE_MP4.equals(media_type);
    }

    public boolean isFbUrl() {
        return "facebook".equals(video_source);
    }

    public String getTitle() {
        return Utility.getSafeString(Utility.isNullOrEmpty(title) ? media_tags : title);
    }

    /** The #hashtags of the caption, space-joined ("" when none). */
    public String getTags() {
        StringBuilder sb = new StringBuilder();
        Matcher m = Pattern.compile("#[^\\s#]+").matcher(Utility.getSafeString(media_tags));
        while (m.find()) {
            sb.append(sb.length() > 0 ? " " : "").append(m.group());
        }
        return sb.toString();
    }

    public String getMbSizeDesc() {
        return String.format(Locale.US, "%.2f MB", size / 1048576.0);
    }

    /** "mm:ss" */
    public String getVideoTime() {
        return String.format(Locale.US, "%02d:%02d", time / 60, time % 60);
    }

    /**
     * Copies the caption as the list's "copy all" does.
     */
    public void copyCaption(boolean showToast) {
        Utility.copyText(String.format("#repost @%s\r\n__\r\n%s", user_name, Utility.getSafeString(media_tags)));
        if (showToast) {
            Utility.toastMakeSuccessLong(x.app(), StringUtils.getRsString(x.app(), "caption_copyed"));
        }
    }
}
