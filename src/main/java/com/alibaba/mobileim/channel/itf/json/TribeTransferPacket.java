/*
 * Builds a request carrying a tid and a transportee uid passed through encodeUid; replies are not
 * parsed, and unpackData always returns 0.
 */
package com.alibaba.mobileim.channel.itf.json;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeTransferPacket extends TribePacket {
	private long tid;
	private String transportee;

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getTransportee() {
		return transportee;
	}

	public void setTransportee(String transportee) {
		this.transportee = transportee;
	}

	@Override
	public int unpackData(String data) {
		return 0;
	}

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		try {
			json.put("tid", tid);
			// The uid is encoded without lowercasing, unlike TribeNickPacket and
			// TribeOperationPacket.
			json.put("transportee", encodeUid(transportee));
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

}
