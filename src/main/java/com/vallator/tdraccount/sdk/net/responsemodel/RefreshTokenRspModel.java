package com.vallator.tdraccount.sdk.net.responsemodel;

/**
 * Reply of a token refresh: the new token pair of the user.
 */
public class RefreshTokenRspModel {
    private String userId;
    private String token;
    private String refreshToken;
    private String expireIn;
    private String umTags;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getExpireIn() {
        return expireIn;
    }

    public String getUmTags() {
        return umTags;
    }
}
