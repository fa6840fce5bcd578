/*
 * Sends page-tracking events for one user through ChannelClient and reports each server reply to
 * an optional CallbackListener. init must run first: it sets the static trackUid to the appKey
 * prefix plus userId. updateExtraInfo, addTrack and reportTrackTime log an error and return while
 * trackUid is empty. addTrack keeps the last title in the static currentTitle, which suppresses
 * repeats and is the title reportTrackTime reports against. Each request uses an anonymous
 * listener that parses result[0] as JSON, treats code 0 as success and routes other codes, with
 * their desc, through its own onError.
 */
package com.alibaba.mobileim.utility;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackUtil {

    private static final String TAG = "YWTrackUtil";
    /**
     * These map keys are sent with the requests. URL_KEY is used only by addTrack and DURATION_KEY
     * only by reportTrackTime.
     */
    public static final String UID_KEY = "uid";
    public static final String TITLE_KEY = "title";
    public static final String URL_KEY = "url";
    public static final String DURATION_KEY = "duration";

    /**
     * Static, so all callers in the process share it. It is null until init sets it.
     */
    private static String trackUid;
    /**
     * The last title accepted by addTrack. It is null until addTrack first passes its checks.
     */
    private static String currentTitle;

    /**
     * 初始化统计，以 appKey 对应前缀加 userId 作为统计标识
     *
     * @param userId
     *            用于标识唯一用户身份
     * @param appKey
     *            应用key
     */

    public static void init(String userId, String appKey, final CallbackListener callback) {
        // An empty userId aborts before any state changes, while an empty appKey is only logged
        // and init continues.
        if (TextUtils.isEmpty(userId)) {
            DiagnosticLog.error(TAG, "userId 不能为空");
            return;
        }

        if (TextUtils.isEmpty(appKey)) {
            DiagnosticLog.error(TAG, "appKey 不能为空");
        }

        // The appKey is registered before its prefix is looked up. A missing prefix is only
        // logged, and trackUid is still set.
        AccountCache.addAppKey(appKey);
        String key = AccountCache.getPrefixByAppKey(appKey);
        if (TextUtils.isEmpty(key)) {
            DiagnosticLog.error(TAG, "appKey错误，请确认您的appKey是否有效，appKey= " + appKey);
        }

        // trackUid is set before the server replies, so the other methods proceed even if the
        // initTrack request then fails.
        trackUid = key + userId;

        ChannelClient.getInstance().initTrack(trackUid, new CallbackListener() {

            @Override
            public void onProgress(int errCode) {

            }

            @Override
            public void onSuccess(Object... result) {
                // An empty result is logged, and neither callback method is called.
                if (result == null || result.length <= 0) {
                    DiagnosticLog.warn(TAG, "init Fail, result = null");
                    return;
                }

                try {
                    // Only result[0] is parsed. A reply without a code field calls neither
                    // onSuccess nor onError.
                    JSONObject jsonResult = new JSONObject(result[0].toString());
                    if (jsonResult.has("code")) {
                        int code = jsonResult.getInt("code");
                        if (code == 0) {
                            DiagnosticLog.info(TAG, "init Success!");
                            if (callback != null) {
                                // The caller receives the raw result array, not the parsed JSON.
                                callback.onSuccess(result);
                            }
                        } else {
                            String desc = null;
                            if (jsonResult.has("desc")) {
                                desc = jsonResult.getString("desc");
                            }
                            // This calls the anonymous listener's own onError, which logs the
                            // error and forwards it. {"code":5,"desc":"x"} reaches the caller as
                            // onError(5, "x"), and a missing desc is passed as null.
                            onError(code, desc);
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged, and the caller is not notified.
                    DiagnosticLog.warn(TAG, e.toString());
                }

            }

            @Override
            public void onError(int code, String info) {
                DiagnosticLog.info(TAG, "init Fail, code = " + code + ", info = " + info);
                if (callback != null) {
                    callback.onError(code, info);
                }
            }

        });
    }

    /**
     * 更新额外标识
     */
    public static void updateExtraInfo(String extra_ui, String extra_param, final CallbackListener callback){
        // Requires init, and at least one of extra_ui and extra_param must be non-empty.
        if(TextUtils.isEmpty(trackUid)){
            DiagnosticLog.error(TAG, "updateExtraInfo fail, 请先调用init()方法");
            return;
        }

        if(TextUtils.isEmpty(extra_ui) && TextUtils.isEmpty(extra_param)){
            DiagnosticLog.error(TAG, "extra_ui 和 extra_param 不能都为空");
            return;
        }

        ChannelClient.getInstance().updateTrackExtraInfo(trackUid, extra_ui, extra_param, new CallbackListener() {

            @Override
            public void onProgress(int errCode) {

            }

            // Replies are handled as in init: only code 0 reaches callback.onSuccess.
            @Override
            public void onSuccess(Object... result) {
                if(result == null || result.length <= 0) {
                    DiagnosticLog.warn(TAG, "updateExtraInfo Fail, result = null");
                    return;
                }

                try{
                    JSONObject jsonResult = new JSONObject(result[0].toString());
                    if(jsonResult.has("code")){
                        int code = jsonResult.getInt("code");
                        if (code == 0) {
                            DiagnosticLog.info(TAG, "updateExtraInfo Success!");
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else {
                            String desc = null;
                            if (jsonResult.has("desc")) {
                                desc = jsonResult.getString("desc");
                            }
                            onError(code, desc);
                        }
                    }
                }catch (JSONException e) {
                    DiagnosticLog.warn(TAG, e.toString());
                }
            }

            @Override
            public void onError(int code, String info) {
                DiagnosticLog.info(TAG, "updateExtraInfo Fail, code = " + code + ", info = " + info);
                if (callback != null) {
                    callback.onError(code, info);
                }
            }
        });
    }

    /**
     * 发送页面标记，与上次相同的title不会重复发送
     *
     * @param title
     *            页面标记信息
     *
     * @param query
     *            该页面对应的URL地址
     */
    public static void addTrack(String title, String query, final CallbackListener callback) {
        if(TextUtils.isEmpty(trackUid)){
            DiagnosticLog.error(TAG, "addTrack fail, 请先调用init()方法");
            return;
        }

        if (TextUtils.isEmpty(title)) {
            DiagnosticLog.error(TAG, "addTrack fail, title不能为空！");
            return;
        }

        // currentTitle is updated before the request is sent, so even a failed send blocks a retry
        // with the same title. The titles A, A, B, A produce three sends.
        if(title.equals(currentTitle)){
            DiagnosticLog.debug(TAG, "title = mTitle, won't addTrack");
            return;
        }else{
            currentTitle = title;
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put(UID_KEY, trackUid);
        map.put(TITLE_KEY, currentTitle);
        // query is not checked and may be null or empty.
        map.put(URL_KEY, query);

        ChannelClient.getInstance().addTrack(map, new CallbackListener() {

            @Override
            public void onProgress(int errCode) {

            }

            @Override
            public void onSuccess(Object... result) {
                if (result == null || result.length <= 0) {
                    DiagnosticLog.warn(TAG, "addTrack Fail, result = null");
                    return;
                }
                try {
                    JSONObject jsonResult = new JSONObject(result[0].toString());
                    if (jsonResult.has("code")) {
                        int code = jsonResult.getInt("code");
                        if (code == 0) {
                            DiagnosticLog.info(TAG, "addTrack Success!");
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else {
                            String desc = null;
                            if (jsonResult.has("desc")) {
                                desc = jsonResult.getString("desc");
                            }
                            onError(code, desc);
                        }
                    }
                } catch (JSONException e) {
                    DiagnosticLog.warn(TAG, e.toString());
                }
            }

            @Override
            public void onError(int code, String info) {
                DiagnosticLog.info(TAG, "addTrackFail, code = " + code + ", info = " + info);
                if (callback != null) {
                    callback.onError(code, info);
                }
            }

        });
    }

    /**
     * 记录用户在页面停留时间
     *
     * @param duration
     *            毫秒
     */
    public static void reportTrackTime(long duration, final CallbackListener callback) {
        if (TextUtils.isEmpty(trackUid)) {
            DiagnosticLog.error(TAG, "reportTrackTime fail, 请先调用init()方法");
            return;
        }

        DiagnosticLog.info(TAG, "duration = " + duration + "ms");
        Map<String, String> map = new HashMap<String, String>();
        map.put(UID_KEY, trackUid);
        // Reports against the last accepted title, which is null if addTrack has not yet accepted
        // one.
        map.put(TITLE_KEY, currentTitle);
        // The duration is sent as a decimal string, so 1500 becomes "1500".
        map.put(DURATION_KEY, String.valueOf(duration));

        ChannelClient.getInstance().reportTrackTime(map, new CallbackListener() {

            @Override
            public void onProgress(int errCode) {

            }

            // Replies are handled as in init, with non-zero codes routed through this listener's
            // onError.
            @Override
            public void onSuccess(Object... result) {
                if (result == null || result.length <= 0) {
                    DiagnosticLog.warn(TAG, "reportTrackTime Fail, result = null");
                    return;
                }

                try {
                    JSONObject jsonResult = new JSONObject(result[0].toString());
                    if (jsonResult.has("code")) {
                        int code = jsonResult.getInt("code");
                        if (code == 0) {
                            DiagnosticLog.info(TAG, "reportTrackTime Success!");
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        } else {
                            String desc = null;
                            if (jsonResult.has("desc")) {
                                desc = jsonResult.getString("desc");
                            }
                            onError(code, desc);
                        }
                    }
                } catch (JSONException e) {
                    DiagnosticLog.warn(TAG, e.toString());
                }

            }

            @Override
            public void onError(int code, String info) {
                DiagnosticLog.info(TAG, "reportTrackTime Fail, code = " + code + ", info = " + info);
                if (callback != null) {
                    callback.onError(code, info);
                }
            }

        });
    }

}
