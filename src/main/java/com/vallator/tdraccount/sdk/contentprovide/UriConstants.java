package com.vallator.tdraccount.sdk.contentprovide;

public class UriConstants {
    //*****************表名*****************
    public static final String AUTHORITY = "com.dramedor.auto.sdk.provider";

    // 当前登录用户表
    public final static String CURRENT_USER_TABLE = "current_user";
    // 设备信息表
    public final static String DEVICE_INFO_TABLE = "device_info";
    // 用户表
    public final static String USER_TABLE = "user";
    // 设备关联用户表
    public final static String DEVICE_LINK_USER_TABLE = "device_link_user";


    //***************** Uri 地址*****************
    public static String getUserUri() {
        return buildUri(UriConstants.USER_TABLE);
    }

    public static String getUserIdUri() {
        return buildIdUri(UriConstants.USER_TABLE);
    }

    public static String getDeviceInfoIdUri() {
        return buildIdUri(UriConstants.DEVICE_INFO_TABLE);
    }

    public static String getDeviceInfoUri() {
        return buildUri(UriConstants.DEVICE_INFO_TABLE);
    }

    public static String getDeviceLinkUserIdUri() {
        return buildIdUri(UriConstants.DEVICE_LINK_USER_TABLE);
    }

    public static String getDeviceLinkUserUri() {
        return buildUri(UriConstants.DEVICE_LINK_USER_TABLE);
    }

    public static String getCurrentUserUri() {
        return buildUri(UriConstants.CURRENT_USER_TABLE);
    }

    private static String buildUri(String path) {
        return "content://" + AUTHORITY + "/" + path;
    }

    /**
     * Appends a literal '/#', the wildcard form used when registering single-row paths; the string
     * names no particular row, and a numeric id must replace '#' before it matches an id code.
     */
    private static String buildIdUri(String path) {
        return "content://" + AUTHORITY + "/" + path + "/#";
    }

}
