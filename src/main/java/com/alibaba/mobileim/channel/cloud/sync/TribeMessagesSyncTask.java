/*
 * Pages a tribe's message log out of the cloud as a roaming-log request, sharing cursor, page
 * size, time window and timeout state with AbstractRoamingLogRequest. requestLog sends a
 * cursor-based SyncRequest and requestLogDirect a FastSyncRequest for unread items. Each returns
 * at once after a timeout, starts a named SyncCommand timer, then sends over the channel when
 * isEnabled() is true or else posts to an imcloud HTTP path. The boolean argument picks a blocking
 * post parsed here by parseLogResponse or an asynchronous post answered through this task as
 * callback.
 */
package com.alibaba.mobileim.channel.cloud.sync;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.cloud.a.SyncCommand;
import com.alibaba.mobileim.channel.cloud.itf.FastSyncRequest;
import com.alibaba.mobileim.channel.cloud.itf.SyncRequest;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.util.List;

import org.json.JSONObject;

public class TribeMessagesSyncTask extends AbstractRoamingLogRequest {
    /**
     * Holds the tribe id given to the constructor; it goes out through setTribeId.
     */
    private long sinceTime;

    public TribeMessagesSyncTask(Account channel, int reqId,
    		CallbackListener listener, long tribeId, long requestATime,
    		long requestBTime, int pageSize, String cursor, boolean isDirect) {
    	
    	super(channel, reqId, listener, requestATime, requestBTime,
    			pageSize, cursor, isDirect);
    	
    	this.sinceTime = tribeId;
    }

    @Override
    protected void requestLog(boolean isDoFromCallback) {
        if(timedOut){
            return;
        }
        
        SyncRequest req = new SyncRequest();
        String token = buildSignature();
        
        // Holds seconds, not milliseconds: server time divided by 1000, used for the timestamp and
        // the token signatures.
        long currentMills = channel.getServerTime() / 1000;
        req.setUid(token);
        req.setCount(pageSize);
        try {
            req.setUniqKey(tokenStore.getCloudUniqKey());
            req.setCloudToken(tokenStore.getCloudToken(),
                    currentMills, token);
            // Unlike requestLogDirect, the paged request also carries the q token stored by
            // QPwdAuthTask, signed with the same timestamp and signature.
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
        
        DiagnosticLog.verbose(TAG, "tester.two " + req.getParams().toString());
        
        // The timer starts before any transport is chosen, so it also covers the blocking HTTP
        // post.
        timer = new SyncCommand("syncTribeMessages",
				isEnabled());
		timer.start();
		
		// Channel first; without it, isDoFromCallback selects a blocking post parsed on this
		// thread, and otherwise this task receives the async reply.
		if (isEnabled()){
			sendRequest(req.buildChannelRequest());
		} else if (isDoFromCallback) {
			byte[] responseBytes = ChannelClient.getInstance().postSync(ChannelClient.getBaseUrl() + "imcloud/tribe/log", req.getParams());
			parseLogResponse(responseBytes);
		} else {
			ChannelClient.getInstance().postAsync(ChannelClient.getBaseUrl() + "imcloud/tribe/log",
					req.getParams(), this);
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
        // A non-positive page size becomes 20, e.g. -1 gives 20 while 30 stays 30; the earlier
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
            req.setCloudToken(tokenStore.getCloudToken(),
                    currentMills, token);
        } catch (Exception e) {
        	DiagnosticLog.errorWithThrowable("WxException", e.getMessage(), e);
        }
        
        // When the span check fails the listener gets error 6 before the window is set or a timer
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
        
        DiagnosticLog.debug(TAG, "tester.two syncFastMessages " + req.getParams().toString());
        
        timer = new SyncCommand("fastSyncTribeMessage",
				isEnabled());
		timer.start();
		
		if (isEnabled()){
			sendRequest(req.buildChannelRequest());
		} else if (isDoFocusCallback) {
			// The fast request posts to its own path, ending in "/fast", and is parsed the same
			// way as the paged one.
			byte[] responseBytes = ChannelClient.getInstance().postSync(ChannelClient.getBaseUrl() + "imcloud/tribe/log/fast", req.getParams());
			parseLogResponse(responseBytes);
		} else {
			ChannelClient.getInstance().postAsync(ChannelClient.getBaseUrl() + "imcloud/tribe/log/fast",
					req.getParams(), this);
		}
    }

	@Override
	protected int getCommand() {
		return 4104;
	}

	@Override
	protected List<ChatMessage> parseMessages(JSONObject json) {
		// Replies are turned into ChatMessage objects with the login id passed as the second
		// argument.
		return AtMessageParser.parseDataMessages(json, channel.getLoginId(), null);
	}
    
    
}
