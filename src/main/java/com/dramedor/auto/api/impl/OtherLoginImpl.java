/*
 * Runs the WeiXin sign-in flow over HTTP. requestWeiXinTokenByCode exchanges an authorization code
 * for a WeiXinToken, requestWeiXinInfoByToken fetches a WeiXinInfo with that token and openid, and
 * requestLoginWeiXin sends the info to the app's own server. The first two post form parameters to
 * WeiXin endpoints whose base can be replaced through the dramedor.weixin.url system property. The
 * last one goes through HttpClient with the request JSON under a "Json" field. Results reach the
 * caller only through HttpCallback, and the login step keeps the WeiXinInfo on the shared
 * singleton so the reply parser can copy its nickname into the saved CurrentLoginUser.
 */
package com.dramedor.auto.api.impl;

import android.content.Context;
import android.text.TextUtils;

import com.dramedor.auto.R;
import com.dramedor.auto.api.ILogin;
import com.dramedor.auto.dao.OtherAppKeyDao;
import com.dramedor.auto.constant.ReqCategory;
import com.dramedor.auto.model.OtherAppKey;
import com.dramedor.auto.model.WeiXinInfo;
import com.dramedor.auto.model.WeiXinKey;
import com.dramedor.auto.model.WeiXinToken;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.HttpClient;
import com.dramedor.auto.net.request.ListWeiXinLoginRequest;
import com.dramedor.auto.net.response.WeiXinLoginRsp;
import com.google.gson.Gson;
import com.vallator.tdraccount.sdk.database2.CurrentUserDao;
import com.vallator.tdraccount.sdk.util.Logger;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.GrapherData;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class OtherLoginImpl implements ILogin {

	/**
	 * The single shared object returned by getInstance; it also carries the info field, so every
	 * caller shares that state.
	 */
	private static OtherLoginImpl instance;

	private OtherLoginImpl() {
	}

	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static OtherLoginImpl getInstance() {
		if (null == instance) {
			synchronized (AdvertisementImpl.class) {
				instance = new OtherLoginImpl();
			}
		}
		return instance;
	}

	/* 请求获取code时需要用到的key */
	private static String WX_CODE_URL = System.getProperty("dramedor.weixin.url", "https://api.weixin.qq.com") + "/sns/oauth2/access_token";
	/**
	 * Form parameter names for the code-to-token exchange; grant_type is always sent with the
	 * value authorization_code.
	 */
	private static String APPID = "appid";
	private static String SECRET = "secret";
	private static String CODE = "code";
	private static String GRANT_TYPE = "grant_type";

	/* 请求token和info时需要用到的key */
	private static String WX_Token_URL = System.getProperty("dramedor.weixin.url", "https://api.weixin.qq.com") + "/sns/userinfo";
	/**
	 * Form parameter names for the user-info request, filled from the token and openid that the
	 * caller passes in.
	 */
	private static String ACCESS_TOKEN = "access_token";
	private static String OPENID = "openid";

	/**
	 * 根据微信返回的code获取微信的token
	 * 
	 * @param code
	 * @param callback
	 */
	@Override
	public void requestWeiXinTokenByCode(final Context context, String code, final HttpCallback callback) {
		
		// The app id and secret come from the locally stored OtherAppKey; they are copied into a
		// WeiXinKey and then read back as the appid and secret parameters.
		OtherAppKey oak = OtherAppKeyDao.getInstance().getOtherAppKey(context);
		
		WeiXinKey wxKey = new WeiXinKey();
		wxKey.setAppId(oak.getWxAppId());
		wxKey.setSecretId(oak.getWxSecretId());
		
		Map<String, String> requestParams = new HashMap<>();
		requestParams.put(APPID, wxKey.getAppId());
		requestParams.put(SECRET, wxKey.getSecretId());
		requestParams.put(CODE, code);
		requestParams.put(GRANT_TYPE, "authorization_code");
		// A transport failure calls only onNetWorkError; a body that does arrive goes to
		// parseJsonTokenResponse, which is the only path to onSuccess.
		OkHttpUtils.post().url(WX_CODE_URL).params(requestParams).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Logger.log("onError");
				callback.onNetWorkError();
			}

			@Override
			public void onResponse(String response) {
				// the response carries access and refresh tokens, so its body is not logged
				Logger.log("requestWeiXinTokenByCode: response received");
				parseJsonTokenResponse(context, response, callback);
			}
		});
	}

	/**
	 * 根据微信返回给到的token获取微信的个人信息
	 * 
	 * @param token
	 * @param openId
	 * @param callback
	 */
	@Override
	public void requestWeiXinInfoByToken(final Context context, String token, String openId, final HttpCallback callback) {
		Map<String, String> requestParams = new HashMap<>();
		requestParams.put(ACCESS_TOKEN, token);
		requestParams.put(OPENID, openId);
		// Same pattern as the token request: a network error gives onNetWorkError, and a received
		// body is handed to parseJsonInfoResponse.
		OkHttpUtils.post().url(WX_Token_URL).params(requestParams).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Logger.log("onError");
				callback.onNetWorkError();
			}

			@Override
			public void onResponse(String response) {
				Logger.log("requestWeiXinTokenByCode:" + response);
				parseJsonInfoResponse(context, response, callback);
			}
		});
	}

	/**
	 * 解析request到的微信token
	 * 
	 * @param rawJsonResponse
	 * @param callback
	 */
	protected void parseJsonTokenResponse(Context context, String rawJsonResponse, HttpCallback callback) {
		Gson gson = new Gson();
		// No error field is examined here, so any reply that Gson turns into a non-null
		// WeiXinToken reaches onSuccess; when Gson returns null, as it does for an empty body, the
		// callback gets no call at all.
		WeiXinToken mWeiXinToken = gson.fromJson(rawJsonResponse, WeiXinToken.class);
		if (null != mWeiXinToken)
			callback.onSuccess(mWeiXinToken);
	}

	/**
	 * 解析request到的微信信息
	 * 
	 * @param rawJsonResponse
	 * @param callback
	 */
	protected void parseJsonInfoResponse(Context context, String rawJsonResponse, HttpCallback callback) {
		Gson gson = new Gson();
		// Works like parseJsonTokenResponse but maps onto WeiXinInfo; a null parse result leaves
		// the callback uncalled.
		WeiXinInfo mWeiXinInfo = gson.fromJson(rawJsonResponse, WeiXinInfo.class);
		if (null != mWeiXinInfo)
			callback.onSuccess(mWeiXinInfo);
	}

	/**
	 * Written by requestLoginWeiXin and read by parseLoginByWeiXinData for the nickname; it holds
	 * whatever info the most recent login call stored.
	 */
	private WeiXinInfo info;

	@Override
	public void requestLoginWeiXin(Context context, WeiXinInfo info, String appid, String openid, GrapherData grapherData,
			HttpCallback callback) {

		// Stored before the request is sent because the reply is parsed later, in the network
		// callback, which reads this field.
		this.info = info;
		
		ListWeiXinLoginRequest request = new ListWeiXinLoginRequest(info, appid, openid, grapherData);

		// This key must match the string tested in parseJsonResponse, otherwise the reply is
		// dropped without any callback.
		String key = "loginByWeiXin";
		String json = new Gson().toJson(request);

		requestDVRServer(context, key, json, ReqCategory.LOGIN_BY_WEIXIN, callback);
	}

	/**
	 * Wraps the JSON under the form field "Json" and posts it for the given category; onBefore and
	 * onAfter are passed on to the HttpCallback around the request.
	 */
	private void requestDVRServer(final Context context, final String reqKey, String json, ReqCategory category, final HttpCallback callback) {
		Map<String, String> map = new HashMap<>();
		map.put("Json", json);
		HttpClient.post(category, map, new StringCallback() {
			@Override
			public void onResponse(String rawJsonResponse) {
				// the login response carries the session tokens, so its body is not logged
				Logger.log("rawJsonResponse received");
				parseJsonResponse(context, rawJsonResponse, reqKey, callback);
			}

			@Override
			public void onError(Call call, Exception e) {
				// onNetWorkError fires before logging; a null exception or a null message is
				// logged as fixed text instead.
				callback.onNetWorkError();
				if (null != e) {
					Logger.log(e.getMessage() == null ? "null" : e.getMessage());
				} else {
					Logger.log("onError(Call call, Exception e) e is null");
				}
			}

			@Override
			public void onBefore(Request request) {
				super.onBefore(request);
				callback.onBefore();
			}

			@Override
			public void onAfter() {
				super.onAfter();
				callback.onAfter();
			}
		});
	}

	/**
	 * 解析返回的jsonObject
	 * 
	 * @param rawJsonResponse
	 * @param callback
	 */
	protected void parseJsonResponse(Context context, String rawJsonResponse, String reqKey, HttpCallback callback) {
		// Only "loginByWeiXin" is handled; any other key ends here with no callback.
		if ("loginByWeiXin".equals(reqKey)) {
			parseLoginByWeiXinData(context, rawJsonResponse, callback);
			return;
		}
	}

	/**
	 * 微信登陆返回结果解析
	 * 
	 * @param rawJsonResponse
	 * @param callback
	 */
	private void parseLoginByWeiXinData(Context context, String rawJsonResponse, HttpCallback callback) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(rawJsonResponse);
			// getString throws when errcode or errmsg is absent, so such a reply lands in the
			// catch below and reports the generic failure string with an empty code.
			String errorCode = jsonObject.getString("errcode");
			String errorMsg = jsonObject.getString("errmsg");
			if (TextUtils.isEmpty(errorCode))
				errorCode = "";
			if (TextUtils.isEmpty(errorMsg))
				errorMsg = "";
			// Only errcode "0" counts as success; any other value, for example "1", hands errmsg
			// and errcode to onFailure as received.
			if ("0".equals(errorCode)) {
				String json = jsonObject.getString("jsonData");
				WeiXinLoginRsp rsp = new Gson().fromJson(json, WeiXinLoginRsp.class);
				
				// The stored current user is cleared before the new record is saved.
				CurrentUserDao.getInstance().clear(context);
				CurrentLoginUser user = new CurrentLoginUser();
				user.userId = rsp.getUserId();
				// The username comes from the WeiXinInfo kept in the info field, not from the
				// server reply; ids, tokens and expiry come from rsp.
				user.username = info.getNickname();
				user.IMAppId = rsp.getIMAppId();
				user.IMAppToken = rsp.getIMAppToken();
				user.token = rsp.getToken();
				user.refreshToken = rsp.getRefreshToken();
				user.type = 0;
				user.expiresIn = rsp.getExpiresIn();
				CurrentUserDao.getInstance().save(user, context);
				// onSuccess is called only after the user record has been saved.
				callback.onSuccess(rsp);
			} else {
				callback.onFailure(errorMsg, errorCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
			callback.onFailure(context.getString(R.string.failure), "");
		}
	}

}
