/*
 * Builds the JSON for a tribe verification request, always sending tid, vinfo and checkMode, even
 * when never set; unpackData reads nothing.
 */
package com.alibaba.mobileim.channel.itf.json;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeVerifyInfoPacket extends TribePacket {
	private long tid;
	private String vinfo="";
	private int checkMode;

	@Override
	public int unpackData(String data) {
		return 0;
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getVerifyInfo() {
		return vinfo;
	}

	public void setVerifyInfo(String verifyInfo) {
		vinfo = verifyInfo;
	}

	public int getCheckMode() {
		return checkMode;
	}

	public void setCheckMode(int checkMode) {
		this.checkMode = checkMode;
	}

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		try {
			json.put("tid", tid);
			json.put("vinfo", vinfo);
			// Uses the key "checkMode", while TribeModifyPacket writes "checkmode".
			json.put("checkMode", checkMode);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// Returns null when JSON building fails.
			return null;
		}
	}

}
