/*
 * Plain bean of the four values an object-storage client needs for an upload: where to connect,
 * the key id, its secret and the target bucket.
 */
package com.dramedor.auto.net.response;

/**
 * Object-storage access for uploads: endpoint, key pair and bucket (kept in t_upload_token).
 */
public class LoadUploadTokenOauthOssRsp {

    private String endpoint;
    private String accessKeyId;
    /**
     * Used together with accessKeyId; one without the other does not make a usable key pair.
     */
    private String accessKeySecret;
    private String bucket;

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
