/*
 * Carries only the caller's user id and token, both set by the constructor and never changed
 * afterwards.
 */
package com.dramedor.auto.net.request;

/**
 * Body of loadUploadTokenOauthOss.do.
 */
public class LoadUploadTokenOauthOssReq {

    private String userId;
    private String token;

    public LoadUploadTokenOauthOssReq(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }
}
