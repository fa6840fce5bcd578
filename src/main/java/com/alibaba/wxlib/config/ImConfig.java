/*
 * Holds a cache directory path and a channel tag that class loading suffixes with the build's
 * version name.
 */
package com.alibaba.wxlib.config;

public class ImConfig {

    public final static String CACHE_DIR = "/WXIM_CACHE";

    public static String channel = "inet";
    static {
        if (!"".equals(BuildInfo.VERSION_NAME)) {
            channel = "inet" + "." + BuildInfo.VERSION_NAME;
        } else {
            channel = "inet";
        }
    }

}
