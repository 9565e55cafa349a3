package com.belraria.videodownloader.vo;

/**
 * A push message's extras (action "navweb" opens url).
 */
public class PushExtraParamsModel {
    public String action;
    public String title = "";
    public String url = "";
}
