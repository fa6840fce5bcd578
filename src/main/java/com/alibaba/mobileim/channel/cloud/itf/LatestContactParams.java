/*
 * Each setter stores its value under its own key in the inherited map, which is sent as socket
 * JSON or as HTTP form fields.
 */
package com.alibaba.mobileim.channel.cloud.itf;

/** The recent contacts (cloud command 4100, "imcloud/contact/recent"). */
public class LatestContactParams extends BaseRequestParams {

	public void setUids(String uids) {
		put("uids", uids);
	}

	public void setLimit(int limit) {
		// Goes as a JSON number over the socket and as text over HTTP.
		put("limit", limit);
	}

	public void setModeCode(int modeCode) {
		put("modeCode", modeCode);
	}

	public void setMode(String mode) {
		put("mode", mode);
	}
}
