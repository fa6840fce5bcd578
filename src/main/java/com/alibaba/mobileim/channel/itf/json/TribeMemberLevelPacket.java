/*
 * Builds a request that sets one member's level in a tribe: the tid, the member's uid passed
 * through encodeUid, and the int level. Replies are not parsed.
 */
package com.alibaba.mobileim.channel.itf.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群用户权限操作
 */
public class TribeMemberLevelPacket extends TribePacket {
	private String member;
	/**
	 * Boxed Long: a null tid makes org.json leave out the "tid" key.
	 */
	private Long tid;
	private int level;

	@Override
	public int unpackData(String data) {
		return 0;
	}
	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		try {
			json.put("tid", tid);
			json.put("member", encodeUid(member));
			json.put("level", level);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
