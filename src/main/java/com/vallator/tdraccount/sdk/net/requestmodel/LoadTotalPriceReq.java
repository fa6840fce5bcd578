package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Loads the user's points total.
 */
public class LoadTotalPriceReq {
    private String userId;
    private String token;

    public LoadTotalPriceReq(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
