/*
 * Pairs a code with a message as a call result tagged through ResultMarker, and also holds shared
 * code and message constants. Both fields can still be changed after construction through the
 * setters.
 */
package com.alibaba.mobileim.gingko.plugin.action;

public final class ErrorCode implements ResultMarker  {

    private int code;
    private String message;

    public ErrorCode(int code, String message){
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** 查询错误码 */
    public static final int ERROR_CODE_1 = 1;
    /**
     * No lookup links the code constants to the message constants; callers pass both to the
     * constructor themselves.
     */
    public static final int ERROR_CODE_2 = 2;
    public static final int ERROR_CODE_3 = 3;
    public static final int ERROR_CODE_99 = 99;

    /** 查询错误码对应的错误信息 */
    public static final String ERROR_MESSAGE_1 = "查询信息不存在";
    public static final String ERROR_MESSAGE_2 = "查询无权限";
    public static final String ERROR_MESSAGE_3 = "参数非法或缺失";
    public static final String ERROR_MESSAGE_4 = "未知错误";
    public static final String ERROR_MESSAGE_5 = "不能获取其它公司信息";
}
