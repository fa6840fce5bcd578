/*
 * Authenticates with a password against the cloud service and, on success, stores the returned
 * token through tokenStore.setCloudQToken; the tribe sync requests later read it with
 * getCloudQToken. performRequest signs the request and picks one of three transports: the channel
 * when isEnabled(), a blocking HTTP post parsed at once when called directly, or an asynchronous
 * post whose reply comes back through onSuccess. Every route ends in parseResponse, which maps the
 * result code to listener callbacks.
 */
package com.alibaba.mobileim.channel.cloud.sync;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.a.BaseCloudRequest;
import com.alibaba.mobileim.channel.cloud.a.ResponseKeys;
import com.alibaba.mobileim.channel.cloud.itf.AuthRequest;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.taobao.statistic.TBS;

import org.json.JSONException;
import org.json.JSONObject;

public class QPwdAuthTask extends BaseCloudRequest {
	private String password;
	
	public QPwdAuthTask(Account channel, int reqId, CallbackListener listener, String password) {
		super(channel, reqId, listener);
		
		this.password = password;
	}

	@Override
	protected int getCommand() {
		return 8195;
	}

	@Override
	public void onSuccess(Object... objs) {
		if(objs != null && objs.length == 1){
			String str = (String) objs[0];
			if(str != null){
				byte[] buffer = str.getBytes();
				parseResponse(buffer);
				
				return;
			}
		}
		
		onError(11, "");
	}
	
	@Override
	protected void performRequest(boolean directly) {
		AuthRequest authRequest = new AuthRequest();

		String token = buildSignature();
		long cTime = channel.getServerTime() / 1000;
		String uniqKey = null;
		
		// A null or empty password is sent as the empty string, so setPassword never receives
		// null.
		if(TextUtils.isEmpty(password)){
			password = "";
		}
		
		try {
			uniqKey = tokenStore.getCloudUniqKey();
		} catch (Exception e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		// When the store yields no unique key, or throws, the literal "uniqkey" is sent instead.
		if(TextUtils.isEmpty(uniqKey)){
			uniqKey = "uniqkey";
		}
		
		authRequest.setUid(token);
		authRequest.setTimestamp(cTime);
		// The password is set with the same seconds timestamp and signature as the uid and the
		// cloud token.
		authRequest.setPassword(cTime, token, password);
		authRequest.setUniqKey(uniqKey);
		try {
			authRequest.setCloudToken(tokenStore.getCloudToken(), cTime, token);
		} catch (Exception e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		
		if (isEnabled()) {
			sendRequest(authRequest.buildChannelRequest());
		} else if (directly) {
			byte[] responseBytes = ChannelClient.getInstance().postSync(ChannelClient.getBaseUrl() + "imcloud/auth/chat/authQPwd", authRequest.getParams());
			parseResponse(responseBytes);
		} else{
			ChannelClient.getInstance().postAsync(ChannelClient.getBaseUrl() + "imcloud/auth/chat/authQPwd",
					authRequest.getParams(), this);
		}
	}
	
	private void parseResponse(byte[] buffer) {
		String data = decryptResponse(buffer);
		if (data != null) {
			try {
				JSONObject json = new JSONObject(data);
				if (json != null) {
					int code = json.getInt(ResponseKeys.getResultKey(isEnabled()));
					// Success needs a non-empty token as well; code 0 with an empty token falls
					// through to error 254.
					if (code == 0) {// success
						JSONObject ResultJsonObject = json.getJSONObject("result");
						String qToken = ResultJsonObject.getString("token");
						if (!TextUtils.isEmpty(qToken)) {
							try {
								tokenStore.setCloudQToken(qToken);
							} catch (Exception e) {
								DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
							}
							if(listener != null){
								listener.onSuccess();
							}
							
							return;
						}
					} else {
						if(listener != null){
							// Code 51004 maps to error 4 and any other non-zero code to 5;
							// requests of type 2 also log the raw data as a statistics event.
							if (code == 51004) {
								listener.onError(4, "");
							} else {
								listener.onError(5, "");
							}
						}
						
						if(type == 2){
							TBS.Ext.commitEvent(24207, 0, data, "0");
						}
						
						return;
					}
				}
			} catch (JSONException e) {
				DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			}
		}
		
		// Reached on null data, unparsable JSON or a missing token.
		onError(254, "");
	}
}
