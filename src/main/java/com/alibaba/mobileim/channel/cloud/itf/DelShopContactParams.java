package com.alibaba.mobileim.channel.cloud.itf;

import org.json.JSONArray;

/** Removal of contacts from the recent list (uids: the cloud ids, comma separated, and as array). */
public class DelShopContactParams extends BaseRequestParams {

	public void setUids(String uids) {
		put("uids", uids);
	}

	public void setUidArray(JSONArray uids) {
		put("uidArray", uids);
	}
}
