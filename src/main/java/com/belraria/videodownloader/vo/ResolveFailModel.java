/*
 * Maps one row of the xUtils table td_resolve_fail, keyed by the string fail_id, recording an
 * integer type and a url.
 */
package com.belraria.videodownloader.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "td_resolve_fail")

public class ResolveFailModel {
    @Column(isId = true, name = "fail_id")
    public String fail_id;
    @Column(name = "type")
    public int type;
    @Column(name = "url")
    public String url;
}
