package com.alibaba.mobileim.channel.cloud.sync;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.base.BaseCloudRequest;
import com.alibaba.mobileim.channel.cloud.base.ResponseKeys;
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

/**
 * Fetches OpenIM profiles for a fixed list of user ids, copied at construction.
 */
public class OpenImProfileRequest extends BaseCloudRequest {
	private List<String> userIds = new ArrayList<String>();
	
	public OpenImProfileRequest(Account account, int mode, List<String> userIds,
			CallbackListener listener) {
		super(account, mode, listener);
		// A null or empty list leaves userIds empty, and the request is sent with an empty uids
		// array.
		if(userIds != null && !userIds.isEmpty()){
			this.userIds.addAll(userIds);
		}
	}

	@Override
	public void onResult(Object... results) {
		// try to parse message if no exception occurred
		if (results == null || results.length != 1) {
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
	protected void buildAndSend(boolean synchronous) {
		OpenImProfileParams params = new OpenImProfileParams();
		String nonce = createNonce();
		params.setNonce(nonce);
		params.setTimestamp(account.getServerTime() / 1000);
		try {
			params.setUniqKey(cloudSettings.getCloudUniqKey());
			params.sign(cloudSettings.getCloudToken(), account.getServerTime() / 1000, nonce);
		} catch (Exception e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		
		JSONArray array = new JSONArray();
		if (!userIds.isEmpty()) {
			try {
				int i=0;
				for(String userId:userIds){
					// Each id is formatted and then encoded; the array keeps the input order and
					// any duplicates.
					array.put(i, WxStringUtil.encode(ImUtils.formatUserId(userId)));
					i++;
				}
			} catch (JSONException e) {
				DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
			}
		}
		
		// The same array is set both as a JSON string and as an array, one form for each
		// transport.
		params.setUidsJson(array.toString());
		params.setUids(array);
		if (isBinary()) {
			sendBinary(params.toBinaryRequest());
		} else {
			if (synchronous) {
				byte[] response = ChannelClient.getInstance().syncPost(
						ChannelClient.getBaseUrl()+ "imcloud/openim/user/profile",
						params.toHttpParams());
				parseProfileResponse(response);
			} else {
				ChannelClient.getInstance().post(ChannelClient.getBaseUrl()+ "imcloud/openim/user/profile", params.toHttpParams(), this);
			}
		}

	}

	protected void parseProfileResponse(byte[] response) {
		String content = decodeResponse(response);
		try {
			if(ChannelConfig.debug)
				DiagnosticLog.debug(TAG, "openIMProfile:" + content);
			// A null content reaches the JSONException path and ends in error 254.
			JSONObject object = new JSONObject(content);
			int code = object.getInt(ResponseKeys.keyFor(isBinary()));
			if (code == 0) {
				if (listener != null) {
					// On success the listener receives the raw JSON text, not parsed profiles.
					listener.onResult(content);
				}
				return;
			} else if ((code == 51001 || code == 51003) && ++retryCount < 3) {
				retry();
				return;
			} else if (mode == 2) {
				TBS.Ext.commitEvent(24207,
						0, content, "0");
			}
		} catch (JSONException e) {
			if (!TextUtils.isEmpty(content)) {
				if (mode == 2) {
					TBS.Ext.commitEvent(24207,
							0, content, "0");
				}
			}
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		onError(254, "");
	}

	@Override
	protected int getCommandId() {
		return 12289;
	}
	
}
