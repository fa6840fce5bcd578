/*
 * Builds the JSON request for changing a tribe's settings; tid is always sent and each other field
 * only when set. For example, tid 5, name "a" and checkMode -1 give {"tid":5,"name":"a"}.
 * unpackData reads nothing.
 */
package com.alibaba.mobileim.channel.itf.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeModifyPacket extends TribePacket {
	private long tid;
	private String name;
	private String bulletin;
	/**
	 * Defaults to -1, so checkmode is omitted unless a non-negative value is set.
	 */
	private int checkMode = -1;
	private String password;

	@Override
	public int unpackData(String data) {
		return 0;
	}

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		try {
			json.put("tid", tid);
			// Null or empty strings are left out, so an empty name, bulletin or password is never
			// sent.
			if (!TextUtils.isEmpty(name)) {
				json.put("name", name);
			}
			if (!TextUtils.isEmpty(bulletin)) {
				json.put("bulletin", bulletin);
			}
			// Zero is sent; only negative values, such as the default, are skipped.
			if (checkMode >= 0) {
				json.put("checkmode", checkMode);
			}
			if (!TextUtils.isEmpty(password)) {
				json.put("password", password);
			}
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException, so callers get null instead of a request.
		return null;
	}

	public int getCheckMode() {
		return checkMode;
	}

	public void setCheckMode(int checkMode) {
		this.checkMode = checkMode;
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBulletin() {
		return bulletin;
	}

	public void setBulletin(String bulletin) {
		this.bulletin = bulletin;
	}

	public void setPassword(String password){
		this.password = password;
	}

	public String getPassword(){
		return password;
	}
}
