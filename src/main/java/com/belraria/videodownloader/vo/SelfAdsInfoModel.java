package com.belraria.videodownloader.vo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One of the app's own promoted apps. type 1: home icon, 2: app wall, 3: menu and exit dialog.
 */
public class SelfAdsInfoModel implements Serializable {
    public int type;
    public String icon_url;
    /** Play Store link; its id= parameter names the app */
    public String nav_url;
    public String title;
    public String subtitle;
    public int sort;

    /** Ascending sort. */
    public static class SelfAdsInfoModelSort implements Comparator<SelfAdsInfoModel> {
        @Override
        public int compare(SelfAdsInfoModel a, SelfAdsInfoModel b) {
            return Integer.compare(a.sort, b.sort);
        }
    }
}
