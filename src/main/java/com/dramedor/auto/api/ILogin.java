/*
 * Declares the WeiXin login calls: turning a code into a token, fetching WeiXinInfo with a token
 * and open id, and logging in with that info plus device and registration details.
 */
package com.dramedor.auto.api;

import android.content.Context;

import com.dramedor.auto.model.WeiXinInfo;
import com.dramedor.auto.net.HttpCallback;
import com.vallator.tdraccount.sdk.entity.GrapherData;

public interface ILogin {

    void requestLoginWeiXin(Context context, WeiXinInfo requestModel, String registrationId, String userAgentInfo, GrapherData grapherData, HttpCallback callback);

    void requestWeiXinTokenByCode(Context context, String weiXinCode, HttpCallback callback);

    void requestWeiXinInfoByToken(Context context, String accessToken, String openId, HttpCallback callback);
}
