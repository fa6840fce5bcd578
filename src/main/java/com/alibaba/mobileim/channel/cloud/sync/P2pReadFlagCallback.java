/*
 * Reports to the cloud that a set of one-to-one messages has been read, over the socket only.
 * performRequest packs each message as an id-and-time pair together with the receiver id and sends
 * it with command 16385. onSuccess checks the reply and either forwards it unchanged to the
 * listener or turns it into an error.
 */
package com.alibaba.mobileim.channel.cloud.sync;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.a.BaseCloudRequest;
import com.alibaba.mobileim.channel.cloud.itf.ReadFlagParams;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点对点消息已读标记同步
 */
public class P2pReadFlagCallback extends BaseCloudRequest {
    private final static String LOG_TAG = "SyncP2PMessageReadFlagCallback";
    private List<ChatMessage> messages;
    private String receiverId;

    public P2pReadFlagCallback(Account channel, List<ChatMessage> messages,
                               int type, String msgReceiverId, CallbackListener listener) {
        super(channel, type, listener);
        this.messages = messages;
        this.receiverId = msgReceiverId;
    }

    @Override
    protected void performRequest(boolean ssl) {
        final ReadFlagParams requstParams = new ReadFlagParams();
        String requestId = newRequestId();
        requstParams.setRequestId(requestId);
        // An empty receiver is only logged, and the request is still sent without it.
        if (!TextUtils.isEmpty(receiverId)) {
            requstParams.setReceiverId(receiverId);
        } else
            DiagnosticLog.error(LOG_TAG, "msgReceiverId is empty");
        // Each message becomes a two-element array with the id as a string followed by its time,
        // e.g. id 42 at time 1000 gives ["42",1000].
        if (messages != null) {
            JSONArray array = new JSONArray();
            for (ChatMessage message : messages) {
                JSONArray itemarry = new JSONArray();
                itemarry.put(message.getMsgId() + "");
                itemarry.put(message.getTime());
                array.put(itemarry);
            }

            requstParams.setMsgs(array);
        } else {
            DiagnosticLog.error(LOG_TAG, "msgs is empty");
        }

        // There is no HTTP form of this request: with isEnabled() false nothing is sent and this
        // method calls no listener.
        if (isEnabled())
            sendRequest(requstParams.getSocketParams());
        else
            DiagnosticLog.error(LOG_TAG, "SyncP2PMessageReadFlagCallback no http interface");
    }

    @Override
    protected int getCommand() {
        return 16385;
    }

    @Override
    public void onSuccess(Object... result) {
        // A result array that is not exactly one element is ignored without any listener call.
        if (result != null && result.length == 1) {
            try {
                DiagnosticLog.debug(LOG_TAG,"SyncP2PMessageReadFlagCallback result is "+result[0].toString());
                JSONObject mpref = new JSONObject(result[0].toString());
                // result and its msgs array are read before code is checked, so a reply missing
                // either one becomes error 1 ("json error") even when code is non-zero.
                JSONObject obj = mpref.getJSONObject("result");
                JSONArray msgs = obj.getJSONArray("msgs");
                // Success needs code 0 and at least one entry in msgs, and the listener then gets
                // the raw result array; otherwise the inherited onError gets the reply's code and
                // its result object as text.
                if (mpref.getInt("code") == 0 && msgs.length() > 0)
                    listener.onSuccess(result);
                else
                    super.onError(mpref.getInt("code"), mpref.getString("result"));
            } catch (JSONException e) {
                e.printStackTrace();
                listener.onError(1, "json error");
            }
        }
    }
}
