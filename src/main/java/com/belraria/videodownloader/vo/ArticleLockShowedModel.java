package com.belraria.videodownloader.vo;

import j.b.d.c.a;
import j.b.d.c.b_2;

@b_2(name = "td_article_lock_showed")
public class ArticleLockShowedModel {

    @a(isId = true, name = "article_id")
    public String article_id;
    /**
     * show_time is stored as a String, not a numeric time.
     */
    @a(name = "show_time")
    public String show_time;
}
