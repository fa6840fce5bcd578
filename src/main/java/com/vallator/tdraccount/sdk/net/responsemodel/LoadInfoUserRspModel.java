/*
 * Holds the profile reply of the signed-in user as plain fields read through getters. Only
 * username and phone have setters, so those two are the only values a caller can replace after the
 * reply is read. Everything else stays as it was received. A string missing from the reply stays
 * null, and an int counter stays 0.
 */
package com.vallator.tdraccount.sdk.net.responsemodel;

/**
 * Profile of the signed-in user.
 */
public class LoadInfoUserRspModel {
    private String id;
    private String username;
    private String nickname;
    /**
     * userType and userStatus are raw int codes; this class gives them no meaning and does no
     * range check.
     */
    private int userType;
    private int userStatus;
    private String phone;
    private String address;
    private String headpic;
    /**
     * Longitude, latitude and address arrive as strings, so callers must parse the coordinates
     * before using them as numbers, and must allow for null.
     */
    private String locationLongitude;
    private String locationLatitude;
    private String locationAddress;
    private String selfItd;
    private String currentRecordId;
    /**
     * The counters are ints, so a counter missing from the reply reads 0, exactly like a real
     * zero.
     */
    private int priceCount;
    private int exp;
    private int level;
    private String levelDesc;
    private int signCount;
    private String signDate;
    private int articleTotal;
    /**
     * The creation time is kept as the string received and is not parsed here.
     */
    private String createTime;
    private String remark;
    private String remark1;
    private int focusCount;
    private int fansCount;
    /**
     * birthday and zodiacNo are strings, the same types UploadInfoUserReq sends when one of them
     * is changed.
     */
    private String birthday;
    private String zodiacNo;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Replacing the username changes only this object, not the profile on the server.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public int getUserType() {
        return userType;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public String getHeadpic() {
        return headpic;
    }

    public String getLocationLongitude() {
        return locationLongitude;
    }

    public String getLocationLatitude() {
        return locationLatitude;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public String getSelfItd() {
        return selfItd;
    }

    public String getCurrentRecordId() {
        return currentRecordId;
    }

    public int getPriceCount() {
        return priceCount;
    }

    public int getExp() {
        return exp;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelDesc() {
        return levelDesc;
    }

    public int getSignCount() {
        return signCount;
    }

    public String getSignDate() {
        return signDate;
    }

    public int getArticleTotal() {
        return articleTotal;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getRemark1() {
        return remark1;
    }

    public int getFocusCount() {
        return focusCount;
    }

    public int getFansCount() {
        return fansCount;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getZodiacNo() {
        return zodiacNo;
    }
}
