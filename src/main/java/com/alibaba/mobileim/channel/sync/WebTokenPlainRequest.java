/*
 * Sends a web-token request through TokenCheckHttpRequest.execute. The cached web token goes into
 * params at construction and again before every send. BaseTokenRequest handles the refresh and a
 * single resend on expiry.
 */
package com.alibaba.mobileim.channel.sync;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.WXType;

import java.util.Map;

public class WebTokenPlainRequest extends BaseTokenRequest {

	private String token;
	private Map<String, String> params;

	public WebTokenPlainRequest(Account connection, String token,
			Map<String, String> params, CallbackListener listener) {
		super(connection, WXType.WXAppTokenType.webToken, listener);

		this.token = token;
		this.params = params;
		if(connection!=null){
			TokenCache cache = TokenCache.getInstance();
			String webToken = cache.getWebToken(connection);
			// getWebToken returns the sentinel for a missing or expired token; this check covers
			// an empty stored value.
			if(TextUtils.isEmpty(webToken)){
				this.params.put("wx_web_token", "wrongWebToken");
			}else{
				this.params.put("wx_web_token", webToken);
			}
			
		}
	}

	@Override
	public byte[] buildBody() {
		if(connection!=null){
			TokenCache cache = TokenCache.getInstance();
			String webToken = cache.getWebToken(connection);
			// Re-read before every send so that the resend after retryRequest carries the newly
			// saved token.
			params.put("wx_web_token", webToken);
		}
		TokenCheckHttpRequest req = new TokenCheckHttpRequest(token, params,
				this);
		byte[] ret = req.execute();
		// Set when execute's callbacks started a retry; the resend's reply then replaces this one.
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
