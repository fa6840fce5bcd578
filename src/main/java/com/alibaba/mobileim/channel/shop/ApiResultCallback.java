/*
 * Wraps a CallbackListener and turns a raw JSON reply into an ApiResult before passing it on.
 * Replies that are not exactly one String are reported as error 11, and unparseable JSON as error
 * 400. Errors and progress pass straight through to the wrapped listener.
 */
package com.alibaba.mobileim.channel.shop;

import com.alibaba.mobileim.channel.callback.CallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResultCallback implements CallbackListener {
private CallbackListener listener;
	
	public ApiResultCallback(CallbackListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess(Object... values) {
		if (values == null	|| values.length != 1 || !(values[0] instanceof String)) {
			onError(11, "");
			return;
		}
		ApiResult apiResult = new ApiResult();
		JSONObject json;
		try {
			json = new JSONObject((String)values[0]);
			// A missing code leaves the default 0 and a missing msg leaves null, without failing
			// the call.
			if (json.has("code")) {
				apiResult.code = json.getInt("code");
			}
			if (json.has("msg")) {
				apiResult.message = json.getString("msg");
			}
			if (listener != null) {
				listener.onSuccess(apiResult);
			}
		} catch (JSONException e) {
			onError(400, e.getMessage());
			return;
		}		
	}

	@Override
	public void onError(int errorCode, String reason) {
		if (listener != null) {
			listener.onError(errorCode, reason);
		}
	}

	@Override
	public void onProgress(int errorCode) {
		if (listener != null) {
			listener.onProgress(errorCode);
		}	
	}

}
