/*
 * Holds shared public static strings; each action string equals its own field name.
 */
package com.belraria.videodownloader.vo;

public class ConstValue {

    public static String HAHAHA = "ins1^%$";

    public static String ACTION_SUBSCRIBE_SUCCESS = "ACTION_SUBSCRIBE_SUCCESS";

    public static String ACTION_SUBSCRIPT_RESTORE_FAIL="ACTION_SUBSCRIPT_RESTORE_FAIL";

}
