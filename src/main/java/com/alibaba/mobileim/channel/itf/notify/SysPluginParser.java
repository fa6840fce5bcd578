/*
 * Turns a notification body into a plugin. The body's "biz" value is read as a string and parsed
 * again as its own JSON object into a NotifyBizInfo, whose fields are then copied onto a new
 * NotifyPlugin. An invalid body or a missing or empty "biz" value yields null. The id helpers add
 * or remove the same fixed offset used by NotifyJsonParser.
 */
package com.alibaba.mobileim.channel.itf.notify;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class SysPluginParser {
	private static final int SYS_PLUGIN_OFFSET = 0x400000;
	public static final int SYS_PLUGIN_TYPE = 0x400012;


	public static NotifyPlugin parsePlugin(String body) {
	    String biz_json = null;
	    try {
			JSONObject obj = new JSONObject(body);
			if (obj.has("biz")) {
				biz_json = obj.getString("biz");
			}
		} catch (JSONException e) {
		    return null;
		}

	    // A missing "biz" key leaves biz_json null, and parseBizInfo then returns null, so no
	    // plugin is built.
	    NotifyBizInfo notifyBizInfo = parseBizInfo(biz_json);
	    if (notifyBizInfo != null) {
	        NotifyPlugin plugin = new NotifyPlugin();
	        plugin.setBizData(notifyBizInfo.getData());
	        plugin.setType(notifyBizInfo.getType());
	        plugin.setSummary(notifyBizInfo.getSummary());
	        plugin.setFromAppId(notifyBizInfo.getFromAppId());
	        plugin.setToAppId(notifyBizInfo.getToAppId());
	        // The int flag is stored as text, so an absent flag gives "0".
	        plugin.setFlag(""+notifyBizInfo.getFlag());
	        return plugin;
	    }
	    return null;
	}

	private static NotifyBizInfo parseBizInfo(String json) {
		if (TextUtils.isEmpty(json)) return null;

		// Absent keys keep null strings and zero ints. A present key of the wrong type fails the
		// whole parse and returns null.
		NotifyBizInfo bizInfo = new NotifyBizInfo();
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.has("summary")) {
				bizInfo.setSummary(obj.getString("summary"));
			}

			if (obj.has("type")) {
				bizInfo.setType(obj.getInt("type"));
			}

			if (obj.has("data")) {
				bizInfo.setData(obj.getString("data"));
			}

			if (obj.has("fromappid")) {
				bizInfo.setFromAppId(obj.getInt("fromappid"));
			}

			if (obj.has("toappid")) {
				bizInfo.setToAppId(obj.getInt("toappid"));
			}

			if (obj.has("flag")) {
				bizInfo.setFlag(obj.getInt("flag"));
			}

		} catch (JSONException e) {
            return null;
		}

		return bizInfo;
	}

	public static String toSysPluginName(int id) {
		return "sysplugin" + encodeSysId(id);
	}

	public static int encodeSysId(int id) {
		return id + SYS_PLUGIN_OFFSET;
	}

	public static int decodeSysId(int plugin_id) {
		return plugin_id - SYS_PLUGIN_OFFSET;
	}

	public static boolean isSysId(int id) {
		return id >= SYS_PLUGIN_OFFSET;
	}

}
