package com.alibaba.mobileim.extra.xblink.plugin;

import android.content.Context;

import com.alibaba.mobileim.extra.xblink.plugin.builtin.H5PagePlugin;
import com.alibaba.mobileim.extra.xblink.plugin.builtin.SdkVersionPlugin;
import com.alibaba.mobileim.extra.xblink.webview.XBHybridWebView;

/**
 * Makes the built-in plugins by the name a page calls them: "Base" (SdkVersionPlugin, the SDK
 * version) and "H5Page" (H5PagePlugin, new pages and login).
 */
public class PluginFactory {

	public static Object createPlugin(String name, Context context, XBHybridWebView webView) {
		WVApiPlugin plugin;
		if ("Base".equals(name)) {
			plugin = new SdkVersionPlugin();
		} else if ("H5Page".equals(name)) {
			plugin = new H5PagePlugin();
		} else {
			return null;
		}
		plugin.initialize(context, webView);
		return plugin;
	}
}
