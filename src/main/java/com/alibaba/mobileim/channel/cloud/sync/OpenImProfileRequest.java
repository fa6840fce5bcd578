/*
 * Requests OpenIM profiles for a list of user ids. performRequest builds signed parameters whose
 * ids are converted to cloud ids, encoded and put in a JSON array, then sends them over the socket
 * or HTTP. The reply reaches parseProfileResponse either directly, in synchronous HTTP mode, or
 * through onSuccess. On result code 0 the listener receives the whole decrypted JSON text
 * unparsed; token errors trigger a bounded token refresh, and other failures end with error 254.
 */
package com.alibaba.mobileim.channel.cloud.sync;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.a.BaseCloudRequest;
import com.alibaba.mobileim.channel.cloud.a.ResponseKeys;
import com.alibaba.mobileim.channel.cloud.itf.OpenImProfileParams;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.wxlib.util.WxStringUtil;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenImProfileRequest extends BaseCloudRequest {
	private List<String> userIds = new ArrayList<String>();
	
	public OpenImProfileRequest(Account channel, int type, List<String> userIds,
			CallbackListener listener) {
		super(channel, type, listener);
		// The ids are copied into this request's own list, and a null or empty argument leaves it
		// empty, which sends an empty uid array.
		if(userIds != null && !userIds.isEmpty()){
			this.userIds.addAll(userIds);
		}
	}

	@Override
	public void onSuccess(Object... results) {
		// try to parse message if no exception occurred
		if (results == null || results.length != 1) {
			// Unlike the roaming requests, a malformed reply is reported straight to the listener
			// and not through onError.
			if (listener != null) {
				listener.onError(11, "");
			}
			return;
		}
		String msg = (String) results[0];
		if (msg != null) {
			byte[] data = msg.getBytes();
			parseProfileResponse(data);
		} else {
			if (listener != null) {
				listener.onError(11, "");
			}
		}
	}

	@Override
	protected void performRequest(boolean synchronous) {
		OpenImProfileParams params = new OpenImProfileParams();
		String nonce = createNonce();
		params.setNonce(nonce);
		params.setTimestamp(channel.getServerTime() / 1000);
		try {
			params.setUniqKey(tokenStore.getCloudUniqKey());
			params.sign(tokenStore.getCloudToken(), channel.getServerTime() / 1000, nonce);
		} catch (Exception e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		
		// Each id takes the next index, so the array keeps the list order; a JSONException stops
		// adding the remaining ids and is only logged.
		JSONArray array = new JSONArray();
		if (!userIds.isEmpty()) {
			try {
				int i=0;
				for(String userId:userIds){
					array.put(i, WxStringUtil.encode(ImUtils.toCloudId(userId)));
					i++;
				}
			} catch (JSONException e) {
				DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			}
		}
		
		// The same array goes both as its string form and as the array object, since the two
		// transports read the parameters differently.
		params.setUidsJson(array.toString());
		params.setUids(array);
		if (isEnabled()) {
			sendRequest(params.toBinaryRequest());
		} else {
			if (synchronous) {
				byte[] response = ChannelClient.getInstance().postSync(
						ChannelClient.getBaseUrl()+ "imcloud/openim/user/profile",
						params.toHttpParams());
				parseProfileResponse(response);
			} else {
				ChannelClient.getInstance().postAsync(ChannelClient.getBaseUrl()+ "imcloud/openim/user/profile", params.toHttpParams(), this);
			}
		}

	}

	protected void parseProfileResponse(byte[] response) {
		// Decrypted in both transport modes, so a null or unparsable result makes the JSONObject
		// constructor throw and ends at error 254.
		String content = decryptResponse(response);
		try {
			if(ChannelConfig.debug)
				DiagnosticLog.debug(TAG, "openIMProfile:" + content);
			JSONObject object = new JSONObject(content);
			int code = object.getInt(ResponseKeys.getResultKey(isEnabled()));
			if (code == 0) {
				if (listener != null) {
					listener.onSuccess(content);
				}
				return;
			} else if ((code == 51001 || code == 51003) && ++attempts < MAX_RETRIES) {
				requestToken();
				return;
			} else if (type == 2) {
				TBS.Ext.commitEvent(24207,
						0, content, "0");
			}
		} catch (JSONException e) {
			if (!TextUtils.isEmpty(content)) {
				if (type == 2) {
					TBS.Ext.commitEvent(24207,
							0, content, "0");
				}
			}
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		onError(254, "");
	}

	@Override
	protected int getCommand() {
		// The command number this request gives for the socket transport.
		return 12289;
	}
	
}
