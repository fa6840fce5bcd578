/*
 * Uploads one local file to an object-storage bucket under the key "dir/objectKey" and reports the
 * outcome on the default EventBus as a TextPairHolder. asyncPutObjectFromLocalFile builds the put
 * request, logs progress, and stores the returned async task so that cancelTask can stop it later.
 * Unlike the article and image uploaders, it registers no server callback. A success event
 * therefore carries only the object key, plus the directory and local path when the directory is
 * "gps_dvr".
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
import com.dramedor.auto.event.TextPairHolder;
import com.dramedor.auto.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

public class OSSCommonUpload {

    private OSS oss;
    private String bucket, dir, objectKey, uploadFilePath;
    private OSSAsyncTask task;

    /**
     * Only stores the client and target; nothing is sent until asyncPutObjectFromLocalFile is
     * called.
     */
    public OSSCommonUpload(OSS oss, String bucket, String dir,String objectKey, String uploadFilePath) {
        this.oss = oss;
        this.bucket = bucket;
        this.dir = dir;
        this.objectKey = objectKey;
        this.uploadFilePath = uploadFilePath;
    }

    public void asyncPutObjectFromLocalFile() {

        // For dir "avatar" and objectKey "a.jpg", the object name becomes "avatar/a.jpg".
        String objectName = String.format("%s/%s", dir, objectKey);
        PutObjectRequest put = new PutObjectRequest(bucket, objectName,uploadFilePath);

        // 异步上传时可以设置进度回调
        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                LogUtils.logTaggedInfo2("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });

        // The task field is assigned only here, so calling cancelTask before this method has run
        // does nothing.
        task = oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                LogUtils.logTaggedInfo2("PutObject", "UploadSuccess");
                LogUtils.logTaggedInfo2("ETag", result.getETag());
                LogUtils.logTaggedInfo2("RequestId", result.getRequestId());

                // Status 0 marks success and starts with the object key. For "gps_dvr" uploads the
                // primary and secondary texts are then set to the directory and the local path, so
                // subscribers can tell which file finished.
                TextPairHolder holder = new TextPairHolder(0, objectKey);
                if (dir.equals("gps_dvr")) {
                    holder.setPrimaryText(dir);
                    holder.setSecondaryText(uploadFilePath);
                }
                EventBus.getDefault().post(holder);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

                // Status 1 with no text is posted before any logging, so subscribers hear of every
                // failure, whether it is local or from the service.
                TextPairHolder holder = new TextPairHolder(1, null);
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
     * Cancels only a task that has been started and has neither been cancelled nor completed.
     */
    public void cancelTask() {
        if (task != null && !task.isCanceled() && !task.isCompleted()) {
            task.cancel();
        }
    }

}
