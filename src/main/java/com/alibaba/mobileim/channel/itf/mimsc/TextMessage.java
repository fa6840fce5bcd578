/*
 * Packs the text as the JSON object {"text": ...}, encoded with the platform default charset.
 * Unpacking ignores its input and returns 0.
 */
package com.alibaba.mobileim.channel.itf.mimsc;

import com.alibaba.mobileim.channel.itf.Packable;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessage implements Packable {

	private String text;

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public byte[] packData() {
	    JSONObject root = new JSONObject();
	    try {
	    	// With a null text, org.json's put removes the key, so the output is an empty object.
	    	root.put("text", text);
		} catch (JSONException e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		return root.toString().getBytes();
	}

	@Override
	public int unpackData(byte[] buffer) {
		return 0;
	}

}
