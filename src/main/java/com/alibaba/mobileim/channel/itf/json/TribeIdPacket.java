/*
 * Builds a request whose body is only the tid, such as {"tid":42}; replies are not parsed, and
 * unpackData always returns 0.
 */
package com.alibaba.mobileim.channel.itf.json;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeIdPacket extends TribePacket {
	private long tid;

	@Override
	public int unpackData(String data) {
		return 0;
	}

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		try {
			json.put("tid", tid);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

}
