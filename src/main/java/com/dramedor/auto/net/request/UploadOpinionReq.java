/*
 * Holds one feedback entry: caller id and token, the text, a contact phone, an int type and a
 * photo path, all fixed by the constructor without checks.
 */
package com.dramedor.auto.net.request;

/**
 * Body of saveFeedback.do.
 */
public class UploadOpinionReq {

    private String userId;
    private String token;
    private String content;
    private String phone;
    private int type;
    private String photoPath;

    public UploadOpinionReq(String userId, String token, String content, String phone, int type, String photoPath) {
        this.userId = userId;
        this.token = token;
        this.content = content;
        this.phone = phone;
        this.type = type;
        this.photoPath = photoPath;
    }
}
