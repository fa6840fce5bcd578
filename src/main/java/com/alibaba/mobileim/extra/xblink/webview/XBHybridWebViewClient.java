package com.alibaba.mobileim.extra.xblink.webview;

import android.content.Context;
import android.webkit.WebViewClient;

/** The web view client of XBHybridWebView's pages; subclasses handle the page events. */
public class XBHybridWebViewClient extends WebViewClient {

	protected final Context context;

	public XBHybridWebViewClient(Context context) {
		this.context = context;
	}
}
