package com.alibaba.mobileim.channel.cloud.sync;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.base.SyncCommand;
import com.alibaba.mobileim.channel.cloud.itf.FastSyncRequest;
import com.alibaba.mobileim.channel.cloud.itf.SyncRequest;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.util.List;

import org.json.JSONObject;

/**
 * Syncs tribe messages that mention the logged-in user, through the roaming-log paging in the
 * superclass; replies are parsed as at-messages.
 */
public class TribeAtSyncTask extends AbstractRoamingLogRequest {
	
	/**
	 * Passed to the request as the tribe id, not used as a time.
	 */
	private long sinceTime;
	
	public TribeAtSyncTask(Account account, int reqId,
			CallbackListener listener, long requestATime, long requestBTime, 
			int pageSize, String cursor, boolean isDirect, long sinceTime) {
		
		super(account, reqId, listener, requestATime, requestBTime,
				pageSize, cursor, isDirect);
		
		this.sinceTime = sinceTime;
	}

	@Override
	protected List<ChatMessage> parseMessages(JSONObject json) {
		return AtMessageParser.parseAtMessages(json, null, CloudCodec.getLoginId());
	}

	@Override
	protected void requestLog(boolean isDoFromCallback) {
		if(timedOut){
			return;
		}
		
		SyncRequest req = new SyncRequest();
		String token = getUid();
		// Server time in seconds; the same value goes into the timestamp and both token calls so
		// they match.
		long currentMills = CloudCodec.getServerTime() / 1000;
		
		req.setUid(token);
		req.setCount(pageSize);
		// A failure reading cloud settings is only logged, so the request still goes out without
		// the missing keys.
		try {
			req.setUniqKey(cloudSettings.getCloudUniqKey());
			req.setCloudToken(cloudSettings.getCloudToken(), currentMills, token);
			req.setQToken(cloudSettings.getCloudQToken(), currentMills, token);
		} catch (Exception e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		// Paging resumes from the superclass cursor time, and the cursor key is sent only once a
		// previous page returned one.
		req.setStartTime(cursorTime);
		req.setEndTime(requestBTime);
		req.setTimestamp(currentMills);
		req.setTribeId(sinceTime);
		req.setIsRead("1");
		if(cursorKey != null){
			req.setCursorKey(cursorKey);
		}
		
		DiagnosticLog.debug(TAG, "tester.one " + req.getParams().toString());
		
		// The command is only sent over the channel; with the channel off, no send happens here.
		syncCommand = new SyncCommand("syncTribeAtMessages", useChannel());
		syncCommand.start();
		if (useChannel()) {
			sendByChannel(req.buildChannelRequest());
		}
	}

	@Override
	protected void requestLogDirect(boolean isDoFocusCallback) {
		if(timedOut){
			return;
		}
		
		FastSyncRequest req = new FastSyncRequest();
		String token = getUid();
		long currentMills = CloudCodec.getServerTime() / 1000;
		
		req.setUid(token);
		req.setTimestamp(currentMills);
		req.setCount(pageSize);
		// A page size of zero or less becomes 20, so the fast request never asks for an empty
		// page.
		if(pageSize <= 0){
			req.setCount(20);
		} else{
			req.setCount(pageSize);
		}
		req.setIsRead("1");
		req.setType("unread");
		req.setSort("1");
		
		
		try {
			req.setUniqKey(cloudSettings.getCloudUniqKey());
			req.setCloudToken(cloudSettings.getCloudToken(), currentMills, token);
		} catch (Exception e) {
			DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
		}
		
		// Fails with code 6 and sends nothing when the span check in the superclass says no sync
		// is needed.
		if(!needsSyncBySpan()){
			onFailure(6, "");
			return;
		}
		
		req.setStartTime(cursorTime);
		req.setEndTime(requestBTime);
		
		req.setDevType("auto");
		req.setFlushCache(1);
		req.setTribeId(sinceTime);
		
		DiagnosticLog.debug(TAG, "tester.one syncFastAtMessages " + req.getParams().toString());
		
		syncCommand = new SyncCommand("fastSyncTribeAtMessage", useChannel());
		syncCommand.start();
		
		if(useChannel()){
			sendByChannel(req.buildChannelRequest());
		}
	}

	@Override
	protected int getCommandId() {
		return 4110;
	}
}
