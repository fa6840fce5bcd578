/*
 * Submits a batch of messages for one tribe over the cloud channel and hands the decrypted reply
 * text to the listener. refreshCloud arms a 60-second timeout on the main looper, then the
 * inherited flow calls performRequest to send the signed SubmitMessagesRequest. onSuccess cancels
 * that timeout as soon as a string reply arrives and passes its bytes to parseResponse; onError
 * cancels it too, and once the timer has fired onError reports nothing. Codes 51001 and 51003
 * request a fresh token until attempts reaches MAX_RETRIES.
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
import com.alibaba.mobileim.channel.cloud.itf.SubmitMessagesRequest;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.taobao.statistic.TBS;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TribeMessageSubmitTask extends BaseCloudRequest {

	private long tribeId;
	/**
	 * Passed as is to SubmitMessagesRequest.setMessages.
	 */
	private List<List<Object>> messages;
	
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set only by timeoutTask; volatile because the main-thread timer writes it and the response
	 * path reads it.
	 */
	protected volatile boolean timedOut;
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			timedOut = true;
			
			if(listener != null){
				listener.onError(9, "ERROR_TIME_OUT");
			}
		}
	};
	
	public TribeMessageSubmitTask(Account channel, int reqId,
			CallbackListener listener, long tribeId, List<List<Object>> messages) {
		super(channel, reqId, listener);
		
		this.tribeId = tribeId;
		this.messages = messages;
	}

	@Override
	protected int getCommand() {
		return 4111;
	}

	@Override
	public void onError(int arg0, String arg1) {
		if(timedOut){
			return;
		}
		
		handler.removeCallbacks(timeoutTask);
		
		if(listener != null){
			listener.onError(arg0, arg1);
		}
	}

	@Override
	public void refreshCloud() {
		handler.postDelayed(timeoutTask, 60000);
		
		super.refreshCloud();
	}
	
	@Override
	public void onSuccess(Object... objs) {
		if(objs != null && objs.length == 1){
			String str = (String) objs[0];
			if(str != null){
				// The timeout is cancelled before parsing, so a reply that arrives in time is
				// never followed by error 9.
				handler.removeCallbacks(timeoutTask);
				
				byte[] buffer = str.getBytes();
				parseResponse(buffer);
				
				return;
			}
		}
		
		listener.onError(11, "ERROR_PARAM_ERR");
	}
	
	@Override
	protected void performRequest(boolean doFromCallback) {
		SubmitMessagesRequest request = new SubmitMessagesRequest();
		request.setMessages(messages);
		request.setTribeId(tribeId);
		
		String token = buildSignature();
		request.setUid(token);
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
			int code = json.getInt(ResponseKeys.getResultKey(isEnabled()));
			if (code == 0) {
				if(listener != null){
					// Success delivers the whole decrypted JSON string as the single callback
					// argument, not parsed fields.
					listener.onSuccess(new Object[]{data});
				}
				
				return;
			}
			// With attempts at 0, a first 51001 or 51003 makes it 1 and requests a token if 1 <
			// MAX_RETRIES; otherwise the code is logged for type 2 and reported as error 254.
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
		} catch (JSONException e) {
			if(!TextUtils.isEmpty(data)){
				if(type == 2){
					TBS.Ext.commitEvent(24207, 0, data, "0");
				}
			}
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		
		// Reached for non-zero codes, exhausted retries and unparsable JSON; routed through
		// onError so a fired timeout suppresses it.
		onError(254, "ERROR_UNPACK_ERR");
	}
	
}
