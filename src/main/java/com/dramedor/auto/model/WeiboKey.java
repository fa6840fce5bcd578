package com.dramedor.auto.model;

/**
 * Weibo app id and secret from the server's local info.
 */
public class WeiboKey {

    private String appId;
    private String secretId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSecretId() {
        return secretId;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }
}
