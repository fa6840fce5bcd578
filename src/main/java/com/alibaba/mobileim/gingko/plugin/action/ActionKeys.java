/*
 * String keys under which plugin launch values are stored, such as the target intent, the
 * callbacks, and callback data and code.
 */
package com.alibaba.mobileim.gingko.plugin.action;

/**
 * 该类定义启动插件的参数key
 */
public class ActionKeys {

    /** 目标intent */
    public static final String KEY_TARGET_INTENT = "target_intent";

    /** 目标回调 */
    public static final String KEY_TARGET_CALLBACK = "target_callback";

    /** 动作回调 */
    public static final String KEY_ACTION_CALLBACK = "action_callback";


    /**
     * Keys for a callback's returned data and its result code.
     */
    public static final String KEY_CALLBACK_DATA = "callback_data";
    public static final String KEY_CALLBACK_CODE = "callback_code";

}
