/*
 * Builds a request that sets a member's nick in one tribe; replies are not parsed.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.wxlib.util.WxStringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeNickPacket implements MessageParser {
	private long tid;
	private String uid;
	private String nick;

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setUid(String uid) {
		this.uid = uid;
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
			// The uid is lowercased before encoding, so "Bob" and "bob" produce the same value.
			// uid must be set, because toLowerCase on null throws outside the JSONException
			// handler.
			json.put("uid", WxStringUtil.encodeUid(uid.toLowerCase()));
			json.put("nick", nick);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
