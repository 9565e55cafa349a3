package com.belraria.videodownloader.vo;

/**
 * The newest published build; above BuildConfig.VERSION_CODE means an update.
 */
public class UpdateInfoModel {
    public int build_code;
}
