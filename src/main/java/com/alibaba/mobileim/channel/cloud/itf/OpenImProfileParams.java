package com.alibaba.mobileim.channel.cloud.itf;

import org.json.JSONArray;

/** Profiles of users ("imcloud/openim/user/profile"): uids as JSON array text and as array. */
public class OpenImProfileParams extends BaseRequestParams {

	public void setUidsJson(String uids) {
		put("uids", uids);
	}

	public void setUids(JSONArray uids) {
		put("uids", uids);
	}
}
