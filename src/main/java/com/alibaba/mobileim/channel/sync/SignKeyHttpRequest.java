/*
 * Answers locally with the JSON the server gives for an expired token when its parameters carry a
 * sentinel token, and otherwise sends through ParamHttpRequest. Two sentinels are checked:
 * "dumyKey" as "sign_key" and "wrongWebToken" as "wx_web_token". The fake reply goes to the
 * listener's onSuccess as a String, so BaseTokenRequest reads code 410 and starts its token
 * refresh without a network round trip. The same bytes are also returned to the caller.
 */
package com.alibaba.mobileim.channel.sync;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.wxlib.util.http.ParamHttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class SignKeyHttpRequest extends ParamHttpRequest {

	public SignKeyHttpRequest(Map<String, String> params,
                              Map<String, String> extraParams, CallbackListener logger, String urlHeader) {
		super(params, extraParams, logger, urlHeader);
	}

	public SignKeyHttpRequest(Map<String, String> params, String urlHeader) {
		super(params, urlHeader);
	}

	@Override
	protected byte[] doExecute() {
		return super.doExecute();
	}

	@Override
	public byte[] execute() {
		// "dumyKey" is the key TokenCache.getSignToken returns when no unexpired sign token
		// exists.
		if (this.params != null && this.params.containsKey("sign_key")) {
			String signKey = this.params.get("sign_key");
			if (!TextUtils.isEmpty(signKey) && signKey.equals("dumyKey")) {
				String msg = "{\"msg\":\"token校验失败\",\"code\":410}";
				if (this.listener != null) {
					// Delivered as a success carrying code 410, which is the same path a real
					// expired-token reply takes.
					this.listener.onSuccess(new Object[] { msg });
				}
				try {
					// If encoding throws, execution continues to the web-token check and then
					// possibly to the real request.
					return msg.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
				}
			}
		}
		// Checked only when the sign key is not the sentinel.
		if (this.params != null && this.params.containsKey("wx_web_token")) {
			String webToken = this.params.get("wx_web_token");
			if (!TextUtils.isEmpty(webToken)
					&& webToken.equals("wrongWebToken")) {
				String msg = "{\"msg\":\"token校验失败\",\"code\":410}";
				if (this.listener != null) {
					this.listener.onSuccess(new Object[] { msg });
				}
				try {
					return msg.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
				}
			}
		}
		return super.execute();
	}

}
