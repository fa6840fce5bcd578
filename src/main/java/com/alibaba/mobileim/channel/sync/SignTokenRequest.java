/*
 * Sends a signed request through SignKeyHttpRequest and relies on BaseTokenRequest to refresh the
 * sign token and resend once when the reply reports expiry.
 */
package com.alibaba.mobileim.channel.sync;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.ChannelUtil;

import java.util.Map;

/**
 * 基于签名验证的请求
 */
public class SignTokenRequest extends BaseTokenRequest {

	private Map<String, String> params;
	private String token;

	public SignTokenRequest(Account connection, String token,
			Map<String, String> params, CallbackListener listener) {
		super(connection, WXType.WXAppTokenType.signToken, listener);

		this.params = params;
		this.token = token;
	}

	@Override
	protected byte[] buildBody() {
		if (connection != null) {
			// Runs on every call, including the resend from retryRequest, and replaces params with
			// the returned map.
			params = ChannelUtil.addAccountParams(connection, params);
		}
		SignKeyHttpRequest req = new SignKeyHttpRequest(params, null, this,
				token);
		byte[] ret = req.execute();
		// execute reports synchronously through this object. If that started a retry, result holds
		// the resend's reply, which is returned instead.
		if (result != null) {
			return result;
		}
		return ret;
	}

	@Override
	protected String getToken() {
		return token;
	}
}
