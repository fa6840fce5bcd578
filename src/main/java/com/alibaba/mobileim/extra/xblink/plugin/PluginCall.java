package com.alibaba.mobileim.extra.xblink.plugin;

import com.alibaba.mobileim.extra.xblink.webview.XBHybridWebView;

/** One call of a page to a plugin: the web view it came from and where the reply goes. */
public class PluginCall {

	private final XBHybridWebView webView;
	private final String callbackId;

	public PluginCall(XBHybridWebView webView, String callbackId) {
		this.webView = webView;
		this.callbackId = callbackId;
	}

	public XBHybridWebView getWebView() {
		return webView;
	}

	public void success(PluginResult result) {
		webView.reply(callbackId, true, result.toJson());
	}

	public void error(PluginResult result) {
		webView.reply(callbackId, false, result.toJson());
	}
}
