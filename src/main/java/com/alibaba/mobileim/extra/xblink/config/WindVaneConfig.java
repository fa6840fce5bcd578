/*
 * Holds WindVane version constants and a lazily created singleton of app and device identity
 * fields. The mutable static enabled flag and application reference are public, so any code can
 * change them.
 */
package com.alibaba.mobileim.extra.xblink.config;

import android.app.Application;

/**
 * 定义WindVane初始化中需要的配置信息
 * 
 *
 */
public class WindVaneConfig {
    /**
     * WindVane 版本号
     */
    public static final String VERSION = "4.5.1";

    /**
     * WindVanePlugins 版本号
     */
    public static final String PLUGIN_VERSION = "0.2.0";

    /**
     * 替换WebView原始userAgent的后缀字符串
     */
    public static final String USER_AGENT_SUFFIX = " WindVane/" + VERSION;

    /**
     * 是否加载WV的标记
     */
    public static boolean enabled = true;
    
    /**
     * Hybrid Tag 主程序唯一码
     */
    public static final String HYBRID_TAG = "hybrid@windvane_android_4.5.1";
    
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static WindVaneConfig instance;

    /**
     * These fields are read only through the getters below; no setter is declared in this class.
     */
    private String appName;
    private String appKey;
    private String userAgent;
    private String deviceId;
    private String ttid;
    private String imei;
    private String imsi;
    private String sdkVersion;
    /**
     * A public static field, not part of the singleton instance, so it has to be assigned directly
     * by callers.
     */
    public static Application application;

    /**
     * The private constructor forces all access through getInstance.
     */
    private WindVaneConfig() {
    }

    /**
     * Synchronizing the whole method stops two threads that call it at once from each creating an
     * instance.
     */
    public static synchronized WindVaneConfig getInstance() {
        if (instance == null) {
            instance = new WindVaneConfig();
        }
        return instance;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTtid() {
        return ttid;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
