/*
 * A mutable bean of three Strings and one int with pass-through getters and setters; the
 * underscored field names carry over into accessors such as getAccess_token.
 */
package com.dramedor.auto.model;

/**
 * A WeChat access token (access_token reply).
 */
public class WeiXinToken {

    private String access_token;
    /**
     * A plain int, 0 until set; the class does not record when the token was received, so judging
     * expiry needs a time recorded outside this class.
     */
    private int expires_in;
    private String refresh_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
        this.expires_in = expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }
}
