package com.belraria.videodownloader.vo;

import j.b.d.c.a;
import j.b.d.c.b_2;

@b_2(name = "td_resolve_fail")

public class ResolveFailModel {
    @a(isId = true, name = "fail_id")
    public String fail_id;
    /**
     * type is a plain int; this class sets no range on it.
     */
    @a(name = "type")
    public int type;
    @a(name = "url")
    public String url;
}
