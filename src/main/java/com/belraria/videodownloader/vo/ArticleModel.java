package com.belraria.videodownloader.vo;

import com.belraria.videodownloader.utils.Utility;

import j.b.d.c.a;
import j.b.d.c.b_2;

import java.io.Serializable;

@b_2(name = "td_article")

public class ArticleModel implements Serializable {

    @a(isId = true, name = "article_id")
    public String article_id;
    @a(name = "title")
    public String title;
    @a(name = "lang_code")
    public String lang_code;
    @a(name = "url")
    public String url;
    @a(name = "content")
    public String content;
    @a(name = "article_type")
    public int article_type;
    @a(name = "cover_pic_url")
    public String cover_pic_url;
    @a(name = "sort")
    public int sort;
    @a(name = "position_type")
    public int position_type;
    @a(name = "browse_times")
    public int browse_times;
    @a(name = "only_locked_article")
    public int only_locked_article;
    @a(name = "publish_time")
    public String publish_time;

    public String getPublishTime(){
        // String.replace drops every "00:00:00", not just a trailing one, and the space before it
        // stays: a value like "<date> 00:00:00" comes back as "<date> ".
        return Utility.getSafeString(publish_time).replace("00:00:00","");
    }
}
