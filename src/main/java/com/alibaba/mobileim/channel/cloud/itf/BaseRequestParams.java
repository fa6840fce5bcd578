package com.alibaba.mobileim.channel.cloud.itf;

import com.alibaba.mobileim.channel.util.ChannelUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one roaming (cloud) request. The code shows neither the key names nor the
 * signing, so they are plain: each setter stores its value under its own name without "set"
 * (setUniqKey under "uniqKey", setStartTime under "startTime" ...), and every token signature is
 * the lower-case hex MD5 of token + timestamp + nonce, stored under "sign" (the cloud token) or
 * "qsign" (the roaming-password token). Over the socket the parameters travel as one JSON object
 * (numbers and arrays as such), over HTTP as form fields (all as text).
 */
public class BaseRequestParams {

	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	protected void put(String key, Object value) {
		params.put(key, value);
	}

	protected void remove(String key) {
		params.remove(key);
	}

	/** The hex MD5 of token + timestamp + nonce. */
	public static String signature(String token, long timestamp, String nonce) {
		return ChannelUtil.md5(token + timestamp + nonce);
	}

	public void setTimestamp(long timestamp) {
		put("timestamp", timestamp);
	}

	public void setUniqKey(String uniqKey) {
		put("uniqKey", uniqKey);
	}

	public void setRequestId(String requestId) {
		put("requestId", requestId);
	}

	public void setNonce(String nonce) {
		put("nonce", nonce);
	}

	public void setUid(String uid) {
		put("uid", uid);
	}

	public void setClientTime(long clientTime) {
		put("clientTime", clientTime);
	}

	public void setStartTime(long startTime) {
		put("startTime", startTime);
	}

	public void setEndTime(long endTime) {
		put("endTime", endTime);
	}

	public void setCount(int count) {
		put("count", count);
	}

	public void setTribeId(long tribeId) {
		put("tribeId", tribeId);
	}

	/** Signs with the cloud token; nonce is the request id or nonce sent with it. */
	public void setTokenSign(String token, long timestamp, String nonce) {
		put("sign", signature(token, timestamp, nonce));
	}

	public void sign(String token, long timestamp, String nonce) {
		setTokenSign(token, timestamp, nonce);
	}

	public void setCloudToken(String token, long timestamp, String nonce) {
		setTokenSign(token, timestamp, nonce);
	}

	public void setAccessToken(String token, long timestamp, String nonce) {
		setTokenSign(token, timestamp, nonce);
	}

	/** Signs with the roaming-password token (absent until the password was verified). */
	public void setQTokenSign(String qToken, long timestamp, String nonce) {
		if (qToken != null) {
			put("qsign", signature(qToken, timestamp, nonce));
		}
	}

	/** The JSON text sent over the socket. */
	public String getSocketParams() {
		try {
			JSONObject json = new JSONObject();
			for (Map.Entry<String, Object> e : params.entrySet()) {
				json.put(e.getKey(), e.getValue());
			}
			return json.toString();
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String toBinaryRequest() {
		return getSocketParams();
	}

	public String buildTcpRequest() {
		return getSocketParams();
	}

	public String buildChannelRequest() {
		return getSocketParams();
	}

	/** The form fields posted over HTTP. */
	public Map<String, String> getHttpParams() {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			fields.put(e.getKey(), String.valueOf(e.getValue()));
		}
		return fields;
	}

	public Map<String, String> toHttpParams() {
		return getHttpParams();
	}

	public Map<String, String> buildHttpParams() {
		return getHttpParams();
	}

	public Map<String, String> getParams() {
		return getHttpParams();
	}
}
