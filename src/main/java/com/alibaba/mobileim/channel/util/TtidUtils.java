/*
 * Resolves the TTID string, preferring a value saved under config_wx_ttid in the app's default
 * SharedPreferences over a string resource.
 */
package com.alibaba.mobileim.channel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alibaba.wxlib.util.SysUtil;

/**
 *处理TTID的工具类
 */
public class TtidUtils {
	private TtidUtils() {
	}
	public static String getTtid(Context context,int ttidId){
		// Reads from SysUtil.appContext, not from the passed context, which is used only for the
		// resource fallback below.
		SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SysUtil.appContext);
		String ttid = localSharedPreferences.getString("config_wx_ttid", "");
		// A missing or empty saved value falls through to context.getString(ttidId).
		if(!TextUtils.isEmpty(ttid)){
			return ttid;
		}
		return context.getString(ttidId);
	}
}
