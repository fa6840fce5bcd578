/*
 * Declares the callbacks an implementer supplies to receive chat message updates, lists of changed
 * messages and batches of message items. The three handle methods return a boolean to the caller.
 * The other three only receive data.
 */
package com.alibaba.mobileim.channel.callback;

import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.message.MessageChange;
import com.alibaba.mobileim.channel.message.MessageItem;

import java.util.List;

/**
 * 消息相关回调
 * 
 */
public interface ChatCallback {
	void onLongInt(long id, int value);

	void onUpdate(String data, String param, int ret, int flag, String paramStr, boolean globalState);

	boolean handleUpdate(long data, String param, int ret, String reason, String notifyString, String notifyAuthor, boolean b);

	boolean handleList(long list, List<ChatMessage> sendMsgStateChange, boolean isSuperTribe);

	boolean handleItems(long list, List<MessageChange> msgChange, boolean isSuperTribe);

	void onBatchItems(List<MessageItem> list, boolean old);
}
