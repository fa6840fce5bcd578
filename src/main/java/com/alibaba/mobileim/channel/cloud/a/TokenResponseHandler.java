/*
 * Handles the reply to an app-token request. It reads the JSON token string from the single
 * ImRspGetToken result and stores its uniqkey, token and expire values in the TokenStore, with the
 * current time as the issue time. It then signals success to the wrapped callback. A missing,
 * empty or unparsable reply ends in onError with code 255.
 */
package com.alibaba.mobileim.channel.cloud.a;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;
import com.alibaba.mobileim.channel.service.TokenStore;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理获取Token请求的响应
 *
 */
class TokenResponseHandler implements CallbackListener {
	private TokenStore tokenStore;
	private CallbackListener callback;
	private static final String TAG = "g";

	TokenResponseHandler(CallbackListener callback, TokenStore tokenStore) {
		this.callback = callback;
		this.tokenStore = tokenStore;
	}

	@Override
	public void onSuccess(Object... response) {
		// A result count other than one, or a null reply, skips to the 255 error at the end.
		if ((response != null) && (response.length == 1)) {
			ImRspGetToken tokenReply = (ImRspGetToken) response[0];
				
			if(tokenReply != null){			
				DiagnosticLog.debug(TAG, "ReqGetToken retcode:" + tokenReply.getRetcode()
						+ " type:" + (int) tokenReply.getType());
			}
				
			if (tokenReply != null) {
				String result = tokenReply.getToken();
				try {
					if (!(TextUtils.isEmpty(result))) {
						JSONObject json = new JSONObject(result);
						if (json != null) {
							String uniqKey = json.getString("uniqkey");
							String token = json.getString("token");
							// getString and getLong throw JSONException when a key is missing; the
							// exception is logged and leads to the 255 error.
							long expire = json.getLong("expire");
							if (tokenStore != null)
								try {
									tokenStore.setCloudUniqKey(uniqKey);
									tokenStore.setCloudExpire(expire);
									tokenStore.setCloudToken(token);
									// The issue time is the local clock when the reply arrives;
									// BaseCloudRequest adds expire seconds to it to judge expiry.
									tokenStore.setCloudTokenTime(System
											.currentTimeMillis());
								} catch (Exception ex) {
									// A failure while storing is only logged; the callback still
									// gets onSuccess.
									DiagnosticLog.errorWithThrowable("WxException",
											ex.getMessage(), ex);
								}
							if (callback != null)
								callback.onSuccess();
							return;
						}
					}
				} catch (JSONException ex) {
					DiagnosticLog.errorWithThrowable("WxException",
							ex.getMessage(), ex);
				}
			}
		}
		// Reached for every path that did not store a token and return.
		onError(255, "");
	}

	@Override
	public void onError(int errcode, String errinfo) {
		if (callback != null)
			callback.onError(errcode, errinfo);
	}

	@Override
	public void onProgress(int progress) {

	}
}
