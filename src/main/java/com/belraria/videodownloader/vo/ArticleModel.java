/*
 * Serializable xUtils row for table td_article, keyed by the string article_id, holding an
 * article's title, language code, url, content, cover picture url, publish time and several
 * integer columns.
 */
package com.belraria.videodownloader.vo;

import com.belraria.videodownloader.utils.Utility;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "td_article")

public class ArticleModel implements Serializable {

    @Column(isId = true, name = "article_id")
    public String article_id;
    @Column(name = "title")
    public String title;
    @Column(name = "lang_code")
    public String lang_code;
    @Column(name = "url")
    public String url;
    @Column(name = "content")
    public String content;
    @Column(name = "article_type")
    public int article_type;
    @Column(name = "cover_pic_url")
    public String cover_pic_url;
    @Column(name = "sort")
    public int sort;
    @Column(name = "position_type")
    public int position_type;
    @Column(name = "browse_times")
    public int browse_times;
    @Column(name = "only_locked_article")
    public int only_locked_article;
    @Column(name = "publish_time")
    public String publish_time;

    /**
     * Passes publish_time through Utility.getSafeString, then removes every "00:00:00" substring,
     * so a value ending in " 00:00:00" keeps its date part and the trailing space.
     */
    public String getPublishTime(){
        return Utility.getSafeString(publish_time).replace("00:00:00","");
    }
}
