/*
 * Builds the JSON text of an acknowledgement: an object whose "operation" and "ackId" keys take
 * the two field values, produced through the MessageParser contract. Parsing does nothing and
 * returns 0.
 */
package com.alibaba.mobileim.channel.itf.json;

import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AckRequest implements MessageParser {
	private String operation;
	
	private String ackId;
	
	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getAckId() {
		return ackId;
	}

	public void setAckId(String ackId) {
		this.ackId = ackId;
	}

	@Override
	public String packData() {
		JSONObject root = new JSONObject();
		
		try {
			root.put("operation", operation);
			root.put("ackId", ackId);
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			// A JSONException is logged and the result becomes null instead of partial JSON, so
			// callers of packData must handle a null return.
			return null;
		}
		return root.toString();
	}

	@Override
	public int unpackData(String in) {
		return 0;
	}
	
}
