package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Changes the nickname.
 */
public class UpdateNickNameUserReqModel {
    private String userId;
    private String nickname;
    private String token;

    public UpdateNickNameUserReqModel(String userId, String nickname, String token) {
        this.userId = userId;
        this.nickname = nickname;
        this.token = token;
    }
}
