package com.alibaba.mobileim.channel.itf.json;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TribeMemberIdsPacket extends TribePacket {
	private long tid;
	private List<String> members;

	public void setTid(long tid) {
		this.tid = tid;
	}

	public void setMembers(List<String> members) {
		this.members = members;
	}

	@Override
	public int unpackData(String data) {
		return 0;
	}

	@Override
	public String packData() {
		Map<String,Object> request = new HashMap<String,Object>();
		request.put("tid", tid);
		request.put("members", members);
		try {
			// The map is converted to JSON directly, with members kept as a JSON array of strings.
			// Any JSON failure yields an empty string.
			return new JSONObject(request).put("members", new JSONArray(members)).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
		
	}

}
