package com.belraria.videodownloader.vo;

import java.io.Serializable;

/**
 * The "params" extra of a notification that opens MainActivity.
 */
public class NotificationModel implements Serializable {
    public static final String ACTION_NAV_DOWNLOAD = "ACTION_NAV_DOWNLOAD";
    /** objParam is the finished VideoHistoryModel */
    public static final String ACTION_PLAY_VIDEO = "ACTION_PLAY_VIDEO";

    public String action;
    /** For any other action, a link to analyse (a String). */
    public Object objParam;
}
