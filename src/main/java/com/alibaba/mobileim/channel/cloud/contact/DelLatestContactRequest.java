/*
 * Sends a request that removes the given contacts from the cloud recent-contact list, then reports
 * the server reply to the listener. performRequest encodes each id and builds the parameters. It
 * sends them over TCP when isEnabled() is true; otherwise it posts to the delrcnt endpoint,
 * synchronously when tryMix is set. HTTP replies reach parseResponse either directly or through
 * onSuccess. parseResponse reports success, asks for a new token on codes 51001 and 51003 while
 * attempts is below MAX_RETRIES, and otherwise ends in onError(254).
 */
package com.alibaba.mobileim.channel.cloud.contact;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.a.BaseCloudRequest;
import com.alibaba.mobileim.channel.cloud.a.ResponseKeys;
import com.alibaba.mobileim.channel.cloud.itf.DelRecentContactParams;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.wxlib.util.WxStringUtil;
import com.taobao.statistic.TBS;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除最近联系人请求
 */
public class DelLatestContactRequest extends BaseCloudRequest {
    /**
     * Raw user ids, each converted to a cloud id and encoded before sending; when this is null or
     * empty, performRequest sends nothing and no callback fires.
     */
    private List<String> contactIds;

    public DelLatestContactRequest(Account account, List<String> contactIds, int requestType, CallbackListener listener) {
        super(account, requestType, listener);
        this.contactIds = contactIds;
    }

    @Override
    protected void performRequest(boolean tryMix) {
        DelRecentContactParams request = new DelRecentContactParams();
        String id = newRequestId();
        request.setRequestId(id);
        // Integer division by 1000 drops the remainder, so a server time of 1999 becomes 1.
        request.setClientTime(channel.getServerTime() / 1000l);
        // A failure here is only logged, and the request continues with whatever fields were set
        // before the exception.
        try {
            request.setUniqKey(tokenStore.getCloudUniqKey());
            String accessToken = tokenStore.getCloudToken();
            request.setAccessToken(accessToken, channel.getServerTime() / 1000l, id);
        } catch (Exception e) {
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }

        if (contactIds != null && contactIds.size() > 0) {
            StringBuilder sb = new StringBuilder();
            JSONArray users = new JSONArray();
            for (String userid : contactIds) {
                userid = WxStringUtil.encode(ImUtils.toCloudId(userid));
                sb.append(userid);
                sb.append(",");
                users.put(userid);
            }
            // The size check guarantees at least one appended id, so there is always a trailing
            // comma to drop: encoded ids X and Y give "X,Y," and then "X,Y".
            sb.deleteCharAt(sb.length() - 1);
            // The same encoded ids go out twice, once as a comma-joined string and once as a JSON
            // array.
            request.setUids(sb.toString());
            request.setUidArray(users);
            if (isEnabled()) {
                sendRequest(request.buildTcpRequest());
            } else {
                // tryMix selects a blocking post whose bytes are parsed on this thread; otherwise
                // the reply arrives later through onSuccess, with this object as the callback.
                if (tryMix) {
                    byte[] result = ChannelClient.getInstance().postSync(ChannelClient.getCloudBaseUrl() + "imcloud/contact/delrcnt", request.buildHttpParams());
                    parseResponse(result);
                } else {
                    ChannelClient.getInstance().postAsync(ChannelClient.getCloudBaseUrl() + "imcloud/contact/delrcnt", request.buildHttpParams(), this);
                }
            }
        }
    }

    @Override
    public void onSuccess(Object... resp) {
        // Only a single non-null String reply is parsed; anything else goes straight to
        // listener.onError with code 11 instead of through onError.
        if (resp != null && resp.length == 1) {
            String response = (String) resp[0];
            if (response != null) {
                parseResponse(response.getBytes());
                return;
            }
        }
        if (listener != null) {
            listener.onError(11, "");
        }
    }

    protected void parseResponse(byte[] bytes) {
        String response = decryptResponse(bytes);
        try {
            if (ChannelConfig.debug) {
                DiagnosticLog.debug(TAG, "DelLatestContactCallback:" + response);
            }
            JSONObject result = new JSONObject(response);
            // ResponseKeys picks the result field name from isEnabled(), so TCP and HTTP replies
            // are read under different keys.
            int retcode = result.getInt(ResponseKeys.getResultKey(isEnabled()));
            if (retcode == 0) {
                if (listener != null) {
                    listener.onSuccess();
                }
                return;
            }
            // Codes 51001 and 51003 call requestToken and return without a callback; once attempts
            // reaches MAX_RETRIES, control falls through to the error path.
            if (retcode == 51001 || retcode == 51003) {
                attempts++;
                if (attempts < MAX_RETRIES) {
                    requestToken();
                    return;
                }
            }
            // For requests of type 2, the raw reply is committed with event id 24207 before the
            // error callback.
            if (type == 2) {
                TBS.Ext.commitEvent(24207, 0, response, "0");
            }
        } catch (JSONException e) {
            if(!TextUtils.isEmpty(response)){
                if(type == 2){
                    TBS.Ext.commitEvent(24207, 0, response, "0");
                }
            }
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }
        // Reached for any non-zero code that is not retried, and after a JSON parse failure.
        onError(254, "");
    }

    @Override
    protected int getCommand() {
        return 4102;
    }

}
