package com.vallator.tdraccount.sdk.entity;

import java.io.Serializable;

/**
 * The signed-in user as kept in the current_user table: type 0 is an account login, type 1 the
 * anonymous device user. userHeadPic is not stored; the app fills it from the user profile.
 */
public class CurrentLoginUser implements Serializable {

    public String userId;
    public String username;
    public String userHeadPic;
    public String IMAppId;
    public String IMAppToken;
    public String token;
    public String refreshToken;
    public int type;
    public int expiresIn;
    public String umTags;

    public CurrentLoginUser() {
    }

    public CurrentLoginUser(String userId, String username, String userHeadPic, String IMAppId, String IMAppToken,
                            String token, String refreshToken, int type, int expiresIn, String umTags) {
        this.userId = userId;
        this.username = username;
        this.userHeadPic = userHeadPic;
        this.IMAppId = IMAppId;
        this.IMAppToken = IMAppToken;
        this.token = token;
        this.refreshToken = refreshToken;
        this.type = type;
        this.expiresIn = expiresIn;
        this.umTags = umTags;
    }

    public String getUmTags() {
        return umTags;
    }
}
