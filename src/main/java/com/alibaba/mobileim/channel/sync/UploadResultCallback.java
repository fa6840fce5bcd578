/*
 * Turns the JSON reply of an upload into a MessageItem for the wrapped listener, and forwards
 * errors and progress to it. A nonzero securityCode becomes error 206. A biztype of WX_S yields an
 * item with the file URL and preview URL. Any other biztype yields an item with the transfer
 * server address, ssession and the session key from setSessionKey. Malformed JSON or an item that
 * cannot be built becomes error 0xff.
 */
package com.alibaba.mobileim.channel.sync;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResultCallback implements CallbackListener {
    public static final String BIZ_TYPE_S = "WX_S";
    public static final String BIZ_TYPE_M = "WX_M";
    private static final String TAG = "i";
    /**
     * Copied only into medium items; it stays null unless setSessionKey runs before onSuccess.
     */
    private String sessionKey;
    private CallbackListener listener;

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public UploadResultCallback(CallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object... result) {
        // A null or empty result reports code 0 with an empty message.
        if (result == null || result.length <= 0) {
            listener.onError(0, "");
            return;
        }

        String res = (String) result[0];
        DiagnosticLog.debug(TAG, res);
        try {
            JSONObject tmp = new JSONObject(res);
            int secruityCode = 0;
            // The assignment inside the condition reads the code only when the key exists. For
            // example, {"securityCode":3} with no securityTips reports 206 with the default
            // message.
            if (tmp.has("securityCode") && ((secruityCode = tmp.getInt("securityCode")) != 0)) {
                String msg = "您上传的数据可能由于安全规则被过滤了，请勿再次发送!";
                if (tmp.has("securityTips")) {
                    msg = tmp.getString("securityTips");
                }
                if (listener != null) {
                    DiagnosticLog.debug(TAG, "您上传的数据可能由于安全规则被过滤了，请勿再次发送!");
                    listener.onError(206, msg);
                    return;
                }
            }
            // A missing biztype throws JSONException, which ends in error 0xff.
            String bizType = tmp.getString("biztype");
            MessageItem item;
            if (BIZ_TYPE_S.equals(bizType))
                item = buildSmallItem(tmp.getJSONObject("data"));
            else
                item = buildMediumItem(tmp.getJSONObject("data"));

            // If the item cannot be built, it reports the 0xff error like a JSON error.
            if (item != null) {
                listener.onSuccess(new Object[]{item});
                return;
            }
            if (listener != null)
                listener.onError(0xff, "");
        } catch (JSONException e) {
            DiagnosticLog.warnThrowable(TAG, e);
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
            if (listener != null)
                listener.onError(0xff, e.getMessage());
            return;
        }
    }

    /**
     * Passes url and the optional thumbnail through SysUtil.fixUrl. A missing type or url is
     * logged and yields null.
     */
    private MessageItem buildSmallItem(JSONObject data) {
        MessageItem item = null;
        try {
            int type = data.getInt("type");
            String url = SysUtil.fixUrl(data.getString("url"));
            String previewUrl = "";
            // A missing thumbnail leaves the preview empty and is logged only when type is 1.
            try {
                previewUrl = data.getString("thumbnail");
            } catch (JSONException ex) {
                if (type == 1) {
                    DiagnosticLog.warnThrowable(TAG, ex);
                }
            }
            previewUrl = SysUtil.fixUrl(previewUrl);

            item = new MessageItem();
            item.setContent(url);
            item.setPreviewUrl(previewUrl);
        } catch (JSONException e) {
            DiagnosticLog.warnThrowable(TAG, e);
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }
        return item;
    }

    /**
     * The item is created only after ftsip, ftsport and ssession are all read, so a missing one
     * yields null. A filesize that is present but not an int returns the item without a size.
     */
    private MessageItem buildMediumItem(JSONObject data) {
        MessageItem item = null;
        try {
            String ftsIp = data.getString("ftsip");
            int ftsPort = data.getInt("ftsport");
            String ssession = data.getString("ssession");
            item = new MessageItem();
            item.setFtsIp(ftsIp);
            item.setFtsPort(ftsPort);
            item.setSsession(ssession);
            item.setSessionKey(sessionKey);
            if (data.has("filesize")) {
                int filesize = data.getInt("filesize");
                item.setFileSize(filesize);
            }
        } catch (JSONException e) {
            DiagnosticLog.warnThrowable(TAG, e);
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }
        return item;
    }

    @Override
    public void onError(int applicationCode, String applicationError) {
        // 403 is turned into 206 with the same text onSuccess uses by default, so both security
        // paths reach the listener alike.
        if (applicationCode == 403) {
            DiagnosticLog.debug(TAG, "您上传的数据可能由于安全规则被过滤了，请勿再次发送!");
            applicationCode = 206;
            applicationError = "您上传的数据可能由于安全规则被过滤了，请勿再次发送!";
        }
        listener.onError(applicationCode, applicationError);
    }

    @Override
    public void onProgress(int code) {
        listener.onProgress(code);
    }
}
