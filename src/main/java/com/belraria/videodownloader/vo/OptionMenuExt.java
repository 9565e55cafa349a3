/*
 * Extends OptionMenu with a VideoHistoryModel so a menu item can carry one history record; the
 * field is public, and also reachable through the getter and setter.
 */
package com.belraria.videodownloader.vo;

import me.kareluo.ui.OptionMenu;

/**
 *  增加成员VideoHistoryModel 的封装
 */
public class OptionMenuExt extends OptionMenu {
    public VideoHistoryModel getVideoHistoryModel() {
        return videoHistoryModel;
    }

    public void setVideoHistoryModel(VideoHistoryModel videoHistoryModel) {
        this.videoHistoryModel = videoHistoryModel;
    }

    public VideoHistoryModel videoHistoryModel;

}
