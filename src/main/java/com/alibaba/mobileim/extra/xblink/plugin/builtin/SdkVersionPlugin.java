/*
 * Answers the JS query isWindVaneSDK with a fixed result of os android and version 4.5.1, and logs
 * this when the Logger is enabled.
 */
package com.alibaba.mobileim.extra.xblink.plugin.builtin;

import com.alibaba.mobileim.extra.xblink.log.Logger;
import com.alibaba.mobileim.extra.xblink.plugin.PluginCall;
import com.alibaba.mobileim.extra.xblink.plugin.PluginResult;
import com.alibaba.mobileim.extra.xblink.plugin.WVApiPlugin;

/**
 * 报告sdk版本信息的插件
 */
public class SdkVersionPlugin extends WVApiPlugin {

	private static final String TAG = "a";

	@Override
	public boolean execute(String api, String callback, PluginCall callTo) {
		if ("isWindVaneSDK".equals(api)) {
			// The callback argument holds the JS parameters, and reportVersion does not read them.
			reportVersion(callTo, callback);
		}
		// Returns true for every api name, including names this plugin does not handle.
		return true;
	}

	/**
	 * 向JS层报告版本信息
	 * 
	 * @param callTo 插件调用
	 * @param param js传递的参数
	 */
	public void reportVersion(PluginCall callTo, String param) {
		PluginResult result = new PluginResult();
		result.addData("os", "android");
		result.addData("version", "4.5.1");
		if (Logger.isEnabled()) {
			Logger.debug("Base", "isWindVaneSDK: version=4.5.1");
		}
		callTo.success(result);
	}
}
