package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Asks whether the user has signed in today.
 */
public class LoadSignInfoUserReq {
    private String userId;
    private String token;

    public LoadSignInfoUserReq(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
