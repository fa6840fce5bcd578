/*
 * A mutable bean of three String fields with pass-through getters and setters, each null until
 * set; the all-lowercase field names carry over into the accessor names.
 */
package com.dramedor.auto.model;

/**
 * A WeChat user profile (userinfo reply).
 */
public class WeiXinInfo {

    private String openid;
    private String nickname;
    private String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
