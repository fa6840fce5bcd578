/*
 * Holds the string keys URL, DATA, APPKEY and PARAMS, plus a regular expression that matches http
 * or https URLs on a fixed set of domains.
 */
package com.alibaba.mobileim.extra.xblink.config;

/**
 * 
 * Label的声明集合。
 *
 */
public class HybridConstants {
    public static final String KEY_URL = "URL";
    public static final String KEY_DATA = "DATA";
    public static final String KEY_APPKEY = "APPKEY";
    public static final String KEY_PARAMS = "PARAMS";
    /**
     * Any number of subdomain labels may precede a listed domain, and the host may be followed by
     * a port, path, query or fragment.
     */
    public static final String SAFE_URL_PATTERN = "^(http|https)://([^/\\?#]+\\.)*((taobao|tmall|juhuasuan|hitao|taobaocdn|alipay|etao|alibaba|aliyun|alimama|weibo|tanx|laiwang|alicdn|mmstat)\\.com|(tb|tbcdn|weibo)\\.cn|lwurl\\.to)([:/\\?#].*)?$";
}
