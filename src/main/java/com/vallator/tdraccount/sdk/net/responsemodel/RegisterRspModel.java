package com.vallator.tdraccount.sdk.net.responsemodel;

/**
 * Reply of a registration: the new user's id.
 */
public class RegisterRspModel {
    private String userId;

    public String getUserId() {
        return userId;
    }
}
