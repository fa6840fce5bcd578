/*
 * Sends a web-token request over two paths that share one params map. buildBody sends through
 * TokenCheckHttpRequest.executeDirect and feeds replies into BaseTokenRequest's expiry handling.
 * send passes the constructor's account and returns executeForResult's boolean. Both paths first
 * write the current cached web token into params.
 */
package com.alibaba.mobileim.channel.sync;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.WXType;

import java.util.Map;

/**
 * token请求
 */
public class WebTokenRequest extends BaseTokenRequest {

    private Map<String, String> params;
    private String token;
    /**
     * Set only by the five-argument constructor and read only by send.
     */
    private String account;

    public WebTokenRequest(Account connection, String token,
                           Map<String, String> params, CallbackListener listener) {
        super(connection, WXType.WXAppTokenType.webToken, listener);
        // init writes the token field into the caller's map, so the caller's map changes too.
        init(token, params);
    }

    public WebTokenRequest(Account connection, String token, String account,
                           Map<String, String> params, CallbackListener listener) {
        super(connection, WXType.WXAppTokenType.webToken, listener);
        init(token, params);
        this.account = account;
    }

    private void init(String token, Map<String, String> params) {
        this.token = token;
        this.params = params;
        if (connection != null) {
            TokenCache cache = TokenCache.getInstance();
            String webToken = cache.getWebToken(connection);
            // getWebToken returns the sentinel for a missing or expired token, so this branch only
            // catches an empty stored value.
            if (TextUtils.isEmpty(webToken)) {
                this.params.put("wx_web_token", "wrongWebToken");
            } else {
                this.params.put("wx_web_token", webToken);
            }
        }
    }

    @Override
    public byte[] buildBody() {
        if(connection!=null){
            TokenCache cache = TokenCache.getInstance();
            String webToken = cache.getWebToken(connection);
            params.put("wx_web_token", webToken);
        }
        TokenCheckHttpRequest req = new TokenCheckHttpRequest(token, params,
                this);
        // The local 410 shortcut in TokenCheckHttpRequest is defined on execute, not on
        // executeDirect.
        byte[] ret = req.executeDirect();
        // Set when a retry ran inside the callbacks of executeDirect; the resend's reply is
        // returned instead.
        if (result != null) {
            return result;
        }
        return ret;
    }

    /**
     * Returns executeForResult's outcome directly and never reads result. A retry started through
     * the callbacks resends through buildBody, not through send.
     */
    public boolean send() {
        if(connection!=null){
            TokenCache cache = TokenCache.getInstance();
            String webToken = cache.getWebToken(connection);
            params.put("wx_web_token", webToken);
        }
        TokenCheckHttpRequest req = new TokenCheckHttpRequest(token, account, params,
                this);
        boolean ret = req.executeForResult();

        return ret;
    }

    @Override
    protected String getToken() {
        return token;
    }
}
