package com.vallator.tdraccount.sdk.entity;

/**
 * One user in a focus or fans list; focusFlag is 1 when the caller follows this user.
 */
public class UserFens {

    private String id;
    private String nickname;
    private String headpic;
    private String selfItd;
    private String zodiacNo;
    private int userType;
    private int focusFlag;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadpic() {
        return headpic;
    }

    public String getSelfItd() {
        return selfItd;
    }

    public String getZodiacNo() {
        return zodiacNo;
    }

    public int getUserType() {
        return userType;
    }

    public int getFocusFlag() {
        return focusFlag;
    }

    public void setFocusFlag(int focusFlag) {
        this.focusFlag = focusFlag;
    }
}
