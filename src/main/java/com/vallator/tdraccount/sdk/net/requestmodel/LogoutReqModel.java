package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Ends the session of the token.
 */
public class LogoutReqModel {
    private String userId;
    private String token;

    public LogoutReqModel(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
