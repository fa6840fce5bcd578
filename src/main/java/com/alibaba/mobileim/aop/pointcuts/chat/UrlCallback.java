/*
 * Callback reporting a URL for a fragment together with a handled flag.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;

/**
 * 功能接口
 */
public interface UrlCallback {

    void onUrlResult(Fragment fragment, String url, boolean handled);
}
