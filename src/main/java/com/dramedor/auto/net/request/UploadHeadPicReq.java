package com.dramedor.auto.net.request;

/**
 * Callback body of an avatar upload (uploadHeadPicCallbackOss.do).
 */
public class UploadHeadPicReq {

    private String userId;
    private String token;

    public UploadHeadPicReq(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
