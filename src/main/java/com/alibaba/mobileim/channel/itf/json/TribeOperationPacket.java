/*
 * Builds a request carrying a tid, one member uid, an int type and info text. Replies are not
 * parsed, and unpackData always returns 0.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.wxlib.util.WxStringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeOperationPacket implements MessageParser {
	private long tid;
	private String uid;
	private String info;
	private int type;

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setType(int type) {
		this.type = type;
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
			// As in TribeNickPacket, the uid is lowercased and then encoded, and it must not be
			// null.
			json.put("uid",WxStringUtil.encodeUid(uid.toLowerCase()));
			json.put("type", type);
			// A null info makes org.json leave out the "info" key.
			json.put("info", info);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
