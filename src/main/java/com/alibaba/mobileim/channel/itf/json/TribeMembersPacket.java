/*
 * Requests a tribe's member list and parses the reply into TribeMember objects. packData sends tid
 * and the cached lastModified. unpackData replaces lastModified with the reply's value and
 * rebuilds members, and it does not read tid from the reply, so setTid stays the caller's job.
 */
package com.alibaba.mobileim.channel.itf.json;

import java.util.ArrayList;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群成员协议数据
 * 
 */
public class TribeMembersPacket implements MessageParser {
	private ArrayList<TribeMember> members;
	private int lastModified;
	private long tid;

	public ArrayList<TribeMember> getMembers() {
		return members;
	}

	public void setMembers(ArrayList<TribeMember> members) {
		this.members = members;
	}

	public int getLastModified() {
		return lastModified;
	}

	public void setLastModified(int lastModified) {
		this.lastModified = lastModified;
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		try {
			json.put("tid", tid);
			json.put("lastModified", lastModified);
			return json.toString();
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		return null;
	}

	@Override
	public int unpackData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONArray array = json.getJSONArray("members");
			lastModified = json.getInt("lastModified");
			// The list is reused and cleared, so a reference from getMembers sees the new
			// contents. On failure it keeps only the members parsed before the bad entry.
			if (members == null) {
				members = new ArrayList<TribeMember>();
			} else {
				members.clear();
			}
			int cnt = array.length();
			for (int i = 0; i < cnt; i++) {
				// Each entry needs nick, uid and role, and a missing one returns -1. Uids are
				// stored as received, with no decoding.
				JSONObject jbItem = (JSONObject) array.get(i);
				TribeMember member = new TribeMember();
				member.setNick(jbItem.getString("nick"));
				member.setUid(jbItem.getString("uid"));
				member.setRole(jbItem.getString("role"));
				members.add(member);
			}
			return 0;
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			return -1;
		}
	}

}
