/*
 * Plugin contract for web content: a load notification with a loaded flag, and a WebView readiness
 * hook that returns a boolean.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.alibaba.mobileim.aop.Plugin;

public interface WebPointcut extends Plugin {


    public void onUrlLoaded(Fragment fragment, String url, boolean loaded);

    public boolean onWebViewReady(Fragment fragment, WebView webView);
}
