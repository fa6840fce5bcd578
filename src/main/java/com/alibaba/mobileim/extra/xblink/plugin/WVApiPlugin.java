/*
 * Base for plugins driven by the hybrid web view. initialize stores the context and web view, and
 * the lifecycle methods toggle the enabled flag. Subclasses implement execute to handle a named
 * action with a params string, reporting through a PluginCall.
 */
package com.alibaba.mobileim.extra.xblink.plugin;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.extra.xblink.webview.XBHybridWebView;

public abstract class WVApiPlugin {
    /**
     * Distinct request codes let a plugin recognise its own results in onActivityResult.
     */
    public static final int REQUEST_CODE_1 = 4001;
    public static final int REQUEST_CODE_2 = 4002;
    public static final int REQUEST_CODE_3 = 4003;

    protected Context context;

    protected XBHybridWebView webView;

    protected boolean enabled = true;

    public void initialize(Context cxt, XBHybridWebView wv) {
        context = cxt;
        webView = wv;
    }

    public void destroy() {
        enabled = false;
        context = null;
    }

    public void pause() {
        enabled = false;
    }

    public void resume() {
        enabled = true;
    }

    public abstract boolean execute(String action, String params, PluginCall callback);

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
