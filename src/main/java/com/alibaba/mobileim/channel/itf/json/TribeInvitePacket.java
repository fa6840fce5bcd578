/*
 * Builds the request that invites users into a tribe: tid, tribeType and an invitees array of
 * {"uid": encoded uid} objects from toMemberArray. Replies are not parsed.
 */
package com.alibaba.mobileim.channel.itf.json;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeInvitePacket extends TribePacket {

	private int tribeType;
	private long tid;
	private List<String> invitees;

	@Override
	public int unpackData(String data) {
		return 0;
	}

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		try {
			json.put("tid", tid);
			json.put("tribeType", tribeType);
			// invitees must be set, because toMemberArray throws NullPointerException and this
			// block catches only JSONException.
			json.put("invitees", toMemberArray(invitees));
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public int getTribeType() {
		return tribeType;
	}

	public void setTribeType(int tribeType) {
		this.tribeType = tribeType;
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public List<String> getInvitees() {
		return invitees;
	}

	public void setInvitees(List<String> invitees) {
		this.invitees = invitees;
	}

}
