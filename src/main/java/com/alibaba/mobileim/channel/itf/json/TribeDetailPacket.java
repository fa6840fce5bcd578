/*
 * Requests the details of one tribe by tid and merges the reply into a TribeMsgData. setTid must
 * be called before both methods: packData sends only the tid, and unpackData copies it into the
 * tribe's id because the reply is not read for a tid.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeDetailPacket implements MessageParser {
	private long tid;
	private TribeMsgData tribe;
	
	public void setTid(long tid){
		this.tid = tid;
	}

	public TribeMsgData getTribe() {
		return tribe;
	}
	
	@Override
	public int unpackData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			// The tribe object is reused across calls, so a key missing from a later reply keeps
			// the value from an earlier one.
			if (tribe == null) {
				tribe = new TribeMsgData();
			}
			
			tribe.setId(tid);
			// Every key is optional, and each one maps onto a generic field, for example checkMode
			// into size, atFlag into count and recvFlag into kind.
			if (json.has("name"))
				tribe.setText(json.getString("name"));
			if (json.has("nick"))
				tribe.setSummary(json.getString("nick"));
			if (json.has("role"))
				tribe.setNote(json.getString("role"));
			if (json.has("tribeType"))
				tribe.setFlag(json.getInt("tribeType"));
			if (json.has("checkMode"))
				tribe.setSize(json.getInt("checkMode"));
			if (json.has("atFlag"))
				tribe.setCount(json.getInt("atFlag"));
			if (json.has("recvFlag"))
				tribe.setKind(json.getInt("recvFlag"));

			return 0;
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			return -1;
		}
	}

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		try {
			json.put("tid", tid);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

}
