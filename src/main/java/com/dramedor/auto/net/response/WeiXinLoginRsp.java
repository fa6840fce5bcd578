/*
 * Session bean filled after sign-in: the app user id, a separate id and token for instant
 * messaging, the API token with its refresh token and lifetime, and the umTags string.
 */
package com.dramedor.auto.net.response;

/**
 * Reply of loginByWeixin.do: the session of the user signed in with WeChat.
 */
public class WeiXinLoginRsp {

    private String userId;
    /**
     * The upper-case field name is kept, so the accessors are getIMAppId and setIMAppId.
     */
    private String IMAppId;
    private String IMAppToken;
    private String token;
    private String refreshToken;
    /**
     * Stored as a plain int; the bean neither converts it nor records when it arrived, so the
     * caller must work out any expiry time.
     */
    private int expiresIn;
    private String umTags;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIMAppId() {
        return IMAppId;
    }

    public void setIMAppId(String IMAppId) {
        this.IMAppId = IMAppId;
    }

    public String getIMAppToken() {
        return IMAppToken;
    }

    public void setIMAppToken(String IMAppToken) {
        this.IMAppToken = IMAppToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getUmTags() {
        return umTags;
    }

    public void setUmTags(String umTags) {
        this.umTags = umTags;
    }
}
