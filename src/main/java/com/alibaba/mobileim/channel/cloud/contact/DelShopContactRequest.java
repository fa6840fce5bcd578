/*
 * Removes one shop from the recent-contact list by reusing the parent's reply handling with its
 * own request body and endpoint. performRequest builds DelShopContactParams for the single encoded
 * shop id and sends it over TCP, or otherwise to the delshoprcnt endpoint. onSuccess and
 * parseResponse are inherited from DelLatestContactRequest.
 */
package com.alibaba.mobileim.channel.cloud.contact;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.itf.DelShopContactParams;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.wxlib.util.WxStringUtil;

import org.json.JSONArray;

public class DelShopContactRequest extends DelLatestContactRequest {

    String shopId;

    public DelShopContactRequest(Account account, String shopId, int requestType, CallbackListener listener) {
        // Passes null contact ids because the overridden performRequest never reads the parent's
        // list.
        super(account, null, requestType, listener);
        this.shopId = shopId;
    }

    @Override
    protected void performRequest(boolean tryMix) {

        DelShopContactParams request = new DelShopContactParams();
        String id = newRequestId();
        request.setRequestId(id);
        request.setClientTime(channel.getServerTime() / 1000l);
        try {
            request.setUniqKey(tokenStore.getCloudUniqKey());
            String accessToken = tokenStore.getCloudToken();
            request.setAccessToken(accessToken, channel.getServerTime() / 1000L, id);
        } catch (Exception e) {
            DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }

        // The one encoded id is sent both as the uid string and as a one-element JSON array,
        // matching the two fields the parent fills.
        request.setUids(WxStringUtil.encode(ImUtils.toCloudId(shopId)));
        JSONArray shopidArray = new JSONArray();
        shopidArray.put(WxStringUtil.encode(ImUtils.toCloudId(shopId)));
        request.setUidArray(shopidArray);

        if (isEnabled()) {
            sendRequest(request.buildTcpRequest());
        } else {
            if (tryMix) {
                byte[] result = ChannelClient.getInstance().postSync(ChannelClient.getCloudBaseUrl() + "imcloud/contact/delshoprcnt", request.buildHttpParams());
                parseResponse(result);
            } else {
                ChannelClient.getInstance().postAsync(ChannelClient.getCloudBaseUrl() + "imcloud/contact/delshoprcnt", request.buildHttpParams(), this);
            }
        }

    }

    /**
     * Command id 4103 tells this TCP request apart from the parent's 4102.
     */
    @Override
    protected int getCommand() {
        return 4103;
    }
}
