/*
 * Declares the command surface of a camera reached through okhttp-utils callbacks: device
 * settings, power, time, storage, recording, file management, preview and file-list streams. Most
 * methods return void and take a StringCallback, so their only output is whatever the
 * implementation passes to that callback. A few also return a value, such as a built URL string,
 * an EmptyItem status, a FileBrowserAdapter or a preview success flag. initialize and release take
 * only a Context.
 */
package dvr.vallator.com.ait_wifi_lib.api;

import android.content.Context;
import android.view.SurfaceView;

import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.bean.EmptyItem;
import dvr.vallator.com.ait_wifi_lib.c.FileBrowserAdapter;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
import dvr.vallator.com.ait_wifi_lib.util.FileUploader.UploadCallback;

/**
 * ait方案接口
 */
public interface CameraApi2 {
    void initialize(Context context);
    void release(Context context);
    /**
     * Takes no callback, so its only output is the returned string built from command and params.
     */
    String buildRequestUrl(Context context, String command, String params);
    void setFlag(Context context, boolean zoomStatusOkay, StringCallback stringCallback);
    void setBitrate(Context context, int currentBitrate, StringCallback stringCallback);
    void setResolution(Context context, int newSize, StringCallback stringCallback);
    void setName(Context context, String newName, StringCallback stringCallback);
    void lockFile(Context context, StringCallback stringCallback);
    void unlockFile(Context context, StringCallback stringCallback);
    void setTime(Context context, StringCallback stringCallback);
    void syncTime(Context context, StringCallback stringCallback);
    void formatCard(Context context, StringCallback stringCallback);
    void powerOff(Context context, StringCallback stringCallback);
    void reboot(Context context, StringCallback stringCallback);
    void resetFactory(Context context, StringCallback stringCallback);
    void enableWifi(Context context, StringCallback stringCallback);
    void disableWifi(Context context, StringCallback stringCallback);

    void getVersion(StringCallback callback);

    /**
     * Returns an EmptyItem as well as taking a callback.
     */
    EmptyItem getStatus(StringCallback callback);

    void takePhoto(Context context, StringCallback callback);

    void startRecording(Context context, StringCallback callback);

    void stopRecording(Context context, StringCallback callback);

    void startVideo(Context context, StringCallback callback);

    void stopVideo(Context context, StringCallback callback);

    /**
     * Both URL builders take the settings object and a callback and return the built string.
     */
    String buildSettingUrl(AppConfig config, StringCallback callback);

    String buildQueryUrl(AppConfig config, StringCallback callback);

    void setOption(final Context context, int size, final StringCallback statusCallback);

    void applySetting(AppConfig config, StringCallback callback);

    void formatStorage(Context context, String param, final StringCallback callback);

    void sendCommand(Context context, String param, StringCallback callback);

    void sendParamCommand(Context context, String param, String command, StringCallback callback);

    void fetchConfig(Context context, StringCallback callback);

    void deleteFile(Context context, String fileName, StringCallback callback);

    void renameFile(Context context, String key, String s, StringCallback callback);

    /**
     * One of two methods whose callback is not a StringCallback: it takes a tag and a
     * FileUploader.UploadCallback.
     */
    void registerListener(String tag, Context context, UploadCallback callback);

    void queryStatus(Context context, StringCallback callback);

    void setParameter(Context context, String key, String value, StringCallback callback);

    void stopPreview(StringCallback callback);

    String attachPreview(String uri, SurfaceView surface, StringCallback callback);

    /**
     * Uses the okhttp-utils FileCallBack, which reports a downloaded file rather than a string,
     * and also returns a String.
     */
    String downloadFile(Context context, String pUrl, String localFile, FileCallBack callback);

    /**
     * The open*Stream methods share the mode, pos, number, callback and queryString parameters and
     * return a FileBrowserAdapter. openStream omits queryString, and getFileList takes only number
     * and a callback.
     */
    FileBrowserAdapter openRecordStream(Context context, int mode, int pos, int number, StringCallback statusCallback, String queryString);

    FileBrowserAdapter openPlaybackStream(Context context, int mode, int pos, int number, StringCallback statusCallback, String queryString);

    FileBrowserAdapter getFileList(Context context, int number, StringCallback statusCallback);

    FileBrowserAdapter openTaggedStream(Context context, int mode, int pos, int number, StringCallback statusCallback, String queryString);

    FileBrowserAdapter openStream(Context context, int mode, int pos, int number, StringCallback statusCallback);

    /**
     * Returns a boolean, unlike the other preview methods, which return a String or nothing.
     */
    boolean startPreview(Context context, SurfaceView surface, StringCallback statusCallback);
}
