package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Changes the password of a signed-in user: old password, new password twice.
 */
public class UpdatePasswordUserReqModel {
    private String userId;
    private String token;
    private String oldPwd;
    private String password;
    private String lastPwd;

    public UpdatePasswordUserReqModel(String userId, String token, String oldPwd, String password, String lastPwd) {
        this.userId = userId;
        this.token = token;
        this.oldPwd = oldPwd;
        this.password = password;
        this.lastPwd = lastPwd;
    }
}
