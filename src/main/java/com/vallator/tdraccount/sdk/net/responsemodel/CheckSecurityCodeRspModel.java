package com.vallator.tdraccount.sdk.net.responsemodel;

/**
 * Reply of a checked security code: the user the phone belongs to.
 */
public class CheckSecurityCodeRspModel {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
