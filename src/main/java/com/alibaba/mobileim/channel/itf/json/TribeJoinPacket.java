/*
 * Builds the body that answers a join request: tid, manager, recommender, validatecode and an int
 * result. Nothing is parsed, and unpackData always returns 0.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeJoinPacket implements MessageParser {
	private long tid;
	private String manager;
	private String recommender;
	private String validateCode;
	private int result;
	
	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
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

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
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
			// Manager and recommender go out exactly as set, without encodeUid, unlike
			// TribeManagerPacket. A null string makes org.json drop the key instead of writing
			// null.
			json.put("manager", manager);
			json.put("recommender", recommender);
			// The key is lowercase "validatecode", the same spelling TribeJoinAckPacket reads.
			json.put("validatecode", validateCode);
			json.put("result", result);
			return json.toString();
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		return null;
	}

}
