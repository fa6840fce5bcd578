/*
 * Uploads one article file to object storage and asks the storage service to call the article
 * endpoint with the serialized request once the object is stored. asyncPutObjectFromLocalFile
 * names the object "dir/objectKey", attaches a progress callback that forwards to an optional
 * uploadSpeedListener, registers the callback URL and body, and keeps the async task for
 * cancelTask. The body returned by that endpoint is parsed into UpArticleResult and posted on
 * EventBus in an UploadResultHolder. Failures post status 1 with no body.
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
import com.dramedor.auto.event.UploadResultHolder;
import com.dramedor.auto.model.UpArticleResult;
import com.dramedor.auto.net.request.UploadArticleReq;
import com.dramedor.auto.utils.LogUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class OSSingleUploadArticle {

    private OSS oss;
    private String bucket, dir, objectKey, uploadFilePath;
    private OSSAsyncTask task;
    private UploadArticleReq req;

    public OSSingleUploadArticle(UploadArticleReq req, OSS oss, String bucket, String dir,String objectKey, String uploadFilePath) {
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

        // The callback body is form-encoded as Json=<request JSON>; for a request serializing to
        // {"id":1} it reads Json={"id":1}. It is final because the anonymous map initializer below
        // reads it.
        final String jsonParam = String.format("%s=%s","Json",new Gson().toJson(req));
        LogUtils.logError(jsonParam);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                LogUtils.logTaggedInfo2("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize+"....."+currentSize/totalSize);

                // The listener field is read on every progress event, so one set after the upload
                // starts still receives later updates; while it is null, progress is only logged.
                if (mUploadSpeedListener != null)
                    mUploadSpeedListener.getUploadSpeed(currentSize, totalSize);
            }
        });

        // 带上回调参数
        put.setCallbackParam(new HashMap<String, String>() {
            {
                // The double-brace map is an anonymous HashMap subclass. callbackUrl is where the
                // storage service posts callbackBody after the object is stored.
                put("callbackUrl", ApiEndpoints.uploadArticleCallbackOssUrl());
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

                // This holds whatever the callback endpoint answered. It is posted raw and also
                // parsed by Gson into UpArticleResult; a reply that does not parse as that class
                // throws here before any event is posted.
                String serverResult = result.getServerCallbackReturnBody();

                UploadResultHolder holder = new UploadResultHolder(0, serverResult);
                holder.setResult( new Gson().fromJson(serverResult, UpArticleResult.class));
                EventBus.getDefault().post(holder);

                LogUtils.logTaggedInfo2("servercallback", serverResult);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

                // Status 1 with a null body is posted before the exception details are logged.
                UploadResultHolder holder = new UploadResultHolder(1, null);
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
     * Cancels the task if one was started and it is not already cancelled.
     */
    public void cancelTask() {
        if (task != null && !task.isCanceled()) {
            task.cancel();
        }
    }

    // 上传进度监听器接口
    public interface uploadSpeedListener {
        /**
         * Receives the bytes sent so far and the total bytes on each progress event of the upload.
         */
        void getUploadSpeed(long currentSize, long totalSize);
    }


    /**
     * Public and null until set; while null, progress is only logged.
     */
    public uploadSpeedListener mUploadSpeedListener;

    public void setUploadSpeedListener(uploadSpeedListener mUploadSpeedListener) {
        this.mUploadSpeedListener = mUploadSpeedListener;
    }
}
