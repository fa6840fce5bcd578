/*
 * Uploads a head-picture file to object storage under "dir/objectKey" and has the storage service
 * post the serialized UploadHeadPicReq to the head-picture callback endpoint once the object is
 * stored. Progress is only logged. The outcome goes to the default EventBus as a TypedValueHolder:
 * status 0 with the endpoint's raw reply on success, status 1 with null on failure. The async task
 * is kept so that cancelTask can stop an upload that is still running.
 */
package com.dramedor.auto.api.impl;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.dramedor.auto.constant.ApiEndpoints;
import com.dramedor.auto.event.TypedValueHolder;
import com.dramedor.auto.net.request.UploadHeadPicReq;
import com.dramedor.auto.utils.LogUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class OSSingleUploadImage {

    private OSS oss;
    private String bucket, dir, objectKey, uploadFilePath;
    private OSSAsyncTask task;
    private UploadHeadPicReq req;

    public OSSingleUploadImage(UploadHeadPicReq req, OSS oss, String bucket, String dir,String objectKey, String uploadFilePath) {
        this.req = req;
        this.oss = oss;
        this.bucket = bucket;
        this.dir = dir;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
    }

    public void asyncPutObjectFromLocalFile() {

        String objectName = String.format("%s/%s", dir, objectKey);
        // 构造上传请求
        PutObjectRequest put = new PutObjectRequest(bucket, objectName, uploadFilePath);

        // "Json=" followed by the request's Gson JSON gives the endpoint the whole request as one
        // Json form field, the same field name AdvertisementImpl posts.
        String jsonParam =String.format("%s=%s","Json",new Gson().toJson(req));

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                LogUtils.logTaggedInfo2("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // 带上回调参数
        put.setCallbackParam(new HashMap<String, String>() {
            {
                // The callback URL comes from ApiEndpoints, and callbackBody is the Json= string
                // built above.
                put("callbackUrl", ApiEndpoints.uploadHeadPicCallbackOssUrl());
                put("callbackBody", jsonParam);
            }
        });

        // 异步上传
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                LogUtils.logTaggedInfo2("PutObject", "UploadSuccess");
                LogUtils.logTaggedInfo2("ETag", result.getETag());
                LogUtils.logTaggedInfo2("RequestId", result.getRequestId());

                // Unlike the article uploader, the reply is passed on unparsed, so decoding is
                // left to the subscriber.
                String serverResult = result.getServerCallbackReturnBody();
                TypedValueHolder holder = new TypedValueHolder(0, serverResult);
                EventBus.getDefault().post(holder);

                LogUtils.logTaggedInfo2("servercallback", serverResult);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

                // Status 1 with null is posted before the exceptions are logged, whichever kind of
                // failure occurred.
                TypedValueHolder holder = new TypedValueHolder(1, null);
                EventBus.getDefault().post(holder);

                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    LogUtils.logTaggedInfo3("ErrorCode", serviceException.getErrorCode());
                    LogUtils.logTaggedInfo3("RequestId", serviceException.getRequestId());
                    LogUtils.logTaggedInfo3("HostId", serviceException.getHostId());
                    LogUtils.logTaggedInfo3("RawMessage", serviceException.getRawMessage());
                }
            }
        });

    }

    /**
     * Cancels only a task that has been started and is neither cancelled nor completed.
     */
    public void cancelTask() {
        if (task != null && !task.isCanceled() && !task.isCompleted()) {
            task.cancel();
        }
    }
}
