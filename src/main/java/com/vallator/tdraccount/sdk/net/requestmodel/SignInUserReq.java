package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Daily sign-in for points.
 */
public class SignInUserReq {
    private String userId;
    private String token;

    public SignInUserReq(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
