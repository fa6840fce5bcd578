package com.dramedor.auto.net.request;

import com.dramedor.auto.model.WeiXinInfo;
import com.vallator.tdraccount.sdk.entity.GrapherData;

/**
 * Body of loginByWeixin.do: the WeChat profile, the phone's address and its push token.
 */
public class ListWeiXinLoginRequest {

    private WeiXinInfo weiXinInfo;
    private String address;
    private String umToken;
    private GrapherData grapherData;

    public ListWeiXinLoginRequest(WeiXinInfo weiXinInfo, String address, String umToken, GrapherData grapherData) {
        this.weiXinInfo = weiXinInfo;
        this.address = address;
        this.umToken = umToken;
        this.grapherData = grapherData;
    }
}
