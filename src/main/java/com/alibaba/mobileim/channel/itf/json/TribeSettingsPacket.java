/*
 * Builds a request that updates a tribe's settings: tid and atall are always sent, and name,
 * bulletin, checkmode and password are sent only when set. Replies are not parsed.
 */
package com.alibaba.mobileim.channel.itf.json;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.itf.MessageParser;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeSettingsPacket implements MessageParser {
	private long tid;
	private String name;
	private String bulletin;
	/**
	 * -1 means not set: anything below 0 leaves "checkmode" out of the request.
	 */
	private int checkMode = -1;
	private int atAll;
	private String password;

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setAtAll(int atAll) {
		this.atAll = atAll;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBulletin(String bulletin) {
		this.bulletin = bulletin;
	}

	public void setCheckMode(int checkMode) {
		this.checkMode = checkMode;
	}

	public void setPassword(String password) {
		this.password = password;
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
			// atall is always included and is 0 unless setAtAll was called.
			json.put("atall", atAll);
			if (!TextUtils.isEmpty(name)) {
				json.put("name", name);
			}
			if (!TextUtils.isEmpty(bulletin)) {
				json.put("bulletin", bulletin);
			}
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
		return null;
	}

}
