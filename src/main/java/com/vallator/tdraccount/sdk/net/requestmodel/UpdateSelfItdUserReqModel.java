package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Changes the self introduction (signature).
 */
public class UpdateSelfItdUserReqModel {
    private String userId;
    private String selfItd;
    private String token;

    public UpdateSelfItdUserReqModel(String userId, String selfItd, String token) {
        this.userId = userId;
        this.selfItd = selfItd;
        this.token = token;
    }
}
