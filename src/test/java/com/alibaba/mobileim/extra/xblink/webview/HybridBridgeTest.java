/*
 * Builds an XBHybridWebView inside a Robolectric activity and fetches the object it registers
 * under the JavaScript interface name XBHybrid. Each test calls it as a page script would, passing
 * a plugin name, a method name, JSON parameters and a callback id. The reply runs only once the
 * main looper is idled. Each test then reads the web view's last evaluated script: a guarded call
 * to window.XBHybrid_onResult with the callback id as a quoted string, a success flag and a JSON
 * body.
 */
package com.alibaba.mobileim.extra.xblink.webview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A page's call through XBHybridWebView's bridge reaches the built-in plugin, whose reply goes back
 * to the page; a plugin name no factory knows gets an error reply.
 */
@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {

	@Test
	public void sdkVersionCallIsAnswered() {
		XBHybridWebView webView = new XBHybridWebView(Robolectric.buildActivity(Activity.class).setup().get());
		XBHybridWebView.Bridge bridge = (XBHybridWebView.Bridge) shadowOf(webView).getJavascriptInterface("XBHybrid");

		// The built-in Base plugin answers success with os android and version 4.5.1, and the
		// callback id 7 comes back quoted.
		bridge.call("Base", "isWindVaneSDK", "{}", "7");
		ShadowLooper.idleMainLooper();

		assertEquals("window.XBHybrid_onResult && window.XBHybrid_onResult(\"7\",true,"
				+ "{\"os\":\"android\",\"version\":\"4.5.1\"})", shadowOf(webView).getLastEvaluatedJavascript());
	}

	@Test
	public void unknownPluginGetsAnError() {
		XBHybridWebView webView = new XBHybridWebView(Robolectric.buildActivity(Activity.class).setup().get());
		XBHybridWebView.Bridge bridge = (XBHybridWebView.Bridge) shadowOf(webView).getJavascriptInterface("XBHybrid");

		// No factory knows the Camera plugin, so the reply has success false and a msg naming it.
		bridge.call("Camera", "take", "{}", "8");
		ShadowLooper.idleMainLooper();

		assertEquals("window.XBHybrid_onResult && window.XBHybrid_onResult(\"8\",false,"
				+ "{\"msg\":\"no plugin Camera\"})", shadowOf(webView).getLastEvaluatedJavascript());
	}

	@Test
	public void needLoginTakenByTheHostGetsOnlySuccess() {
		XBHybridWebView webView = new XBHybridWebView(Robolectric.buildActivity(Activity.class).setup().get());
		// A host callback whose interceptWebView returns true takes over needLogin, and the page
		// gets only success with an empty body.
		webView.setOpenH5PageCallback(new XBHybridWebView.OpenH5PageCallback() {
			public void openH5Page(Context context, String url, boolean login) {
			}

			public boolean interceptWebView(Context context, WebView view) {
				return true;
			}
		});
		XBHybridWebView.Bridge bridge = (XBHybridWebView.Bridge) shadowOf(webView).getJavascriptInterface("XBHybrid");

		bridge.call("H5Page", "needLogin", "{}", "9");
		ShadowLooper.idleMainLooper();

		assertEquals("window.XBHybrid_onResult && window.XBHybrid_onResult(\"9\",true,{})",
				shadowOf(webView).getLastEvaluatedJavascript());
	}
}
