/*
 * Holds the login reply, read through getters. No setter exists, so nothing in this class changes
 * the values once the object is filled.
 */
package com.vallator.tdraccount.sdk.net.responsemodel;

/**
 * Reply of a login: the session's tokens and the user's push tags.
 */
public class LoginRspModel {
    private String userId;
    private String IMAppId;
    private String IMAppToken;
    private String token;
    private String refreshToken;
    /**
     * expiresIn is an int here, while expireIn in RefreshTokenRspModel is a String, so a refresh
     * result has to be parsed before comparing the two.
     */
    private int expiresIn;
    private String umTags;

    public String getUserId() {
        return userId;
    }

    public String getIMAppId() {
        return IMAppId;
    }

    public String getIMAppToken() {
        return IMAppToken;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public String getUmTags() {
        return umTags;
    }
}
