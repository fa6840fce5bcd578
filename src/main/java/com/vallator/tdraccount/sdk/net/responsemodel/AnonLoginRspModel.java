/*
 * Holds the user id and the two IM values. Unlike LoginRspModel, it carries no token, refresh
 * token or expiry.
 */
package com.vallator.tdraccount.sdk.net.responsemodel;

/**
 * Reply of the anonymous device login.
 */
public class AnonLoginRspModel {
    private String userId;
    private String IMAppId;
    private String IMAppToken;

    public String getUserId() {
        return userId;
    }

    public String getIMAppId() {
        return IMAppId;
    }

    public String getIMAppToken() {
        return IMAppToken;
    }
}
