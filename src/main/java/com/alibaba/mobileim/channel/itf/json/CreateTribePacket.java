/*
 * Builds the JSON request that creates a tribe and reads the server's answer back into the same
 * object. Callers set the type, name, bulletin and member list, call packData to get the body,
 * then pass the reply to unpackData, which fills tid, tribeName and possibly bulletin. unpackData
 * returns -1 only when the reply has no usable tid; subType is never written to or read from JSON
 * here.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTribePacket extends TribePacket {
	private String name;
	private String bulletin;
	private int tribeType;
	private List<String> members;
	private long tid;
	private String tribeName;//应答中群名
	private int subType;
	/**
	 * 获取群类型
	 */
	public int getSubType() {
		return subType;
	}
	
	/**
	 * 设置群类型.
	 */
	public void setSubType(int tag) {
		this.subType = tag;
	}
	
	public String getTribeName() {
		return tribeName;
	}

	public void setTribeName(String tname) {
		tribeName = tname;
	}

	public List<String> getMembers() {
		return members;
	}

	public void setMembers(List<String> members) {
		this.members = members;
	}

	public int getTribeType() {
		return tribeType;
	}

	public void setTribeType(int tribeType) {
		this.tribeType = tribeType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getBulletin() {
		return bulletin;
	}

	public void setBulletin(String bulletin) {
		this.bulletin = bulletin;
	}

	/**
	 * Bulletin is overwritten only when the reply contains it, so otherwise the value sent in the
	 * request is kept.
	 */
	@Override
	public int unpackData(String data) {
		try {
			DiagnosticLog.info("CreateTribePacker","CreateTribePacker unpackData ="+ data);
			JSONObject json = new JSONObject(data);
			// optLong yields 0 when "tid" is missing or not a number, and that 0 is what makes the
			// method return -1.
			tid = json.optLong("tid");
			tribeName = json.optString("tribeName");
			if (json.has("bulletin"))
				bulletin = json.optString("bulletin");
			if (tid == 0) {
				return -1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		try {
			json.put("tribeType", tribeType);
			json.put("name", name);
			json.put("bulletin", bulletin);
			// toMemberArray throws NullPointerException for a null list, and only JSONException is
			// caught here, so setMembers must be called before packData.
			json.put("members", toMemberArray(members));
			return json.toString();
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		return "";
	}


}
