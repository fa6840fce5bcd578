package com.dramedor.auto.api;

import android.content.Context;

import com.dramedor.auto.net.HttpCallback;

/**
 * 轮播图相关请求请求接口
 */
public interface IAdvertisement {

    /****
     * 条列轮播图信息
     * @param context
     * @param type
     * @param callback
     */
    void listSlideAdvertisement(Context context, int type, HttpCallback callback);
}
