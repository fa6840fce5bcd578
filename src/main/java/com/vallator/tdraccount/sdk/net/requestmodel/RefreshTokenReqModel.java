package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Trades the refresh token for a new token pair.
 */
public class RefreshTokenReqModel {
    private String refreshToken;

    public RefreshTokenReqModel(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
