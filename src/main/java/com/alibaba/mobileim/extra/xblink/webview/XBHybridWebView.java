package com.alibaba.mobileim.extra.xblink.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.mobileim.extra.xblink.config.WindVaneConfig;
import com.alibaba.mobileim.extra.xblink.log.Logger;
import com.alibaba.mobileim.extra.xblink.plugin.PluginCall;
import com.alibaba.mobileim.extra.xblink.plugin.PluginManager;
import com.alibaba.mobileim.extra.xblink.plugin.PluginResult;
import com.alibaba.mobileim.extra.xblink.plugin.WVApiPlugin;

/**
 * The web view of the kit's hybrid (web template) messages: JavaScript on, the WindVane user-agent
 * suffix, and the page's bridge to the JS plugins. A page calls
 * {@code window.XBHybrid.call(plugin, api, params, callbackId)} (params: JSON text); the plugin
 * (PluginFactory's name, e.g. "Base", "H5Page") runs on the main thread and its reply comes back as
 * {@code window.XBHybrid_onResult(callbackId, ok, data)} (ok: true for success; data: the
 * PluginResult's JSON object).
 */
public class XBHybridWebView extends WebView {

	/** Name of the bridge object the page sees. */
	public static final String BRIDGE_NAME = "XBHybrid";

	private static final String TAG = "XBHybridWebView";

	/** What the host does when a page asks for a new page or for login. */
	public interface OpenH5PageCallback {
		void openH5Page(Context context, String url, boolean login);

		/** True when the host takes over (the page needs the user logged in). */
		boolean interceptWebView(Context context, WebView webView);
	}

	private OpenH5PageCallback openH5PageCallback;
	private PluginManager pluginManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public XBHybridWebView(Context context) {
		super(context);
		init(context);
	}

	public XBHybridWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	private void init(Context context) {
		getSettings().setJavaScriptEnabled(true);
		String agent = getSettings().getUserAgentString();
		getSettings().setUserAgentString((agent == null ? "" : agent) + WindVaneConfig.USER_AGENT_SUFFIX);
		pluginManager = new PluginManager(context, this);
		addJavascriptInterface(new Bridge(), BRIDGE_NAME);
	}

	public OpenH5PageCallback getOpenH5PageCallback() {
		return openH5PageCallback;
	}

	public void setOpenH5PageCallback(OpenH5PageCallback openH5PageCallback) {
		this.openH5PageCallback = openH5PageCallback;
	}

	/** Runs the call of a page on the main thread. */
	void call(final String plugin, final String api, final String params, final String callbackId) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Object target = pluginManager.getPlugin(plugin);
				PluginCall call = new PluginCall(XBHybridWebView.this, callbackId);
				if (!(target instanceof WVApiPlugin)) {
					Logger.warn(TAG, "no plugin " + plugin);
					PluginResult result = new PluginResult();
					result.addData("msg", "no plugin " + plugin);
					call.error(result);
					return;
				}
				((WVApiPlugin) target).execute(api, params, call);
			}
		});
	}

	/** Hands a plugin's reply to the page's callback callbackId. */
	public void reply(final String callbackId, final boolean ok, final String data) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				evaluateJavascript("window." + BRIDGE_NAME + "_onResult && window." + BRIDGE_NAME + "_onResult("
						+ org.json.JSONObject.quote(callbackId == null ? "" : callbackId) + "," + ok + "," + data + ")",
						null);
			}
		});
	}

	@Override
	public void destroy() {
		pluginManager.onDestroy();
		super.destroy();
	}

	/** The object the page calls. */
	public final class Bridge {
		@JavascriptInterface
		public void call(String plugin, String api, String params, String callbackId) {
			XBHybridWebView.this.call(plugin, api, params, callbackId);
		}
	}
}
