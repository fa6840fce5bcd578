package com.vallator.tdraccount.sdk.net.requestmodel;

/**
 * Changes one profile item: the birthday with its zodiac number and name (fieldType 0).
 */
public class UploadInfoUserReq {
    private String userId;
    private String token;
    private String zodiacNo;
    private String birthday;
    private int fieldType;
    private String zodiacName;

    public UploadInfoUserReq(String userId, String token, String zodiacNo, String birthday, int fieldType, String zodiacName) {
        this.userId = userId;
        this.token = token;
        this.zodiacNo = zodiacNo;
        this.birthday = birthday;
        this.fieldType = fieldType;
        this.zodiacName = zodiacName;
    }
}
