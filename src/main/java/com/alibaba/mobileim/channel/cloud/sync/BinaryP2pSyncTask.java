/*
 * Fetches one page of roaming history for a single peer conversation, using the paging state,
 * timeout flag and response parsing inherited from AbstractRoamingLogRequest. requestLog and
 * requestLogDirect each start their own named timer and then build the same request through
 * sendBinaryRequest; the direct variant only adds fast flag 1. The request is sent over the socket
 * channel, or posted over HTTP either synchronously and parsed at once by parseLogResponse or
 * asynchronously with this task as the callback. parseMessages turns a result object into
 * ChatMessage entries for this account and the stored target.
 */
package com.alibaba.mobileim.channel.cloud.sync;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.a.SyncCommand;
import com.alibaba.mobileim.channel.cloud.itf.BinaryP2pMessagesParams;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.wxlib.util.WxStringUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 漫游点对点消息同步
 */
public class BinaryP2pSyncTask extends AbstractRoamingLogRequest {
    /**
     * Kept in the caller's form; it is converted only while building the request, and
     * parseMessages uses it unconverted.
     */
    private String targetId;

    public BinaryP2pSyncTask(Account channel, final int type, CallbackListener listener, final String targetId,
                             long endTime, long startTime, int offset, String nextKey, boolean isSystemMessage) {
        super(channel, type, listener, endTime, startTime, offset, nextKey, isSystemMessage);
        this.targetId = targetId;
    }


    @Override
    protected void requestLog(boolean ssl) {
        timer = new SyncCommand("syncP2pMessages", isEnabled());
        timer.start();
        sendBinaryRequest(ssl, false);
    }

    @Override
    protected void requestLogDirect(boolean ssl) {
        timer = new SyncCommand("syncFastP2pMessages", isEnabled());
        timer.start();
        sendBinaryRequest(ssl, true);
    }

    /**
     * Returns without sending once the inherited timeout flag is set.
     */
    private void sendBinaryRequest(boolean ssl, boolean isDirect) {
        if (timedOut)
            return;

        final BinaryP2pMessagesParams syncP2pMessages = new BinaryP2pMessagesParams();
        String requestId = newRequestId();
        long connectServerTime = channel.getServerTime() / 1000;
        // Two-step conversion to server id and then cloud id into a local that shadows the field,
        // so the field keeps its original value.
        String targetId = WxStringUtil.toServerId(this.targetId);
        targetId = ImUtils.toCloudId(targetId);
        syncP2pMessages.setRequestId(requestId);
        syncP2pMessages.setTargetId(targetId);
        try {
            // If any setter throws, the ones after it in this block are skipped; for example, a
            // failing qToken read leaves both the unique key and the token signature unset.
            syncP2pMessages.setQTokenSign(tokenStore.getCloudQToken(), connectServerTime, requestId);
            syncP2pMessages.setUniqKey(tokenStore.getCloudUniqKey());
            syncP2pMessages.setTokenSign(tokenStore.getCloudToken(), connectServerTime, requestId);
        } catch (Exception e) {
            DiagnosticLog.errorWithThrowable("WxSdk", e.getMessage(), e);
        }
        syncP2pMessages.setCount(pageSize);
        syncP2pMessages.setFormat("1");
        syncP2pMessages.setTimestamp(connectServerTime);
        // The window runs from the inherited cursor time to requestBTime, and pageSize above
        // limits how many messages come back.
        syncP2pMessages.setStartTime(cursorTime);
        syncP2pMessages.setEndTime(requestBTime);
        // A null cursor key clears any next key so the first page is requested; otherwise paging
        // continues from the key.
        if (cursorKey == null) {
            syncP2pMessages.clearNextKey();
        } else {
            syncP2pMessages.setNextKey(cursorKey);
        }
        if (isDirect)
            syncP2pMessages.setFastFlag(1);
        // Both HTTP forms post to the binaryex path; normal and direct requests differ only in the
        // fast flag.
        if (isEnabled())
            sendRequest(syncP2pMessages.getSocketParams());
        else if (ssl)
            parseLogResponse(ChannelClient.getInstance().postSync(ChannelClient.getCloudBaseUrl() + "imcloud/chat/log/binaryex", syncP2pMessages.getHttpParams()));
        else
            ChannelClient.getInstance().postAsync(ChannelClient.getCloudBaseUrl() + "imcloud/chat/log/binaryex", syncP2pMessages.getHttpParams(), this);
    }

    @Override
    protected List<ChatMessage> parseMessages(final JSONObject result) {
        return AtMessageParser.parseMessages(result, channel.getAccountId(), targetId);
    }

    @Override
    protected int getCommand() {
        // Socket command id for the single-conversation sync.
        return 4098;
    }

    protected String getRequestPath() {
        return "imcloud/chat/log/binaryex";
    }

    protected String getFastBinaryPath() {
        return "imcloud/chat/log/binary/fast";
    }
}
