/*
 * Pages a tribe's at-messages out of the cloud as a roaming-log request, using the paging state
 * (cursorTime, cursorKey, requestBTime, pageSize) and the timeout flag inherited from
 * AbstractRoamingLogRequest. requestLog sends a cursor-based SyncRequest and requestLogDirect a
 * FastSyncRequest for unread items. Both return at once once timedOut is set, start a SyncCommand
 * timer and send over the channel when isEnabled() is true. Replies become ChatMessage lists
 * through AtMessageParser.parseMessagesByUid with the login id.
 */
package com.alibaba.mobileim.channel.cloud.sync;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.a.SyncCommand;
import com.alibaba.mobileim.channel.cloud.itf.FastSyncRequest;
import com.alibaba.mobileim.channel.cloud.itf.SyncRequest;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.util.List;

import org.json.JSONObject;

public class TribeAtSyncTask extends AbstractRoamingLogRequest {
	
	/**
	 * Sent through setTribeId in both request kinds.
	 */
	private long sinceTime;
	
	public TribeAtSyncTask(Account channel, int reqId,
			CallbackListener listener, long requestATime, long requestBTime, 
			int pageSize, String cursor, boolean isDirect, long sinceTime) {
		
		super(channel, reqId, listener, requestATime, requestBTime,
				pageSize, cursor, isDirect);
		
		this.sinceTime = sinceTime;
	}

	@Override
	protected List<ChatMessage> parseMessages(JSONObject json) {
		return AtMessageParser.parseMessagesByUid(json, null, channel.getLoginId());
	}

	@Override
	protected void requestLog(boolean isDoFromCallback) {
		if(timedOut){
			return;
		}
		
		SyncRequest req = new SyncRequest();
		String token = buildSignature();
		// Holds seconds, not milliseconds: server time divided by 1000, shared by the timestamp
		// and the token signatures.
		long currentMills = channel.getServerTime() / 1000;
		
		req.setUid(token);
		req.setCount(pageSize);
		try {
			req.setUniqKey(tokenStore.getCloudUniqKey());
			req.setCloudToken(tokenStore.getCloudToken(), currentMills, token);
			req.setQToken(tokenStore.getCloudQToken(), currentMills, token);
		} catch (Exception e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		// The window runs from the current cursor position to requestBTime; cursorKey is added
		// only when it is non-null.
		req.setStartTime(cursorTime);
		req.setEndTime(requestBTime);
		req.setTimestamp(currentMills);
		req.setTribeId(sinceTime);
		req.setIsRead("1");
		if(cursorKey != null){
			req.setCursorKey(cursorKey);
		}
		
		DiagnosticLog.debug(TAG, "tester.one " + req.getParams().toString());
		
		timer = new SyncCommand("syncTribeAtMessages", isEnabled());
		timer.start();
		if (isEnabled()) {
			sendRequest(req.buildChannelRequest());
		}
	}

	@Override
	protected void requestLogDirect(boolean isDoFocusCallback) {
		if(timedOut){
			return;
		}
		
		FastSyncRequest req = new FastSyncRequest();
		String token = buildSignature();
		long currentMills = channel.getServerTime() / 1000;
		
		req.setUid(token);
		req.setTimestamp(currentMills);
		req.setCount(pageSize);
		// A non-positive page size becomes 20, e.g. 0 gives 20 while 50 stays 50; the earlier
		// setCount is overwritten either way.
		if(pageSize <= 0){
			req.setCount(20);
		} else{
			req.setCount(pageSize);
		}
		req.setIsRead("1");
		req.setType("unread");
		req.setSort("1");
		
		
		try {
			req.setUniqKey(tokenStore.getCloudUniqKey());
			req.setCloudToken(tokenStore.getCloudToken(), currentMills, token);
		} catch (Exception e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		
		// When the span check fails the listener gets error 6 and neither timer nor request
		// starts.
		if(!needsSyncBySpan()){
			onError(6, "");
			return;
		}
		
		req.setStartTime(cursorTime);
		req.setEndTime(requestBTime);
		
		req.setDevType("auto");
		req.setFlushCache(1);
		req.setTribeId(sinceTime);
		
		DiagnosticLog.debug(TAG, "tester.one syncFastAtMessages " + req.getParams().toString());
		
		// The timer name tells the fast request apart from the paged one.
		timer = new SyncCommand("fastSyncTribeAtMessage", isEnabled());
		timer.start();
		
		if(isEnabled()){
			sendRequest(req.buildChannelRequest());
		}
	}

	@Override
	protected int getCommand() {
		return 4110;
	}
}
