/*
 * Extends CloudMessageService with three operations. Each takes a CallbackListener for its result
 * and a list of messages already held. They differ in whether they are keyed by user id or
 * conversation id, and in roaming, count, timestamp, index and local-save options.
 */
package com.alibaba.mobileim.lib.presenter.message.send;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.presenter.roaming.CloudMessageService;
import com.alibaba.mobileim.lib.presenter.roaming.RoamingLoader;

import java.util.List;

public interface MessageSender extends CloudMessageService {
	void sendMessagesWithRoaming(CallbackListener callback, RoamingLoader roamingLoader, List<YWMessage> oldMessages, boolean serverMsg, String userId, int fetchCount, boolean containsAdvice, boolean saveLocal, boolean force);

	void sendMessagesCount(CallbackListener callback, List<YWMessage> oldMessages, String userId, int count, boolean containsAdvice, int serverMsgTimeStamp);

	void sendMessagesWithExtra(CallbackListener callback, List<YWMessage> oldMessages, String conversationId, int count, boolean containsAdvice, int atTimestamp, int index);
}
