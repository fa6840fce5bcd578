package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Loads the profile of the signed-in user.
 */
public class LoadInfoUserReqModel {
    private String userId;
    private String token;

    public LoadInfoUserReqModel(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
