/*
 * Sends camera operations as HTTP requests through NetHelper. Most methods build a URL from a new
 * AppConfig for the given context, or from an AppConfig the caller passes in, and hand it to
 * NetHelper with the caller's StringCallback, so results arrive asynchronously through that
 * callback. A few methods handle replies themselves: setParameter follows a successful parameter
 * request with a status request, and initialize and release pull the device line (and, in release,
 * the firmware line) out of the reply into Preferences. buildRequestUrl opens a viewer activity
 * instead of sending a request, and registerListener uploads a file on a new thread.
 */
package dvr.vallator.com.ait_wifi_lib.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.c.FileBrowserAdapter;
import dvr.vallator.com.ait_wifi_lib.bean.EmptyItem;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
import dvr.vallator.com.ait_wifi_lib.net.NetHelper;
import dvr.vallator.com.ait_wifi_lib.util.FileUploader;
import dvr.vallator.com.ait_wifi_lib.util.Logger;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;

public class CameraApi implements CameraApi2 {
    public static int lastMode;
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;
    /**
     * Holds the single object returned by getInstance; it is created lazily on the first call and
     * reused after that.
     */
    private static CameraApi instance;

    public ResultListener listener;

    /**
     * Callback for a plain string result; the methods below report through StringCallback, not
     * through this interface.
     */
    public interface ResultListener {
        void onResult(String str);
    }

    private CameraApi() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call,
     * since the constructor is private.
     */
    public static CameraApi getInstance() {
        if (instance == null) {
            instance = new CameraApi();
        }
        return instance;
    }

    @Override
    public void applySetting(AppConfig api, StringCallback callback) {
        NetHelper.getUrl(api.applySettingUrl(), callback);
    }

    @Override
    public void setParameter(Context context, String key, String value, StringCallback callback) {
        // The caller's callback only hears about this first request if it fails; a failure here
        // is passed on to the caller's callback.
        NetHelper.getUrl(new AppConfig(context).parameterUrl(key, value), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                callback.onError(call, e);
            }

            @Override
            public void onResponse(String response) {
                Logger.d(response.toString());
                // once the parameter is applied, request the status with the caller's callback
                NetHelper.getUrl(new AppConfig(context).statusUrl(), callback);
            }
        });
    }

    @Override
    public String buildSettingUrl(AppConfig api, StringCallback callback) {
        NetHelper.getUrl(api.settingUrl(), callback);
        return null;
    }

    @Override
    public String buildQueryUrl(AppConfig api, StringCallback callback) {
        NetHelper.getUrl(api.queryUrl(), callback);
        return null;
    }

    @Override
    public void sendCommand(Context context, String action, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).commandUrl(), action, callback);
    }

    @Override
    public void fetchConfig(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).configUrl(), callback);
    }

    @Override
    public void stopRecording(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).stopRecordingUrl(), callback);
    }

    @Override
    public void startRecording(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).startRecordingUrl(), callback);
    }

    @Override
    public void takePhoto(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).takePhotoUrl(), callback);
    }

    @Override
    public void setFlag(Context context, boolean isStart, StringCallback callback) {
        URL flagUrl;
        if (isStart) {
            flagUrl = new AppConfig(context).flagOnUrl();
        } else {
            flagUrl = new AppConfig(context).flagOffUrl();
        }
        NetHelper.getUrl(flagUrl, callback);
    }

    @Override
    public String buildRequestUrl(Context context, String surl, String type) {
        if (type.indexOf("MOV") != -1) {
            Uri uri = Uri.parse(surl);
            Intent intent = new Intent("android.intent.action.VIEW");
            Logger.d("URI:::::::::", uri.toString());
            intent.setDataAndType(uri, "video/mp4");
            context.startActivity(intent);
        } else if (type.indexOf("jpeg") != -1) {
            Uri uri = Uri.parse(surl);
            Intent intent2 = new Intent("android.intent.action.VIEW");
            intent2.setDataAndType(uri, "image/*");
            context.startActivity(intent2);
        }
        return null;
    }

    @Override
    public void initialize(Context context) {
        URL url = new AppConfig(context).productInfoUrl();
        Logger.d(url.toString() + "-----getProductInfo");
        // An empty URL string sends no request at all.
        if (!TextUtils.isEmpty(url.toString())) {
            NetHelper.getUrl(url, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                }

                @Override
                public void onResponse(String response) {
                    Logger.d(response.toString() + "-------getProductInfo");
                    if (response.contains(AppConfig.VALID_RESPONSE)) {
                        // Everything after the first "Camera.Menu.DeviceID=" marker becomes
                        // arrays[1]. If the marker is missing, the length is 1 and nothing is
                        // stored.
                        String[] arrays = response.split("Camera.Menu.DeviceID=");
                        if (arrays != null && arrays.length > 1) {
                            // "\\n" in Java source is the two characters backslash and n, so this
                            // strips those literal sequences, not real line breaks. Any text after
                            // the device line stays in part.
                            String part = arrays[1].replace("\\n", "");
                            String[] fields = part.split(":");
                            // Values are stored only when there are exactly five colon-separated
                            // fields. For example, "a:b:c:d:e" stores product_info "a:b:c:d:e" and
                            // product_id "d", the field at index 3. Four or six fields store
                            // nothing.
                            if (fields.length == 5) {
                                Preferences.putString(context, "product_info", part);
                                Preferences.putString(context, "product_id", part.split(":")[3]);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void getVersion(StringCallback port) {
    }

    @Override
    public void stopPreview(StringCallback callback) {
    }

    @Override
    public void queryStatus(Context context, StringCallback callback) {
        // Sends the same product-info request as initialize but passes the raw reply to the
        // caller, with no parsing or storing.
        NetHelper.getUrl(new AppConfig(context).productInfoUrl(), callback);
    }

    @Override
    public void setOption(Context context, int code, StringCallback callback) {
        // AppConfig receives null as the second argument; the same pattern appears in
        // setResolution and setBitrate.
        NetHelper.getUrl(new AppConfig(context).optionUrl(code, null), callback);
    }

    @Override
    public void setResolution(Context context, int value, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).resolutionUrl(value, null), callback);
    }

    @Override
    public void setBitrate(Context context, int value, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).bitrateUrl(value, null), callback);
    }

    @Override
    public void stopVideo(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).menuInfoUrl(), callback);
    }

    @Override
    public void release(Context context) {
        NetHelper.getUrl(new AppConfig(context).menuInfoUrl(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                Logger.d(response.toString() + "-------getMenuInfo");
                if (response.contains(AppConfig.VALID_RESPONSE)) {
                    String[] array = response.split("Camera.Menu.DeviceID=");
                    if (array != null && array.length > 1) {
                        // Taking part[0] keeps only the rest of the DeviceID line. For example,
                        // "DeviceID=a:b:c:d:e\nCamera.Menu.FWversion=..." gives "a:b:c:d:e", which
                        // has five fields and is stored with product_id "d".
                        String[] part = array[1].split("\n");
                        String productInfo = part[0];
                        String[] fields = productInfo.split(":");
                        if (fields.length == 5) {
                            Preferences.putString(context, "product_info", productInfo);
                            Preferences.putString(context, "product_id", productInfo.split(":")[3]);
                        }
                    }
                    // The firmware version is parsed separately from the device line, so it is
                    // still stored when the device fields are missing or not five. It is the text
                    // from after the marker to the next newline.
                    String[] array2 = response.split("Camera.Menu.FWversion=");
                    if (array2 != null && array2.length > 1) {
                        String fwVersion = array2[1].split("\n")[0];
                        Preferences.putString(context, "fw_version", fwVersion);
                    }
                }
            }
        });
    }

    @Override
    public EmptyItem getStatus(StringCallback callback) {
        return null;
    }

    @Override
    public void deleteFile(Context context, String path, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).deleteFileUrl(path), callback);
    }

    /**
     * Same request as the overload above, but it also forwards tag to NetHelper.
     */
    public void deleteFile(Context context, String path, String tag, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).deleteFileUrl(path), tag, callback);
    }

    @Override
    public void startVideo(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).recordUrl(), callback);
    }

    @Override
    public void sendParamCommand(Context context, String param, String command, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).parameterUrl(param, command), callback);
    }

    /**
     * Requests the status URL, the same request setParameter sends after a parameter succeeds.
     */
    public void getStatus(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).statusUrl(), callback);
    }

    /**
     * Sends the same record URL as startVideo.
     */
    public void startRecord(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).recordUrl(), callback);
    }

    public void exitPlayback(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).startRecordingUrl(), callback);
    }

    public void enterSetting(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).settingUrl(), callback);
    }

    public void capturePhoto(AppConfig api, StringCallback callback) {
        NetHelper.getUrl(api.takePhotoUrl(), callback);
    }

    public void captureVideo(AppConfig api, StringCallback callback) {
        // Sends the lock-file URL, the same request lockFile makes from a context.
        NetHelper.getUrl(api.lockFileUrl(), callback);
    }

    public void switchCamera(Context context, boolean front, StringCallback callback) {
        // Passes front straight through as isStart, so true requests the flag-on URL.
        setFlag(context, front, callback);
    }

    public void setCollideLevel(Context context, int level, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).collideUrl(level), callback);
    }

    public void setVideoResolution(Context context, int index, StringCallback callback) {
        setResolution(context, index, callback);
    }

    @Override
    public void enableWifi(Context context, StringCallback callback) {
        // The reply is discarded, and the caller's callback is never invoked on success or on
        // error.
        NetHelper.getUrl(new AppConfig(context).enableWifiUrl(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(String response) {
            }
        });
    }

    @Override
    public void formatStorage(Context context, String type, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).formatUrl(type), callback);
    }

    @Override
    public void renameFile(Context context, String newName, String currentName, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).formatUrl(newName), currentName, callback);
    }

    @Override
    public void disableWifi(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).disableWifiUrl(), callback);
    }

    @Override
    public void reboot(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).disableWifiUrl(), callback);
    }

    @Override
    public void resetFactory(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).resetFactoryUrl(), callback);
    }

    @Override
    public void setTime(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).setTimeUrl(), callback);
    }

    @Override
    public void syncTime(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).syncTimeUrl(), callback);
    }

    @Override
    public void setName(Context context, String value, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).setNameUrl(), value, callback);
    }

    @Override
    public void lockFile(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).lockFileUrl(), callback);
    }

    @Override
    public void unlockFile(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).unlockFileUrl(), callback);
    }

    @Override
    public void registerListener(final String path, Context context, final FileUploader.UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUploader.uploadFile(new File(path), AppConfig.BASE_URL + AppConfig.UPLOAD_PATH, callback);
            }
        }).start();
    }

    @Override
    public void formatCard(Context context, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).formatCardUrl(), callback);
    }

    @Override
    public String attachPreview(String subtype, SurfaceView view, StringCallback callback) {
        return null;
    }

    @Override
    public boolean startPreview(Context context, SurfaceView mPlayer, StringCallback callback) {
        return false;
    }

    @Override
    public FileBrowserAdapter openStream(Context context, int channel, int useAuth, int pageOption, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).streamUrl(channel, useAuth, "all", pageOption), callback);
        return null;
    }

    @Override
    public FileBrowserAdapter openTaggedStream(Context context, int stream, int channel, int useAuth, StringCallback callback, String tag) {
        // Arguments reach streamUrl in a different order than in openStream: stream, then channel,
        // then "all", then useAuth. The tag and the value 20000 are forwarded to NetHelper
        // unchanged.
        NetHelper.getUrl(new AppConfig(context).streamUrl(stream, channel, "all", useAuth), tag, 20000, callback);
        return null;
    }

    @Override
    public FileBrowserAdapter openRecordStream(Context context, int stream, int which, int current, StringCallback callback, String schedule) {
        NetHelper.getUrl(new AppConfig(context).recordStreamUrl(stream, which, "all", current), schedule, 20000, callback);
        return null;
    }

    @Override
    public FileBrowserAdapter openPlaybackStream(Context context, int channel, int stream, int camera, StringCallback callback, String schedule) {
        // Same form of request as openTaggedStream, but with "MP4" in place of "all" as the third
        // argument to streamUrl.
        NetHelper.getUrl(new AppConfig(context).streamUrl(channel, stream, "MP4", camera), schedule, 20000, callback);
        return null;
    }

    @Override
    public FileBrowserAdapter getFileList(Context context, int channel, StringCallback callback) {
        NetHelper.getUrl(new AppConfig(context).fileListUrl(channel), callback);
        return null;
    }

    @Override
    public String downloadFile(Context context, String surl, String append, FileCallBack callback) {
        try {
            NetHelper.downloadFile(new URL(surl), callback);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void powerOff(Context context, StringCallback callback) {
        URL url = new AppConfig(context).powerOffUrl();
        if (url != null && TextUtils.isEmpty(url.toString())) {
            return;
        }
        if (!TextUtils.isEmpty(url.toString())) {
            NetHelper.getUrl(url, callback);
        }
    }
}
