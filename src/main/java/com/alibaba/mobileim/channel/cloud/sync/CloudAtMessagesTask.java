/*
 * Asks the cloud channel for the read and unread id lists of one tribe session and hands them to
 * the listener as two lists of normalized strings. refreshCloud arms a 60-second timeout on the
 * main looper before starting the inherited request flow, which ends in performRequest sending the
 * signed AtMessagesRequest. The channel's answer arrives in onSuccess, which passes its bytes to
 * parseResponse. parseResponse and onError share the timedOut flag and the pending timeoutTask: a
 * result that comes first cancels the timer, and once the timer has fired later results are
 * dropped.
 */
package com.alibaba.mobileim.channel.cloud.sync;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.a.BaseCloudRequest;
import com.alibaba.mobileim.channel.cloud.a.ResponseKeys;
import com.alibaba.mobileim.channel.cloud.itf.AtMessagesRequest;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.wxlib.util.WxStringUtil;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudAtMessagesTask extends BaseCloudRequest {
	private String tribeAccount;
	private String sessionId;
	private long tribeId;
	
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set only by timeoutTask; volatile because it is written on the main thread and read from the
	 * response path, which may run on another thread.
	 */
	protected volatile boolean timedOut;
	/**
	 * Posted by refreshCloud; reports error 9 and marks the task so onError and the success branch
	 * of parseResponse stay silent afterwards.
	 */
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			timedOut = true;
			
			if(listener != null){
				listener.onError(9, "ERROR_TIME_OUT");
			}
		}
	};
	
	public CloudAtMessagesTask(Account channel, int type, CallbackListener listener, long tribeId, String tribeAccount, String sessionId) {
		super(channel, type, listener);
		
		this.tribeId = tribeId;
		this.tribeAccount = tribeAccount;
		this.sessionId = sessionId;
	}

	@Override
	protected int getCommand() {
		return 4112;
	}

	@Override
	public void onError(int arg0, String arg1) {
		if(timedOut){
			return;
		}
		
		// Cancels the pending timeout so the listener does not also receive error 9 later.
		handler.removeCallbacks(timeoutTask);
		
		if(listener != null){
			listener.onError(arg0, arg1);
		}
	}

	@Override
	public void refreshCloud() {
		// The timer is armed before the request starts, so a request that never gets an answer is
		// still reported after 60000 ms.
		handler.postDelayed(timeoutTask, 60000);
		super.refreshCloud();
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
		
		listener.onError(11, "ERROR_PARAM_ERR");
	}
	
	@Override
	protected void performRequest(boolean doFromCallback) {
		AtMessagesRequest request = new AtMessagesRequest();
		request.setTribeAccount(tribeAccount);
		request.setSessionId(sessionId);
		request.setTribeId(tribeId);
		String token = buildSignature();
		request.setUid(token);
		// Server time in milliseconds divided by 1000 gives a seconds timestamp, the same value
		// used to sign the cloud token.
		request.setTimestamp(channel.getServerTime() / 1000);
		try {
			request.setUniqKey(tokenStore.getCloudUniqKey());
			request.setCloudToken(tokenStore.getCloudToken(),
					channel.getServerTime() / 1000, token);
		} catch (Exception e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		sendRequest(request.buildChannelRequest());
	}
	
	protected void parseResponse(byte[] buffer){
		String data = decryptResponse(buffer);
		if (ChannelConfig.debug) {
			DiagnosticLog.debug(TAG, "");
		}

		try {
			JSONObject json = new JSONObject(data);
			// The result key name depends on isEnabled(), so channel and HTTP replies are each
			// read with their matching key.
			int code = json.getInt(ResponseKeys.getResultKey(isEnabled()));
			if (code == 0) {
				if(json.has("result")) {
					JSONObject objJson = (JSONObject) json.get("result");
					JSONArray unreadArray = objJson.getJSONArray("unread");
					JSONArray readArray = objJson.getJSONArray("read");
					List<String> unreadList = new ArrayList<String>();
					List<String> readList = new ArrayList<String>();
					// Example: {"result":{"unread":[7],"read":[]}} gives an empty readList and an
					// unreadList holding the normalized form of "7"; the listener receives them in
					// the order read, then unread.
					for(int i=0;i<unreadArray.length(); i++){
						if(unreadArray.get(i) != null){
							unreadList.add(WxStringUtil.normalizeId(unreadArray.get(i).toString()));
						}
					}
					for(int i=0; i<readArray.length(); i++){
						if(readArray.get(i) != null){
							readList.add(WxStringUtil.normalizeId(readArray.get(i).toString()));
						}
					}
					// A reply parsed after the timeout fired is not reported, because error 9 has
					// already gone out.
					if(timedOut){
						return;
					}
					
					handler.removeCallbacks(timeoutTask);
					
					if (listener != null) {
						listener.onSuccess(readList, unreadList);
					}
					
					return;
				}
			} else {
				// Codes 51001 and 51003 bump attempts and request a new token; with attempts at 0,
				// the first such code makes it 1 and retries if 1 < MAX_RETRIES, otherwise it
				// falls through to the error report.
				if(code == 51001 || code == 51003){
					attempts++;
					if(attempts < MAX_RETRIES){
						requestToken();
						return;
					}
				}
				if(type == 2){
					TBS.Ext.commitEvent(24207, 0, data, "0");
				}
			}
		} catch (JSONException e) {
			if(!TextUtils.isEmpty(data)){
				if(type == 2){
					TBS.Ext.commitEvent(24207, 0, data, "0");
				}
			}
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		// Reached for code 0 without a "result" object, exhausted retries, other codes and
		// unparsable JSON; it goes through onError so the timeout state is honoured.
		onError(254, "ERROR_UNPACK_ERR");
	}
	
}
