/*
 * Fetches a window of roaming messages around a given message (msgId, time range, actor, count)
 * and hands them to the listener, recovering from authorization errors along the way. refreshCloud
 * arms a 60-second main-thread timeout with error 9, and performRequest then picks the fast form
 * (token signature only) or the slow form (adding a qToken signature). Context replies arrive at
 * onSuccess and parseContextResponse, where error codes drive recovery: a limited token refresh, a
 * new qToken through QPwdAuthTask, or a roaming-status check (getQStat). The status check answers
 * into a separate callback and parseStatusResponse, which either reports that roaming is off or
 * records the status and requests the context again. Every step checks timedOut, and onError
 * removes the timeout so the listener gets at most one of the timeout error and a later error.
 */
package com.alibaba.mobileim.channel.cloud.sync;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.a.BaseCloudRequest;
import com.alibaba.mobileim.channel.cloud.a.CloudRequestSender;
import com.alibaba.mobileim.channel.cloud.a.ResponseKeys;
import com.alibaba.mobileim.channel.cloud.a.SyncCommand;
import com.alibaba.mobileim.channel.cloud.itf.AtContextParams;
import com.alibaba.mobileim.channel.cloud.itf.GetQStatParams;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.taobao.statistic.TBS;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeAtContextSyncTask extends BaseCloudRequest {
    /**
     * The count sent is kept within 2 to 40: 0 is sent as 2, 55 as 40, and 10 as 10; the count
     * field itself is never changed.
     */
    private static final int MIN_COUNT = 2;
    private static final int MAX_COUNT = 40;
    private String actor;
    private long toTime;
    private long fromTime;
    private long msgId;
    private int count; //拉取条数，最大40条，最小2条
    /**
     * false selects requestFastAtContext without a qToken signature; true selects
     * requestAtContext, which also signs with the qToken.
     */
    private boolean slowSync;
    /**
     * Passed to the request unchanged in both forms.
     */
    private int flag;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reports error 9 on timeout; all later callbacks are then ignored through timedOut.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            timedOut = true;
            if (listener != null)
                listener.onError(9, "");
        }
    };
    // timedOut 标记是否已超时；retried 标记是否已重新获取过 QStat，只重试一次
    protected volatile boolean timedOut;
    private volatile boolean retried;

    public TribeAtContextSyncTask(Account channel, int type, CallbackListener listener,
                                  long fromTime, String actor, long toTime, int count, int flag, boolean slowSync, long msgId) {
        super(channel, type, listener);
        this.fromTime = fromTime;
        this.actor = actor;
        this.toTime = toTime;
        this.count = count;
        this.msgId = msgId;
        this.slowSync = slowSync;
        this.flag = flag;
    }

    /**
     * Every error path in this class, including the inner callbacks, goes through here, so the
     * timeout guard and removal apply to all of them.
     */
    @Override
    public void onError(int errorCode, String errorMsg){
        if (timedOut)
            return;
        handler.removeCallbacks(timeoutTask);
        if (listener != null)
            listener.onError(errorCode, errorMsg);
    }

    @Override
    public void refreshCloud() {
        // Posted before the base refresh so that a reply handled during that call can still remove
        // it.
        handler.postDelayed(timeoutTask, 60000);
        super.refreshCloud();
    }


    @Override
    protected int getCommand() {
        // Socket command id for the context request; the status check uses its own command 8194.
        return 4113;
    }

    /**
     * Receives the getQStat reply, kept separate from this task's own onSuccess, which parses
     * context replies.
     */
    private CallbackListener callback = new CallbackListener() {

        // Status replies use the same shape rule as context replies: a single non-null String is
        // parsed, anything else gives error 11.
        @Override
        public void onSuccess(Object... result) {
            if (result != null && result.length == 1) {
                String response = (String) result[0];
                if (response != null) {
                    parseStatusResponse(response.getBytes());
                    return;
                }
            }
            onError(11, "");
        }

        @Override
        public void onProgress(int code) {
            if (listener != null)
                listener.onProgress(code);
        }

        @Override
        public void onError(int code, String info) {
            // Delegates to the outer onError so the timeout guard and timeout removal apply.
            TribeAtContextSyncTask.this.onError(code, info);
        }
    };

    @Override
    public void onSuccess(Object... result) {
        // A context reply that is not one non-null String is reported as error 11.
        if (result != null && result.length == 1) {
            String response = (String) result[0];
            DiagnosticLog.verbose("dev.gamma", "获取漫游消息成功，msgs = " + (String) response);
            if (response != null) {
                parseContextResponse(response.getBytes());
                return;
            } else {
                DiagnosticLog.debug(TAG, response);
            }
        }
        onError(11, "");
    }

    @Override
    protected void performRequest(boolean ssl) {
        if (timedOut)
            return;
        if (!slowSync) {
            requestFastAtContext(ssl);
        } else
            requestAtContext(ssl);
    }

    /**
     * Socket replies are plain text and HTTP replies are decrypted; the status key is chosen by
     * ResponseKeys for the same mode.
     */
    private void parseStatusResponse(final byte[] data) {
        String res;
        if (isEnabled()) {
            res = new String(data);
        } else {
            res = decryptResponse(data);
        }

        DiagnosticLog.verbose(TAG, "dev.alpha " + res);
        if (res != null) {
            JSONObject mpref;
            try {
                mpref = new JSONObject(res);
                if (mpref != null) {
                    int errorCode = mpref.getInt(ResponseKeys.getResultKey(isEnabled()));
                    if (errorCode == 0) {
                        JSONObject result = mpref.getJSONObject("result");
                        String status = result.getString("stat");
                        // Server time of the status check, stored in the token store when roaming
                        // is on.
                        long gmt_time = result.getLong("btime");

                        // Stat "0" stores roaming as closed and reports error 4; "1" stores it as
                        // open with btime and continues; any other value falls through to error 0.
                        if ("0".equals(status)) {
                            try {
                                tokenStore.setCloudIsOpened(false);
                            } catch (Exception e) {
                                DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
                            }
                            onError(4, "漫游未开启，请开启漫游");
                            return;
                        } else if ("1".equals(status)) {
                            try {
                                tokenStore.setCloudIsOpened(true);
                                tokenStore.setCloudGetQStatBTime(gmt_time);
                            } catch (Exception e) {
                                DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
                            }
                            // Defaults to true so that a failure reading the qToken leads to
                            // fetching a new one.
                            boolean qTokenEmpty = true;
                            try {
                                qTokenEmpty = TextUtils.isEmpty(tokenStore.getCloudQToken());
                            } catch (Exception e) {
                                DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
                            }
                            // With a qToken already present the signed context request is sent
                            // directly; otherwise one is fetched first and its success sends the
                            // same request.
                            if (!qTokenEmpty)
                                requestAtContext(true);
                            else {
                                fetchQToken();
                            }
                            return;
                        }
                    } else {
                        if (handleErrorCode(errorCode))
                            return;
                        if (type == 2) {
                            TBS.Ext.commitEvent(24207, Integer.valueOf(0), res, "0");
                        }
                    }
                }

            } catch (JSONException e) {
            }
        }
        // Reached for a null decrypt result, bad JSON, an unknown stat value or an error code
        // handleErrorCode does not take over.
        onError(0, "");
    }

    /**
     * Returns true when it has taken over the flow: 51001/51003 refresh the token while attempts
     * stay below MAX_RETRIES, 51002 fetches a new qToken, 51004 rechecks roaming status, and 51000
     * finishes successfully; anything else, or exhausted retries, returns false.
     */
    private boolean handleErrorCode(int error) {
        if (error == 51001
                || error == 51003) {
            if (++attempts < MAX_RETRIES) {
                requestToken();
                return true;
            }
        } else if (error == 51002) {
            fetchQToken();
            return true;
        } else if (error == 51004) {
            requestQStat(true);
            return true;
        } else if (error == 51000) {
            if (timedOut)
                return true;
            handler.removeCallbacks(timeoutTask);
            if (listener != null)
                listener.onSuccess(new Object[]{null, null});
            return true;
        }
        return false;
    }

    private void fetchQToken() {
        if (timedOut)
            return;
        // The auth task's own result is ignored; on success the signed context request is sent
        // with the qToken it stored.
        QPwdAuthTask task = new QPwdAuthTask(channel, type, new CallbackListener() {
            @Override
            public void onSuccess(Object... result) {
                requestAtContext(true);
            }

            @Override
            public void onProgress(int code) {
                if (listener != null)
                    listener.onProgress(code);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // Errors from the auth task get the same recovery codes as the context reply
                // before being reported.
                if (handleErrorCode(errorCode))
                    return;
                TribeAtContextSyncTask.this.onError(errorCode, errorMsg);
            }
        }, "");
        // The auth task uses the same transport mode as this task.
        task.setSocketMode(isEnabled());
        task.refreshCloud();
    }

    /**
     * Checks whether roaming is enabled for the account; the reply goes to the separate callback,
     * not to this task's onSuccess.
     */
    private void requestQStat(boolean ssl) {
        if (timedOut)
            return;

        final GetQStatParams requstParams = new com.alibaba.mobileim.channel.cloud.itf.GetQStatParams();
        String requestId = newRequestId();
        long connectServerTime = channel.getServerTime() / 1000;
        requstParams.setRequestId(requestId);
        requstParams.setTimestamp(connectServerTime);
        try {
            requstParams.setTokenSign(tokenStore.getCloudToken(), connectServerTime, requestId);
            requstParams.setUniqKey(tokenStore.getCloudUniqKey());
        } catch (Exception e) {
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }
        // The synchronous form parses the status at once; the socket and async forms answer
        // through callback.
        if (isEnabled())
            CloudRequestSender.sendCloudRequest(channel, callback, 8194,
                    requstParams.getSocketParams());
        else if (ssl)
            parseStatusResponse(ChannelClient.getInstance()
                    .postSync(ChannelClient.getCloudBaseUrl() + "imcloud/auth/chat/getQStat", requstParams.getHttpParams()));
        else
            ChannelClient.getInstance()
                    .postAsync(ChannelClient.getCloudBaseUrl() + "imcloud/auth/chat/getQStat", requstParams.getHttpParams(), callback);
    }


    private void requestAtContext(boolean ssl) {
        if (timedOut)
            return;
        final AtContextParams requstParams = new AtContextParams();
        String requestId = newRequestId();
        long connectServerTime = channel.getServerTime() / 1000;
        requstParams.setRequestId(requestId);
        requstParams.setTimestamp(connectServerTime);
        requstParams.setCount(count);
        requstParams.setActor(actor);
        requstParams.setToTime(toTime);
        // The clamp overrides the raw count set above.
        if (count < MIN_COUNT) {
            requstParams.setCount(MIN_COUNT);
        } else if (count > MAX_COUNT) {
            requstParams.setCount(MAX_COUNT);
        }

        try {
            requstParams.setUniqKey(tokenStore.getCloudUniqKey());
            requstParams.setTokenSign(tokenStore.getCloudToken(), connectServerTime, requestId);
            // The qToken signature is built from the qToken fetched earlier.
            requstParams.setQTokenSign(tokenStore.getCloudQToken(), connectServerTime, requestId);
        } catch (Exception e) {
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }

        requstParams.setStartTime(fromTime);
        requstParams.setMsgId(msgId);
        requstParams.setFlag(flag);

        DiagnosticLog.debug(TAG, "dev.beta syncAtContextMessages " + requstParams.getHttpParams().toString());
        // The timer starts only after the params are built and is stopped in parseContextResponse.
        timer = new SyncCommand("syncTribeAtContextMessage", isEnabled());
        timer.start();
        if (isEnabled()) {
            sendRequest(requstParams.getSocketParams());
        }
    }

    private void requestFastAtContext(boolean ssl) {
        if (timedOut)
            return;
        final AtContextParams requstParams = new AtContextParams();
        String requestId = newRequestId();
        long connectServerTime = channel.getServerTime() / 1000;
        requstParams.setRequestId(requestId);
        requstParams.setTimestamp(connectServerTime);
        requstParams.setCount(count);
        requstParams.setActor(actor);
        requstParams.setToTime(toTime);
        if (count < MIN_COUNT) {
            requstParams.setCount(MIN_COUNT);
        } else if (count > MAX_COUNT) {
            requstParams.setCount(MAX_COUNT);
        }

        try {
            requstParams.setUniqKey(tokenStore.getCloudUniqKey());
            requstParams.setTokenSign(tokenStore.getCloudToken(), connectServerTime, requestId);
        } catch (Exception e) {
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }

        requstParams.setStartTime(fromTime);
        requstParams.setMsgId(msgId);
        requstParams.setFlag(flag);

        DiagnosticLog.debug(TAG, "dev.beta syncFastAtContextMessages " + requstParams.getHttpParams().toString());
        timer = new SyncCommand("fastSyncTribeAtContextMessage", isEnabled());
        timer.start();
        if (isEnabled()) {
            sendRequest(requstParams.getSocketParams());
        }
    }

    /**
     * 解析漫游消息返回
     */
    protected void parseContextResponse(final byte[] data) {
        // Declared outside the try so the catch blocks can still report the decrypted text.
        String content = null;
        if (data != null) {
            try {
                // Context replies are always passed through decryptResponse here, whichever
                // transport carried them.
                content = decryptResponse(data);
                if (timer != null)
                    timer.stop();
                else
                    DiagnosticLog.error(TAG, "mpref is null");
                DiagnosticLog.debug(TAG, "漫游@消息上下文: " + content);
                JSONObject mpref = new JSONObject(content);
                if (mpref != null) {
                    int errorCode = mpref.getInt(ResponseKeys.getResultKey(isEnabled()));
                    if (errorCode == 0) {
                        JSONObject obj = mpref.getJSONObject("result");
                        if (obj != null) {
                            List<ChatMessage> msgs = parseMessages(obj);
                            // Checked again because the timeout can fire on the main thread while
                            // messages are being parsed.
                            if (timedOut)
                                return;
                            handler.removeCallbacks(timeoutTask);
                            if (listener != null)
                                listener.onSuccess(new Object[]{msgs});
                            return;
                        }
                    } else {
                        if (handleErrorCode(errorCode))
                            return;
                        else if (errorCode == 50006
                                || errorCode == 51005) {
                            if (!retried) {
                                retried = true;
                                requestQStat(true);
                            } else {
                                onError(6, "");
                            }
                            return;
                        } else {
                            // For type 2 requests an unrecovered error reply is recorded as
                            // statistics event 24207.
                            if (type == 2) {
                                TBS.Ext.commitEvent(24207, Integer.valueOf(0), content, "0");
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
                // Only non-empty decrypted text is recorded; after either catch, control falls
                // through to error 254.
                if (!TextUtils.isEmpty(content))
                    if (type == 2) {
                        TBS.Ext.commitEvent(24207, Integer.valueOf(0), content, "0");
                    }
            } catch (Exception e) {
                DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
                if (!TextUtils.isEmpty(content))
                    if (type == 2) {
                        TBS.Ext.commitEvent(24207, Integer.valueOf(0), content, "0");
                    }
            }
        }
        // Reached for null data, an unhandled non-zero code or any parse exception.
        onError(254, "");
    }

    /**
     * Groups messages by uid with no fixed target (null), unlike single-conversation parsing,
     * which passes the peer id.
     */
    private List<ChatMessage> parseMessages(final JSONObject result) {
        return AtMessageParser.parseMessagesByUid(result, null, channel.getAccountId());
    }
}
