/*
 * Fetches one page of roaming message history behind a 60-second watchdog, which reports error 9
 * if no outcome arrives in time. refreshCloud arms the watchdog and starts the request.
 * performRequest hands off to a subclass's requestLog or requestLogDirect, and replies come back
 * through onSuccess, parseLogResponse and parseMessages. Server error codes can start a recovery:
 * a token refresh, a password-auth task, or a roaming status query whose reply moves cursorTime
 * and then finishes or fetches again. The shared timedOut flag is checked on each completion path,
 * so the listener gets no result or error from this class after the timeout error.
 */
package com.alibaba.mobileim.channel.cloud.sync;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.a.BaseCloudRequest;
import com.alibaba.mobileim.channel.cloud.a.CloudRequestSender;
import com.alibaba.mobileim.channel.cloud.a.ResponseKeys;
import com.alibaba.mobileim.channel.cloud.itf.GetQStatParams;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AbstractRoamingLogRequest extends BaseCloudRequest {
    /**
     * End of the wanted range, in seconds; a sync is needed only while cursorTime is still below
     * it.
     */
    protected long requestBTime;
    /**
     * Current position in seconds, since needsSyncBySpan multiplies it by 1000 to compare it with
     * server milliseconds; the status reply and the sync checks can move it forward.
     */
    protected long cursorTime;
    protected int pageSize;
    protected String cursorKey;
    private boolean fastMode;
    /**
     * Volatile because the watchdog sets it on the main thread, while replies may be handled on
     * another thread.
     */
    protected volatile boolean timedOut;
    /**
     * Limits the status re-query for codes 50006 and 51005 to once per request.
     */
    private volatile boolean retried;
    /**
     * Bound to the main looper, so timeoutTask always runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            if (listener != null) {
                listener.onError(9, "");
            }
        }
    };

    AbstractRoamingLogRequest(Account channel, int type, CallbackListener listener,
                              long requestBTime, long cursorTime, int pageSize, String cursorKey, boolean fastMode) {
        super(channel, type, listener);
        this.requestBTime = requestBTime;
        this.cursorTime = cursorTime;
        this.fastMode = fastMode;
        this.pageSize = pageSize;
        this.cursorKey = cursorKey;
    }

    @Override
    public void onError(int code, String info) {
        if (timedOut) {
            return;
        }
        handler.removeCallbacks(timeoutTask);
        if (listener != null) {
            listener.onError(code, info);
        }
    }

    @Override
    public void refreshCloud() {
        // Armed before the request starts because a synchronous request may finish inside
        // super.refreshCloud; its removeCallbacks then cancels this task, whereas posting
        // afterwards would leave a timer that fires error 9 after a success.
        handler.postDelayed(timeoutTask, 60000L);
        super.refreshCloud();
    }

    @Override
    protected void performRequest(boolean synchronous) {
        if (timedOut) {
            return;
        }
        if (!fastMode) {
            requestLogDirect(synchronous);
            return;
        }
        // 读取漫游开关但不使用其结果，直接请求漫游消息
        try {
            tokenStore.isCloudOpened();
        } catch (Exception e) {
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }
        requestLog(synchronous);
    }

    /**
     * Builds a signed status query with a seconds timestamp and a fresh nonce. It goes out over
     * the socket as command 8194 or over HTTP, and the reply always lands in parseQStatResponse. A
     * signing failure is only logged and the query is still sent.
     */
    private void requestQStat(boolean synchronous) {
        if (timedOut) {
            return;
        }
        GetQStatParams params = new GetQStatParams();
        String nonce = createNonce();
        long begin = channel.getServerTime() / 1000;
        params.setNonce(nonce);
        params.setTimestamp(begin);
        try {
            params.sign(tokenStore.getCloudToken(), begin, nonce);
            params.setUniqKey(tokenStore.getCloudUniqKey());
        } catch (Exception e) {
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }
        if (isEnabled()) {
            CloudRequestSender.sendCloudRequest(channel, callback,
                    8194, params.toBinaryRequest());
        } else {
            if (synchronous) {
                byte[] response = ChannelClient.getInstance()
                        .postSync(ChannelClient.getBaseUrl() + "imcloud/auth/chat/getQStat", params.toHttpParams());
                // The synchronous HTTP path parses here on the calling thread; the async path
                // returns through the callback field below.
                parseQStatResponse(response);
            } else {
                ChannelClient.getInstance().postAsync(ChannelClient.getBaseUrl() + "imcloud/auth/chat/getQStat",
                        params.toHttpParams(), callback);
            }
        }

    }

    /**
     * 处理漫游状态请求的结果
     */
    private CallbackListener callback = new CallbackListener() {
        // Checks the shape like the outer onSuccess, but parses the reply as a status answer
        // rather than as a log page.
        @Override
        public void onSuccess(Object... result) {
            // try to parse message if no exception occurred
            if (result == null || result.length != 1) {
                onError(11, "");
                return;
            }
            String msg = (String) result[0];
            if (msg != null) {
                byte[] data = msg.getBytes();
                parseQStatResponse(data);
            } else {
                onError(11, "");
            }
        }

        @Override
        public void onProgress(int code) {
            if (listener != null) {
                listener.onProgress(code);
            }
        }

        @Override
        public void onError(int code, String info) {
            // Routed through the outer onError so the timeout guard and watchdog cancelling apply.
            AbstractRoamingLogRequest.this.onError(code, info);
        }

    };

    @Override
    public void onSuccess(Object... results) {
        // try to parse message if no exception occurred
        if (results == null || results.length != 1) {
            onError(11, "");
            return;
        }
        String msg = (String) results[0];
        DiagnosticLog.verbose("myg", "获取漫游消息成功，msgs = " + msg);
        if (msg != null) {
            byte[] data = msg.getBytes();
            parseLogResponse(data);
        } else {
            DiagnosticLog.debug(TAG, msg);
            onError(11, "");
        }
    }

    private void parseQStatResponse(byte[] response) {
        JSONObject object = null;
        String content;
        // Socket replies arrive as plain text, while HTTP replies must be decrypted first.
        if (isEnabled()) {
            content = new String(response);
        } else {
            content = decryptResponse(response);
        }
        DiagnosticLog.verbose(TAG, "jdoe.dev "+content);
        if (content != null) {
            try {
                object = new JSONObject(content);
                if (object != null) {
                    int code = object.getInt(ResponseKeys.getResultKey(isEnabled()));
                    if (code == 0) {
                        JSONObject result = object.getJSONObject("result");
                        String stat = result.getString("stat");
                        long btime = result.getLong("btime");
                        // Stat "0" records roaming as closed and ends with error 4. Any stat other
                        // than "0" or "1" falls through to error 0 at the end.
                        if ("0".equals(stat)) {
                            try {
                                tokenStore.setCloudIsOpened(false);
                            } catch (Exception e) {
                                DiagnosticLog.errorWithThrowable("WxException", e
                                        .getMessage(), e);
                            }
                            onError(4,
                                    "漫游未开启，请开启漫游");
                            return;
                        } else if ("1".equals(stat)) {
                            try {
                                tokenStore.setCloudIsOpened(true);
                                tokenStore.setCloudGetQStatBTime(btime);
                            } catch (Exception e) {
                                DiagnosticLog.errorWithThrowable("WxException", e
                                        .getMessage(), e);
                            }
                            // Defaults to true, so a token store failure leads to a fresh auth
                            // rather than a fetch.
                            boolean isQTokenInvalid = true;
                            try {
                                isQTokenInvalid = TextUtils.isEmpty(tokenStore.getCloudQToken());
                            } catch (Exception e) {
                                DiagnosticLog.errorWithThrowable("WxException", e
                                        .getMessage(), e);
                            }
                            if (isQTokenInvalid) {
                                checkQStatAndFetch();
                            } else {
                                cursorTime = Long.valueOf(btime);
                                // Example: with btime 1700 and requestBTime 1600 nothing remains
                                // to fetch, so the listener gets an empty list. With btime 1500
                                // the log is requested synchronously.
                                if (cursorTime >= requestBTime) {
                                    if (timedOut) {
                                        return;
                                    }
                                    handler.removeCallbacks(timeoutTask);
                                    if (listener != null) {
                                        listener.onSuccess(new ArrayList<ChatMessage>());
                                    }
                                } else {
                                    requestLog(true);
                                }
                            }
                            return;
                        }
                    } else {
                        if (handleErrorCode(code)) {
                            return;
                        } else if (type == 2) {
                            TBS.Ext.commitEvent(24207,
                                    0, content, "0");
                        }
                    }
                }

            } catch (JSONException e) {
            }
        }
        // Reached on a null or unparsable body, a JSON error, an unhandled code or an unknown
        // stat.
        onError(0, "");
    }

    /**
     * Runs a password-auth task in the same transport mode as this request. On success it fetches
     * the log synchronously; its errors first go through handleErrorCode, then to this request's
     * onError.
     */
    private void checkQStatAndFetch() {
        if (timedOut) {
            return;
        }
        CallbackListener callback = new CallbackListener() {
            @Override
            public void onSuccess(Object... result) {
                requestLog(true);

            }

            @Override
            public void onProgress(int code) {
                if (listener != null) {
                    listener.onProgress(code);
                }
            }

            @Override
            public void onError(int code, String info) {
                if (handleErrorCode(code)) {
                    return;
                }
                AbstractRoamingLogRequest.this.onError(code, info);
            }
        };
        QPwdAuthTask task = new QPwdAuthTask(channel, type, callback, "");
        task.setSocketMode(isEnabled());
        task.refreshCloud();
    }

    /**
     * Returns true when the code is consumed, meaning a recovery has started or the listener has
     * been answered. Because of short-circuiting, attempts grows only for 51001 or 51003. Once it
     * reaches MAX_RETRIES, those codes return false and the caller reports its own error.
     */
    private boolean handleErrorCode(int code) {
        if ((code == 51001 || code == 51003)
                && ++attempts < MAX_RETRIES) {
            requestToken();
            return true;
        } else if (code == 51002) {
            checkQStatAndFetch();
            return true;
        } else if (code == 51004) {
            requestQStat(true);
            return true;
        } else if (code == 51000) {
            if (timedOut) {
                return true;
            }
            handler.removeCallbacks(timeoutTask);
            if (listener != null) {
                // Code 51000 ends as a success with null messages and a null next key.
                listener.onSuccess(null, null);
            }
            return true;
        }
        return false;
    }

    protected void parseLogResponse(byte[] response) {
        String content = null;
        if (response != null) {
            String nextKey = null;
            try {
                // Unlike the status reply, a log reply is decrypted in both transport modes.
                content = decryptResponse(response);
                DiagnosticLog.debug(TAG, "jdoe.dev BinaryLogResponse " + content);
                JSONObject object = new JSONObject(content);
                if (object != null) {
                    int code = object.getInt(ResponseKeys.getResultKey(isEnabled()));
                    if (code == 0) {
                        JSONObject result = object.getJSONObject("result");
                        if (result != null) {
                            if (result.has("nextKey")) {
                                // Stays null when the page carries no nextKey.
                                nextKey = result.getString("nextKey");
                            }
                            List<ChatMessage> messages = parseMessages(result);
                            if (timedOut) {
                                return;
                            }
                            handler.removeCallbacks(timeoutTask);
                            if (listener != null) {
                                listener.onSuccess(messages, nextKey);
                            }
                            return;
                        }
                    } else {
                        // handleErrorCode is tried first, so 50006 and 51005 only reach the
                        // single-retry branch below when it declines them.
                        if (handleErrorCode(code)) {
                            return;
                        } else if (code == 50006 || code == 51005) {
                            // 只重新请求一次漫游状态，再失败则报错
                            if (!retried) {
                                retried = true;
                                requestQStat(true);
                            } else {
                                onError(6, "");
                            }
                            return;
                        } else if (type == 2) {
                            TBS.Ext.commitEvent(24207,
                                    0, content, "0");
                        }
                    }
                }
            } catch (JSONException e) {
                DiagnosticLog.errorWithThrowable("WxException", e
                        .getMessage(), e);
                if (!TextUtils.isEmpty(content)) {
                    if (type == 2) {
                        TBS.Ext.commitEvent(24207,
                                0, content, "0");
                    }
                }
            } catch (Exception e) {
                DiagnosticLog.errorWithThrowable("WxException", e
                        .getMessage(), e);
                if (!TextUtils.isEmpty(content)) {
                    if (type == 2) {
                        TBS.Ext.commitEvent(24207,
                                0, content, "0");
                    }
                }
            }
        }
        // Every path that did not return, including a null response, a null result object or any
        // caught exception, ends here with error 254.
        onError(254, "");
    }

    /**
     * Also called with true from the recovery paths after a status query or auth succeeds.
     */
    protected abstract void requestLog(boolean synchronous);

    /**
     * Used instead of requestLog when the request is not in fast mode.
     */
    protected abstract void requestLogDirect(boolean synchronous);

    /**
     * Receives the "result" object of a successful log reply.
     */
    protected abstract List<ChatMessage> parseMessages(JSONObject json);

    /**
     * The btime stored by the last status query only ever moves the cursor forward. Example:
     * stored 500, cursor 400 and requestBTime 450 give cursor 500, which is at least 450, so no
     * sync is needed. Otherwise the span check decides.
     */
    protected boolean needsSync() throws RemoteException {
        if (tokenStore.getCloudGetQStatBTime() > 0) {
            if (tokenStore.getCloudGetQStatBTime() > cursorTime) {
                cursorTime = tokenStore.getCloudGetQStatBTime();
            }
            if (cursorTime >= requestBTime) {
                return false;
            }
        }
        return needsSyncBySpan();
    }

    protected boolean needsSyncBySpan() {
        // 漫游有效期后的消息同步
        if (channel.getServerTime() - 2592000000L > cursorTime * 1000) {
            cursorTime = channel.getServerTime() / 1000 - 2592000L;
        }
        return cursorTime < requestBTime;
    }

}
