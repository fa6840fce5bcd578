/*
 * Parses an incoming join notice for a tribe into fields that callers read through the getters.
 * packData returns null, so the class only receives. Uids are stored as they arrive, with no
 * decoding.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeJoinAckPacket implements MessageParser {
	private long tid;
	private String name;
	private String recommender;
	private String validateCode;
	private int tribeType;
	private String ackId;
	private String manager;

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

	public String getRecommender() {
		return recommender;
	}

	public void setRecommender(String recommender) {
		this.recommender = recommender;
	}

	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	public int getTribeType() {
		return tribeType;
	}

	public void setTribeType(int tribeType) {
		this.tribeType = tribeType;
	}

	public String getAckId() {
		return ackId;
	}

	public void setAckId(String ackId) {
		this.ackId = ackId;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	@Override
	public int unpackData(String data) {
		try {
			// Every key is required and the fields are assigned in order. A reply without
			// "manager" therefore updates tid, name, recommender and validateCode, keeps the old
			// ackId and tribeType, and returns -1.
			JSONObject json = new JSONObject(data);
			tid = json.getLong("tid");
			name = json.getString("name");
			recommender = json.getString("recommender");
			// The key on the wire is lowercase "validatecode", while the field is camel case.
			validateCode = json.getString("validatecode");
			manager = json.getString("manager");
			ackId = json.getString("ackId");
			tribeType = json.getInt("tribeType");
			return 0;
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			return -1;
		}
	}

	@Override
	public String packData() {
		return null;
	}

}
