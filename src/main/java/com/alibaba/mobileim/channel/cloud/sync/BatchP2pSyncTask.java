/*
 * Batch-syncs roaming peer-to-peer chat history for several conversations in one request, driven
 * by a map of conversation timestamps and a per-conversation message limit. refreshCloud arms a
 * 60-second main-thread timeout and then hands off to the base class's refreshCloud.
 * performRequest sends the request in one of three ways: over the socket channel (when isEnabled)
 * with command 4106, as a signed HTTP POST parsed on the spot, or as an async POST answered
 * through onSuccess. handleResponse picks the parser by transport mode, and each parser gives the
 * listener the sync time, a message list per conversation, a next key per conversation and the
 * reply's byte size. The cancelled flag, set only by the timeout, makes later steps return early,
 * while errors 51001 and 51003 trigger a limited token refresh instead of an error.
 */
package com.alibaba.mobileim.channel.cloud.sync;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.a.BaseCloudRequest;
import com.alibaba.mobileim.channel.cloud.a.CloudRequestSender;
import com.alibaba.mobileim.channel.cloud.a.SyncCommand;
import com.alibaba.mobileim.channel.cloud.itf.BatchP2pMessagesParams;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.wxlib.util.WxStringUtil;
import com.taobao.statistic.TBS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫游点对点聊天会话批量同步
 */
public class BatchP2pSyncTask extends BaseCloudRequest {

    private int limit;//获取的消息数目
    /**
     * Conversation timestamps passed as given to both the socket and HTTP request forms.
     */
    private Map<String, Long> timestamps;
    /**
     * Set only by timeoutTask; performRequest, onSuccess and both parsers check it and return
     * early once it is true.
     */
    private boolean cancelled;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main looper by refreshCloud and removed on success or in finishWithError; if
     * it runs first it reports error 0 with an empty message.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            cancelled = true;
            if (listener != null)
                listener.onError(0, "");
        }
    };

    public BatchP2pSyncTask(Account channel,
                            Map<String, Long> timestamps, int type, int limit, CallbackListener listener) {
        super(channel, type, listener);
        this.timestamps = timestamps;
        this.cancelled = false;
        this.limit = limit;
    }

    @Override
    public void refreshCloud() {
        // Armed before the base refresh so that a reply handled during that call can still remove
        // it; posting it afterwards would leave a timeout that fires after completion.
        handler.postDelayed(timeoutTask, 60000);
        super.refreshCloud();
    }

    @Override
    protected int getCommand() {
        // Socket command id for the batch sync, also sent by performRequest on the socket path.
        return 4106;
    }

    @Override
    public void onSuccess(Object... result) {
        // A reply that arrives after the timeout is dropped entirely, including the timer stop.
        if (cancelled)
            return;
        if (timer != null)
            timer.stop();
        // Only a single non-null String result is parsed; a null array, several results or a null
        // string all fall through to onError(0, "").
        if (result != null && result.length == 1) {
            String res = (String) result[0];
            if (res != null) {
                // Bytes use the platform default charset and are then routed by transport mode in
                // handleResponse.
                handleResponse(res.getBytes());
                return;
            } else
                DiagnosticLog.debug(TAG, res);
        }
        onError(0, "");
    }

    @Override
    protected void performRequest(boolean ssl) {
        if (cancelled)
            return;
        // A fresh timer per request, stopped in onSuccess when the async or socket reply arrives.
        timer = new SyncCommand("syncBatchP2pMessages", isEnabled());
        timer.start();
        if (isEnabled()) {
            // The socket form carries no token signature or unique key, unlike the HTTP form
            // below.
            final BatchP2pMessagesParams syncP2pMessages = new BatchP2pMessagesParams();
            syncP2pMessages.setRequestId(newRequestId());
            syncP2pMessages.setLimit(limit);
            syncP2pMessages.setTimestamps(timestamps);
            CloudRequestSender.sendCloudRequest(channel, this,
                    getCommand(), syncP2pMessages.getSocketParams());
        } else {
            final BatchP2pMessagesParams requstParams = new BatchP2pMessagesParams();
            String requestId = newRequestId();
            // Server time is in milliseconds and the request wants seconds, e.g. 1234567890123
            // becomes 1234567890.
            long connectServerTime = channel.getServerTime() / 1000;
            requstParams.setRequestId(requestId);
            requstParams.setTimestamp(connectServerTime);
            requstParams.setLimit(limit);
            requstParams.setTimestamps(timestamps);
            try {
                // The signature combines the cloud token with the same seconds value and request
                // id set above, so they must match; a failure here is only logged and the request
                // is still sent.
                requstParams.setTokenSign(tokenStore.getCloudToken(), connectServerTime, requestId);
                requstParams.setUniqKey(tokenStore.getCloudUniqKey());
            } catch (Exception e) {
                DiagnosticLog.errorWithThrowable("WxSdk", e.getMessage(), e);
            }
            // With ssl the call is synchronous and parsed on this thread. Otherwise the response
            // comes back through onSuccess, because this object is the callback.
            if (ssl)
                handleResponse(ChannelClient.getInstance().postSync(ChannelClient.getCloudBaseUrl()
                        + "imcloud/chat/log/batchex", requstParams.getHttpParams()));
            else
                ChannelClient.getInstance().postAsync(ChannelClient.getCloudBaseUrl() + "imcloud/chat/log/batchex",
                        requstParams.getHttpParams(), this);
        }

    }

    /**
     * 解析漫游消息返回
     */
    private void parseBatchResult(final byte[] data) {
        if (cancelled)
            return;
        try {
            // Raw reply length in bytes, passed to the listener as the fourth result.
            int size = data.length;
            String res = new String(data);
            DiagnosticLog.verbose(TAG, "dev.alpha " + res);
            JSONObject mpref = new JSONObject(res);
            if (mpref != null) {
                // Socket replies carry their status under "code"; 0 means success.
                int errorCode = mpref.getInt("code");
                if (errorCode == 0) {
                    Map<String, List<ChatMessage>> messages = new HashMap<String, List<ChatMessage>>();
                    Map<String, String> keyMap = new HashMap<String, String>();

                    JSONObject obj = mpref.getJSONObject("result");
                    String actor = channel.getAccountId();
                    JSONArray items = obj.getJSONArray("items");
                    int count = items.length();
                    for (int i = 0; i != count; i++) {
                        JSONObject item = items.optJSONObject(i);
                        // Ids are normalized here, so socket-path map keys differ from the raw
                        // "uid" keys used by the HTTP parser.
                        String targetId = WxStringUtil.normalizeId(item.getString("uid"));
                        String nextKey = item.getString("next_key");
                        List<ChatMessage> msgs = AtMessageParser.parseDataMessages(item, actor, targetId);
                        // If two items share a uid, the later one overwrites the earlier in both
                        // maps.
                        messages.put(targetId, msgs);
                        keyMap.put(targetId, nextKey);
                    }
                    // Checked again because the timeout can fire on the main thread while the
                    // items are being parsed.
                    if (cancelled)
                        return;
                    handler.removeCallbacks(timeoutTask);
                    // The socket reply has no timestamp, so the sync time is the local estimate of
                    // server time in seconds.
                    long syncTime = channel.getServerTime() / 1000;
                    listener.onSuccess(Long.valueOf(syncTime), messages,
                            keyMap, Integer.valueOf(size));
                } else {
                    // When a token refresh starts, nothing is reported and the timeout stays
                    // armed.
                    if (shouldRetry(errorCode))
                        return;
                    finishWithError();
                    if (type == 2) {
                        // For type 2 requests the failing reply text is recorded as statistics
                        // event 24207.
                        TBS.Ext.commitEvent(24207, Integer.valueOf(0), res, "0");
                    }
                }
            }
        } catch (JSONException e) {
            // Missing keys, bad JSON or any other exception during parsing all end with the same
            // error report.
            finishWithError();
        } catch (Exception e) {
            finishWithError();
        }

    }

    private void parseRetCodeResult(final byte[] data) {
        if (cancelled)
            return;
        int size = data.length;

        // HTTP replies are decrypted before parsing, unlike socket replies.
        String res = decryptResponse(data);
        DiagnosticLog.verbose(TAG, "dev.alpha " + res);
        if (res != null) {
            JSONObject mpref;
            try {
                mpref = new JSONObject(res);
                if (mpref != null) {
                    // HTTP replies carry their status under "retCode" and list items under "msgs"
                    // with "nextKey".
                    int errorCode = mpref.getInt("retCode");
                    if (errorCode == 0) {
                        Map<String, List<ChatMessage>> messages = new HashMap<String, List<ChatMessage>>();
                        Map<String, String> keyMap = new HashMap<String, String>();

                        JSONObject obj = mpref.getJSONObject("result");
                        //处理服务器时间
                        long serverTime = obj.getLong("timestamp");
                        // The actor comes from the reply here, while the socket path uses the
                        // local account id.
                        String actor = obj.getString("actor");
                        JSONArray items = obj.getJSONArray("msgs");
                        int count = items.length();

                        for (int i = 0; i != count; i++) {
                            JSONObject item = items.optJSONObject(i);
                            String targetId = item.getString("uid");
                            String nextKey = item.getString("nextKey");
                            List<ChatMessage> msgs = AtMessageParser.parseDataMessages(item, actor, targetId);
                            messages.put(targetId, msgs);
                            keyMap.put(targetId, nextKey);
                        }

                        if (cancelled)
                            return;
                        handler.removeCallbacks(timeoutTask);
                        listener.onSuccess(Long.valueOf(serverTime), messages,
                                keyMap, Integer.valueOf(size));
                    } else {
                        if (shouldRetry(errorCode))
                            return;
                        finishWithError();
                        if (type == 2) {
                            TBS.Ext.commitEvent(24207, Integer.valueOf(0), res, "0");
                        }
                    }
                }

            } catch (JSONException e) {
                finishWithError();
            } catch (Exception e) {
                finishWithError();
            }
        }
    }

    /**
     * Both the async onSuccess path and the synchronous ssl path end here; the parser is chosen by
     * transport mode, not by caller.
     */
    private void handleResponse(byte[] data) {
        if (isEnabled())
            parseBatchResult(data);
        else
            parseRetCodeResult(data);
    }

    /**
     * Removing the timeout first keeps it from firing after this error; unlike the timeout, the
     * error message passed here is null.
     */
    private void finishWithError() {
        handler.removeCallbacks(timeoutTask);
        listener.onError(0, null);
    }

    /**
     * Only token errors 51001 and 51003 qualify; the pre-increment allows at most MAX_RETRIES - 1
     * token refreshes per task before the error is reported.
     */
    private boolean shouldRetry(int errorCode) {
        if (errorCode == 51001 || errorCode == 51003) {
            if (++attempts < MAX_RETRIES) {
                requestToken();
                return true;
            }
        }
        return false;


    }
}
