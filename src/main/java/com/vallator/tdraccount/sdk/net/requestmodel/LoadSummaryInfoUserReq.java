package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Summary (focus and fans counts, zodiac) of user freeUserId, asked by userId.
 */
public class LoadSummaryInfoUserReq {
    private String userId;
    private String token;
    private String freeUserId;

    public LoadSummaryInfoUserReq(String userId, String token, String freeUserId) {
        this.userId = userId;
        this.token = token;
        this.freeUserId = freeUserId;
    }
}
