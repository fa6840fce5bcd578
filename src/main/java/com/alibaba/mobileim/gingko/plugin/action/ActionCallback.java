package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Intent;

import java.util.Map;

public interface ActionCallback {

    /**
     * These are result codes passed to onResult. Their meanings are not defined here.
     */
    public static final int RESULT_CODE_1 = 1;
    public static final int RESULT_CODE_0 = 0;
    public static final int RESULT_CODE_254 = 254;
    public static final int RESULT_CODE_255 = 255;

    /**
     * 方法调用结果
     * @param code 返回结果码
     * @param data 返回结果的数据
     */
    public void onResult(int code, Intent data);

    /**
     * 得到错误结果
     * @param errorCode 错误码
     * @param description 错误描述
     */
    public void onError(int errorCode, String description);

    /**
     * action执行完毕，回调并将结果返回
     * @param extraInfos 回传的值
     */
    public void onComplete(Map<String, Object> extraInfos);
}
