/*
 * Fetches, for each given user, the newest chat message of the requested types from a 30-day
 * window of cloud chat logs. performRequest has no isEnabled() branch and always posts to the
 * rcntlog endpoint over HTTP, synchronously when tryMix is set or through onSuccess otherwise.
 * parseResponse checks retCode and hands the result to parseMessages. parseMessages groups
 * messages by sender through AtMessageParser and keeps one message per sender for the listener.
 */
package com.alibaba.mobileim.channel.cloud.contact;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.a.BaseCloudRequest;
import com.alibaba.mobileim.channel.cloud.itf.RecentChatLogParams;
import com.alibaba.mobileim.channel.cloud.sync.AtMessageParser;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.util.WxStringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecentChatLogRequest extends BaseCloudRequest {
    private final static String TAG = "e";
    private String[] msgTypes;// 取消息的类型
    private boolean autoMode;// 是否自动模式
    /**
     * Must not be null, since performRequest iterates it without a check; an empty list sends an
     * empty uids string.
     */
    private List<String> userIds;

    public RecentChatLogRequest(Account account, List<String> userIds, String[] msgTypes, boolean autoMode, int requestType, CallbackListener listener){
        super(account, requestType, listener);
        this.autoMode = autoMode;
        this.userIds = userIds;
        this.msgTypes = msgTypes;
    }


    @Override
    protected void performRequest(boolean tryMix) {
        StringBuilder userIdsBuilder = new StringBuilder();
        for (String userId : userIds) {
            userIdsBuilder.append(WxStringUtil.encode(ImUtils.toCloudId(userId)));
            userIdsBuilder.append(",");
        }
        // Drops the trailing comma only when something was appended; encoded ids X and Y give
        // "X,Y".
        if (userIdsBuilder.length() > 0)
            userIdsBuilder.replace(userIdsBuilder.length() - 1, userIdsBuilder.length(), "");
        String id = newRequestId();
        String msgTypes = "";
        if (this.msgTypes != null) {
            msgTypes = TextUtils.join(",", this.msgTypes);
        }
        // One time value feeds the token, the client time and both window ends, so they agree.
        long time = channel.getServerTime() / 1000l;

        RecentChatLogParams request = new RecentChatLogParams();
        try {
            request.setAccessToken(tokenStore.getCloudToken(), time, id);
            request.setUniqKey(tokenStore.getCloudUniqKey());
        } catch (Exception e) {
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }
        request.setClientTime(time);
        request.setRequestId(id);
        // count and order are fixed at 1 for every call; only the type filter and the mode vary.
        request.setCount(1);
        request.setMsgTypes(msgTypes);// 取哪些种类的消息
        request.setOrder(1);
        request.setEndTime(time);

        // 30 * 24 * 3600 = 2,592,000, so with time in seconds the start is 30 days before the end.
        request.setStartTime(time - 30 * 24 * 3600);
        request.setUids(userIdsBuilder.toString());
        // The mode is set only for auto; manual requests leave it unset rather than sending
        // "manual".
        if (autoMode) {
            request.setMode("auto");// 访问模式,auto:自动模式，manual：手动模式
        }

        if (tryMix) {
            byte[] result = ChannelClient.getInstance().postSync(ChannelClient.getCloudBaseUrl() + "imcloud/chat/log/rcntlog", request.buildHttpParams());
            parseResponse(result);
        } else {
            ChannelClient.getInstance().postAsync(ChannelClient.getCloudBaseUrl() + "imcloud/chat/log/rcntlog",request.buildHttpParams(), this);
        }
    }

    @Override
    public void onSuccess(Object... resp) {
        // Missing or null replies go to onError with code 11.
        if (resp != null && resp.length == 1) {
            String response = (String) resp[0];
            if (response != null) {
                parseResponse(response.getBytes());
                return;
            }
        }
        onError(11, "");
    }

    private void parseResponse(byte[] bytes) {
        String response = decryptResponse(bytes);
        try {
            JSONObject json = new JSONObject(response);
            int code = json.getInt("retCode");
            if (code == 0) {
                JSONObject result = json.getJSONObject("result");
                Map<String,ChatMessage> messages=parseMessages(result);
                if (listener != null)
                    listener.onSuccess(messages);
                return;
            } else {
                // Non-zero codes are only logged, with no token retry, and then fall through to
                // onError(254).
                DiagnosticLog.debug(TAG, response);
            }
        } catch (JSONException e) {
            DiagnosticLog.warnThrowable(TAG, e);
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }
        onError(254, "");
    }

    /**
     * Returns an empty map rather than null when actor is missing or empty, so the listener still
     * gets a success call.
     */
    private Map<String, ChatMessage> parseMessages(JSONObject result){
        String fromId = "";
        String userId = "";
        Map<String,ChatMessage> map = new HashMap<String, ChatMessage>();
        try {
            userId=result.getString("actor");
            userId= WxStringUtil.decode(userId);
            DiagnosticLog.info(TAG,"parCloudMsgContentWrapper userId--------"+userId);
        } catch (JSONException e) {
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }
        if(TextUtils.isEmpty(userId))
            return map;
        // Grouping uses the login id, not the actor read above; the actor only decides whether
        // parsing happens at all.
        Map<String,List<ChatMessage>> parserMessage=AtMessageParser.parseMessageMap(result, channel.getLoginId());
        for(Map.Entry<String, List<ChatMessage>> entry:parserMessage.entrySet()){
            fromId=entry.getKey();
            DiagnosticLog.info(TAG,"parCloudMsgContentWrapper fromId--------"+fromId);
            // Keys are converted back from cloud ids, so two keys that convert to the same id end
            // with the later entry's message.
            if (ImUtils.isCloudId(fromId)) {
                fromId = ImUtils.fromCloudId(fromId);
            }
            List<ChatMessage> messages=entry.getValue();
            if(messages!=null && messages.size()>0){
                map.put(fromId, messages.get(messages.size()-1));// 取最近的一条消息
            }
        }
        return map;
    }

    /**
     * This request has no TCP command id; calling getCommand throws WXRuntimeException.
     */
    @Override
    protected int getCommand() {
        throw new WXRuntimeException("just for debug");
    }

}
