/*
 * Builds object-storage clients from credentials delivered in a LoadUploadTokenOauthOssRsp and
 * starts uploads through four uploader classes. The singleton keeps the endpoint, key pair,
 * bucket, credential provider and client configuration from the response it is created with. Each
 * upload method builds a new OSSClient from those settings, stores it in the shared oss field, and
 * hands it to an uploader that runs asynchronously and reports through EventBus. Only
 * uploadArticleEx returns its uploader to the caller.
 */
package com.dramedor.auto.api.impl;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.dramedor.auto.api.IOSS;
import com.dramedor.auto.net.request.UploadArticleReq;
import com.dramedor.auto.net.request.UploadHeadPicReq;
import com.dramedor.auto.net.response.LoadUploadTokenOauthOssRsp;

public class OSSImpl implements IOSS {

    private String endpoint;
    private String accessKeyId;
    private String accessKeySecret;
    private String bucket;

    private OSSCredentialProvider mCredentialProvider;
    private ClientConfiguration mClientConfiguration;
    private OSS oss;

    private static OSSImpl instance;

    private OSSImpl(LoadUploadTokenOauthOssRsp resp) {
        endpoint = resp.getEndpoint();
        accessKeyId = resp.getAccessKeyId();
        accessKeySecret = resp.getAccessKeySecret();
        bucket = resp.getBucket();

        // The plain-text provider signs requests with the access key pair taken from the response.
        mCredentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);

        // Timeouts are in milliseconds, so 15 * 1000 gives 15 seconds for both connecting and
        // socket reads. At most 5 requests run at once, and a failed request is retried up to 2
        // times.
        mClientConfiguration = new ClientConfiguration();
        mClientConfiguration.setConnectionTimeout(15 * 1000); // 连接超时
        mClientConfiguration.setSocketTimeout(15 * 1000); // socket超时
        mClientConfiguration.setMaxConcurrentRequest(5); // 最大并发请求数
        mClientConfiguration.setMaxErrorRetry(2); // 失败后最大重试次数

        OSSLog.enableLog();
    }

    /**
     * resp is used only when the instance is first created; later calls ignore it and return the
     * existing object with its first settings.
     */
    public static  OSSImpl getInstance(LoadUploadTokenOauthOssRsp resp) {
        if (instance == null) {
            synchronized (OSSImpl.class) {
                instance = new OSSImpl(resp);
            }
        }
        return instance;
    }

    @Override
    public void uploadHeadPic(Context context, UploadHeadPicReq req, String dir, String objectKey, String uploadFilePath) {

        // The application context is passed rather than the caller's context, so a short-lived
        // Activity is not handed to the client.
        oss = new OSSClient(context.getApplicationContext(),endpoint, mCredentialProvider, mClientConfiguration);

        new OSSingleUploadImage(req, oss, bucket, dir, objectKey, uploadFilePath).asyncPutObjectFromLocalFile();

    }

    @Override
    public void uploadArticle(Context context, UploadArticleReq req, String dir, String objectKey, String uploadFilePath) {
        oss = new OSSClient(context.getApplicationContext(),endpoint, mCredentialProvider, mClientConfiguration);

        new OSSingleUploadArticle(req, oss, bucket, dir, objectKey, uploadFilePath).asyncPutObjectFromLocalFile();
    }

    @Override
    public OSSingleUploadArticle uploadArticleEx(Context context, UploadArticleReq req, String dir, String objectKey, String uploadFilePath) {
        oss = new OSSClient(context.getApplicationContext(),endpoint, mCredentialProvider, mClientConfiguration);

        OSSingleUploadArticle singleUploadArticle = new OSSingleUploadArticle(req, oss, bucket, dir, objectKey, uploadFilePath);
        singleUploadArticle.asyncPutObjectFromLocalFile();

        return singleUploadArticle;
    }

    @Override
    public void uploadCommon(Context context, String dir, String objectKey, String uploadFilePath) {
        oss = new OSSClient(context.getApplicationContext(),endpoint, mCredentialProvider, mClientConfiguration);

        new OSSCommonUpload(oss, bucket, dir, objectKey, uploadFilePath).asyncPutObjectFromLocalFile();
    }
}
