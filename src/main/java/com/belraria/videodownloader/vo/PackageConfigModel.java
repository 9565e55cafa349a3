package com.belraria.videodownloader.vo;

/**
 * The ad unit ids in assets/package_config.json (keys = field names). TOP, HIGH and DEFAULT are
 * the tiers tried in turn.
 */
public class PackageConfigModel {
    public String APPID = "";
    public String ADMOB_BANNER = "";
    public String FULL_TOP_ADS = "";
    public String FULL_ADS_HIGH = "";
    public String FULL_ADS_DEFAULT = "";
    public String NATIVE_TOP_ADS = "";
    public String NATIVE_ADS_HIGH = "";
    public String NATIVE_ADS_DEFAULT = "";
    public String NATIVE_ADS_TOP_FOR_EXIT = "";
    public String NATIVE_ADS_HIGH_FOR_EXIT = "";
    public String NATIVE_ADS_FOR_EXIT = "";
    public String INCENTIVE_ADS_TOP = "";
    public String INCENTIVE_ADS_HIGH = "";
    public String INCENTIVE_ADS_DEFAULT = "";
    public String OPEN_ADS_TOP = "";
    public String OPEN_ADS_HIGH = "";
    public String OPEN_ADS_DEFAULT = "";
}
