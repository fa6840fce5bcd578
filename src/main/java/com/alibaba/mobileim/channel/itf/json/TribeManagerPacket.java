/*
 * Builds a manager's answer to a join request: tid, the manager and recommender uids passed
 * through encodeUid, validatecode and result. Replies are not parsed, and unpackData always
 * returns 0.
 */
package com.alibaba.mobileim.channel.itf.json;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeManagerPacket extends TribePacket {
	private String manager;
	private String recommender;
	private int result;
	private String validateCode;
	/**
	 * tid is a boxed Long. If it is left null, org.json drops the "tid" key instead of writing 0.
	 */
	private Long tid;
	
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

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public Long getTid() {
		return tid;
	}

	public void setTid(Long tid) {
		this.tid = tid;
	}
	
	public String getValidateCode() {
		return validateCode;
	}

	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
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
			// These uids are encoded here, whereas TribeJoinPacket sends the same keys unencoded.
			json.put("manager", encodeUid(manager));
			json.put("recommender", encodeUid(recommender));
			json.put("validatecode", validateCode);
			json.put("result", result);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

}
