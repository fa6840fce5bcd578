/*
 * A smaller profile view with the same username, focusCount, fansCount and zodiacNo fields as
 * LoadInfoUserRspModel. Only username can be replaced after the reply is read.
 */
package com.vallator.tdraccount.sdk.net.responsemodel;

/**
 * Summary of a user's profile.
 */
public class LoadSummaryInfoUserRsq {
    private String username;
    private int focusCount;
    private int fansCount;
    private String zodiacNo;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getFocusCount() {
        return focusCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public String getZodiacNo() {
        return zodiacNo;
    }
}
