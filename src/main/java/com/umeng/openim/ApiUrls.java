package com.umeng.openim;

/**
 * The launch-statistics server's addresses, from one setting: the system property
 * {@code dramedor.openim.stat.url} (the server's base URL), read when the class is first used.
 */
public class ApiUrls {

    static final String BASE_URL = System.getProperty("dramedor.openim.stat.url", "http://alog.umeng.example/");

    /** Where each app start is reported; answers success, launch_policy and tag_policy. */
    public static final String APP_LAUNCH_URL = BASE_URL + "app_launch";

    /** Where the device is registered once; answers success. */
    public static final String REGISTER_URL = BASE_URL + "app_register";
}
