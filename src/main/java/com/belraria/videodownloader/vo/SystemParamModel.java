package com.belraria.videodownloader.vo;

import j.b.d.c.a;
import j.b.d.c.b_2;

@b_2(name = "td_system_param")

public class SystemParamModel {

    @a(isId = true, name = "param_name")
    public String param_name;
    /**
     * Values are stored as strings, so readers must parse them.
     */
    @a(name = "param_value")
    public String param_value;
}
