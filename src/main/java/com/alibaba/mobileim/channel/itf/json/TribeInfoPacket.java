/*
 * Requests a tribe's info and parses the reply into a TribeMsgData. setTribe must come before
 * packData, which reads the tribe's id, and its level as lastModified. unpackData writes
 * lastModified back into level, so the same object carries the version from reply to the next
 * request.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeInfoPacket  implements MessageParser{
	private TribeMsgData tribe;
	
	public TribeMsgData getTribe() {
		return tribe;
	}

	public void setTribe(TribeMsgData tribe) {
		this.tribe = tribe;
	}

	@Override
	public String packData() {
		JSONObject json = new JSONObject();
		try {
			json.put("tid", tribe.getId());
			json.put("lastModified", tribe.getLevel());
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
			// An existing tribe object is updated in place rather than replaced.
			if(tribe==null)
				tribe = new TribeMsgData();
			// All seven keys are required. A missing key throws JSONException and returns -1, with
			// the fields set before it already changed.
			tribe.setId(json.getLong("tid"));
			tribe.setUrl(json.getString("icon"));
			tribe.setText(json.getString("name"));
			tribe.setValue(json.getString("bulletin"));
			tribe.setState(json.getInt("memberCount"));
			tribe.setLevel(json.getInt("lastModified"));
			tribe.setSize(json.getInt("checkMode"));
			
			return 0;
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			return -1;
		}
	}
}
