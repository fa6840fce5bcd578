/*
 * Switches server-side message roaming on or off and records the resulting state locally.
 * performRequest signs the parameters with a seconds timestamp and nonce, sets stat to 1 or 0 from
 * the roaming flag, and sends them over the socket or as an HTTP setQStat post. parseQStatResponse
 * stores the opened flag and btime in the token store; AbstractRoamingLogRequest.needsSync later
 * reads that btime. The listener then receives a Boolean that is true only when the server answers
 * stat "1". Token errors retry up to MAX_RETRIES, and other failures end with error 254.
 */
package com.alibaba.mobileim.channel.cloud.sync;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.a.BaseCloudRequest;
import com.alibaba.mobileim.channel.cloud.a.ResponseKeys;
import com.alibaba.mobileim.channel.cloud.itf.SetQStatParams;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.taobao.statistic.TBS;

import org.json.JSONException;
import org.json.JSONObject;

public class SetQStatRequest extends BaseCloudRequest {


    private boolean roaming; //开启/关闭漫游

    public SetQStatRequest(Account channel, int type,
                           boolean roaming, CallbackListener listener) {
        super(channel, type, listener);
        this.roaming = roaming;
    }

    @Override
    public void onSuccess(Object... results) {
        // try to parse message if no exception occurred
        if (results == null || results.length != 1) {
            onError(11, "");
            return;
        }
        String msg = (String) results[0];
        DiagnosticLog.verbose("myg", "获取漫游状态成功, msg = " + msg);
        if (msg != null) {
            byte[] data = msg.getBytes();
            parseQStatResponse(data);
        } else {
            onError(11, "");
        }
    }

    @Override
    protected void performRequest(boolean synchronous) {
        String nonce = createNonce();
        long begin = channel.getServerTime() / 1000;

        SetQStatParams params = new SetQStatParams();
        params.setNonce(nonce);
        params.setTimestamp(begin);
        try {
            // A signing failure is only logged, and the request is still sent without the
            // signature or unique key.
            params.sign(tokenStore.getCloudToken(), begin, nonce);
            params.setUniqKey(tokenStore.getCloudUniqKey());
        } catch (Exception e) {
            DiagnosticLog.errorWithThrowable("WxException", e
                    .getMessage(), e);
        }
        if (roaming)
            params.setStat(1);
        else
            params.setStat(0);
        if (isEnabled()) {
            sendRequest(params.toBinaryRequest());
        } else {
            if (synchronous) {
                byte[] response = ChannelClient.getInstance()
                        .postSync(ChannelClient.getBaseUrl() + "imcloud/auth/chat/setQStat", params.toHttpParams());
                // In synchronous mode the reply is parsed on this thread; the async path comes
                // back through onSuccess.
                parseQStatResponse(response);
            } else {
                ChannelClient.getInstance().postAsync(ChannelClient.getBaseUrl() + "imcloud/auth/chat/setQStat",
                        params.toHttpParams(), SetQStatRequest.this);
            }
        }
    }


    /**
     * Decrypted whatever the transport, so the result key is picked by isEnabled while the body
     * itself is always decrypted.
     */
    private void parseQStatResponse(byte[] response) {
        JSONObject object = null;
        String content = decryptResponse(response);
        if (content != null) {
            try {
                object = new JSONObject(content);
                if (object != null) {
                    int code = object.getInt(ResponseKeys.getResultKey(isEnabled()));
                    if (code == 0) {
                        JSONObject result = object.getJSONObject("result");
                        String stat = result.getString("stat");
                        long btime = result.getLong("btime");
                        // Any stat other than "1", including "0", is stored as closed, and btime
                        // is saved in either case. If saving fails, the listener is still
                        // answered.
                        if (stat != null) {
                            try {
                                if (stat.equals("1")) {
                                    tokenStore.setCloudIsOpened(true);
                                } else {
                                    tokenStore.setCloudIsOpened(false);
                                }
                                tokenStore.setCloudGetQStatBTime(btime);
                            } catch (Exception e) {
                                DiagnosticLog.errorWithThrowable("WxException", e
                                        .getMessage(), e);
                            }
                            if (listener != null) {
                                // Reports the state the server returned, which may differ from the
                                // requested roaming flag.
                                listener.onSuccess(stat.equals("1"));
                            }
                            return;
                        }
                    } else if ((code == 51001 || code == 51003)
                            && ++attempts < MAX_RETRIES) {
                        requestToken();
                        return;
                    } else if (type == 2) {
                        TBS.Ext.commitEvent(24207,
                                0, content, "0");
                    }
                }
            } catch (JSONException e) {
                DiagnosticLog.errorWithThrowable("WxException", e
                        .getMessage(), e);
            }
        }
        // Reached on a null body, a JSON error, a non-zero code that is not retried, or a missing
        // stat.
        onError(254, "");
    }


    @Override
    protected int getCommand() {
        // The command number this request gives for the socket transport.
        return 8193;
    }

}
