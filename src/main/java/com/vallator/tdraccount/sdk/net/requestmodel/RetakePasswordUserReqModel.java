package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Sets a new password for the user whose security code was checked; the password is given twice.
 */
public class RetakePasswordUserReqModel {
    private String userId;
    private String password;
    private String lastPwd;

    public RetakePasswordUserReqModel(String userId, String password, String lastPwd) {
        this.userId = userId;
        this.password = password;
        this.lastPwd = lastPwd;
    }
}
