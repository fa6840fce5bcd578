package com.dramedor.auto.api;

import android.content.Context;

import com.dramedor.auto.api.impl.OSSingleUploadArticle;
import com.dramedor.auto.net.request.UploadArticleReq;
import com.dramedor.auto.net.request.UploadHeadPicReq;

/**
 * Upload operations with no result callback parameter.
 */
public interface IOSS {

    /**
     * 上传用户头像
     *
     * @param con
     * @param uploadHeadPicReq
     * @param userId
     * @param accessToken
     * @param objectKey
     */
    void uploadHeadPic(Context con, UploadHeadPicReq uploadHeadPicReq, String userId, String accessToken, String objectKey);


    /**
     * 上传文章
     */
    void uploadArticle(Context con, UploadArticleReq uploadArticleReq, String userId, String accessToken, String objectKey);
    /**
     * 上传文章
     */
    OSSingleUploadArticle uploadArticleEx(Context con, UploadArticleReq uploadArticleReq, String userId, String accessToken, String objectKey);

    /**
     * 上传文件
     *
     * @param con
     * @param endpoint
     * @param objectKey
     */
    void uploadCommon(Context con, String endpoint, String objectKey, String bucketName);
}
