/*
 * Maps one row of the xUtils table td_article_lock_showed, keyed by article_id, with a show time
 * stored as text.
 */
package com.belraria.videodownloader.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "td_article_lock_showed")
public class ArticleLockShowedModel {

    @Column(isId = true, name = "article_id")
    public String article_id;
    @Column(name = "show_time")
    public String show_time;
}
