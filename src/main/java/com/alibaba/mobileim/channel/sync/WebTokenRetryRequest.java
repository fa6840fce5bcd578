/*
 * Sends a web-token request through SignKeyHttpRequest with optional extra parameters, and retries
 * once with a refreshed token. It treats both 410 and 400 errors as expiry.
 */
package com.alibaba.mobileim.channel.sync;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.util.Map;

/**
 * token过期重新发送请求
 */
public final class WebTokenRetryRequest extends BaseTokenRequest {

	private Map<String, String> params;
	private Map<String, String> extraParams;
	private String token;

	public WebTokenRetryRequest(Account connection, String token,
			Map<String, String> params, CallbackListener listener) {
		this(connection, token, params, null, listener);
	}

	public WebTokenRetryRequest(Account connection, String token,
			Map<String, String> params, Map<String, String> extraParams,
			CallbackListener listener) {
		super(connection, WXType.WXAppTokenType.webToken, listener);

		this.params = params;
		this.extraParams = extraParams;
		this.token = token;
		// Writes into the caller's map. A missing token becomes the sentinel, so
		// SignKeyHttpRequest answers 410 locally instead of sending.
		if (TextUtils.isEmpty(this.params.get("wx_web_token"))) {
			this.params.put("wx_web_token", "wrongWebToken");
		}

	}

	@Override
	protected byte[] buildBody() {
		if (connection != null) {
			// Overwritten before every send, including the resend from retryRequest, so the
			// refreshed token is used.
			this.params.put("wx_web_token", TokenCache.getInstance().getWebToken(connection));
		}
		SignKeyHttpRequest req = new SignKeyHttpRequest(this.params,
				this.extraParams, this, this.token);
		byte[] ret = req.execute();
		// Set when a retry ran within execute's callbacks; the resend's reply is returned instead.
		if (result != null) {
			return result;
		}
		return ret;
	}

	@Override
	protected String getToken() {
		return this.token;
	}

	@Override
	public void onError(int applicationCode, String applicationError) {
		// Errors arrive from the transport and from BaseTokenRequest.onSuccess for non-success
		// codes. 400 and 410 start retryRequest, which reports 255 if a retry already happened.
		if (applicationCode == 410 || applicationCode == 400) {
			super.retryRequest();
			DiagnosticLog.debug(TAG, "token expiress, start retry.");
		} else {
			super.onError(applicationCode, applicationError);
		}
	}

}
