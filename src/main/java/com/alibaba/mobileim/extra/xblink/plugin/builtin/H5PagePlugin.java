/*
 * Routes two web page calls to the web view's open-page callback: createNewPage asks it to open a
 * url, and needLogin asks it whether to intercept the web view, then reports success or error.
 */
package com.alibaba.mobileim.extra.xblink.plugin.builtin;

import com.alibaba.mobileim.extra.xblink.plugin.PluginCall;
import com.alibaba.mobileim.extra.xblink.plugin.PluginResult;
import com.alibaba.mobileim.extra.xblink.plugin.WVApiPlugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开H5Page的插件
 */
public class H5PagePlugin extends WVApiPlugin {

	
	@Override
	public boolean execute(String api, String callback, PluginCall callTo) {
		if("createNewPage".equals(api)){
			handleCreateNewPage(callTo,callback);
		}else if("needLogin".equals(api)){
			handleNeedLogin(callTo,callback);
		}
		// The return value is false for every api, including the two that are handled.
		return false;
	}
	
	private void handleNeedLogin(PluginCall callTo, String params) {
		final PluginResult pluginResult = new PluginResult();
		if(callTo.getWebView().getOpenH5PageCallback() != null){
			// Success is reported only when a callback exists and interceptWebView returns true;
			// every other path falls through to error.
			if(callTo.getWebView().getOpenH5PageCallback().interceptWebView(callTo.getWebView().getContext(),callTo.getWebView())){
				callTo.success(pluginResult);
				return;
			}
		}
		callTo.error(pluginResult);
	}

	private void handleCreateNewPage(final PluginCall callTo,final String params){
		final PluginResult pluginResult = new PluginResult();
		String url = null;
		boolean login = true;
		try {
			// The string execute received as callback arrives here as params and must be a JSON
			// object; with no url key the url stays null, and with no login key login stays true.
			JSONObject jsonparam = new JSONObject(params);
			if(jsonparam.has("url")){
				url = jsonparam.getString("url");
			}
			if(jsonparam.has("login")){
				login = jsonparam.getBoolean("login");
			}
		} catch (JSONException e) {
			// Malformed JSON returns without calling success or error.
			return;
		}
		
		if(callTo.getWebView().getOpenH5PageCallback() != null){
			callTo.getWebView().getOpenH5PageCallback().openH5Page(callTo.getWebView().getContext(),url,login);
		}
		// Success is reported even when no callback exists to open the page.
		callTo.success(pluginResult);
	}

}
