package com.alibaba.mobileim.extra.xblink.plugin;

import org.json.JSONException;
import org.json.JSONObject;

/** The data of a plugin's reply to a page, a JSON object. */
public class PluginResult {

	private final JSONObject data = new JSONObject();

	public void addData(String key, String value) {
		try {
			data.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String toJson() {
		return data.toString();
	}
}
