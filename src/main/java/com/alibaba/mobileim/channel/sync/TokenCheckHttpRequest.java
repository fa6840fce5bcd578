/*
 * Short-circuits an HTTP request whose wx_web_token parameter holds the placeholder set by
 * FileUploadRequest. Instead of sending, it passes a JSON message with code 410 to the listener's
 * onSuccess and returns the same text as UTF-8 bytes. Any other parameters go through
 * super.execute.
 */
package com.alibaba.mobileim.channel.sync;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.sync.AtMessageParser;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.wxlib.util.http.BaseHttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class TokenCheckHttpRequest extends BaseHttpRequest {

	public TokenCheckHttpRequest(String token, Map<String, String> params,
                                 CallbackListener listener) {
		super(token, params, listener);
	}

	public TokenCheckHttpRequest(String token, String account,
                                 Map<String, String> params, CallbackListener listener) {
		super(token, account, params, listener);
	}

	@Override
	public byte[] execute() {
		Map<String, String> res = AtMessageParser.parseUrlParams(this.params);
		if (res != null && res.containsKey("wx_web_token")) {
			String webToken = res.get("wx_web_token");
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
