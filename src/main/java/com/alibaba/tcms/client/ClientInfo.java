package com.alibaba.tcms.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One client app of the push service as ClientMapCodec stores it; toString gives the JSON text the
 * codec reads back.
 */
public class ClientInfo {

	public boolean disable;

	public int clientPriority;

	public int servicePriority;

	public String appKey;

	public long regTime;

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("disable", disable);
			json.put("clientPriority", clientPriority);
			json.put("servicePriority", servicePriority);
			json.put("appKey", appKey);
			json.put("regTime", regTime);
		} catch (JSONException e) {
			// only non-finite numbers fail, and there are none here
		}
		return json.toString();
	}
}
