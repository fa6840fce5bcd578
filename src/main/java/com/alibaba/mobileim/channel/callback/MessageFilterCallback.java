/*
 * Declares filtering hooks: two boolean methods take messages either as one conversation's list or
 * as a map of lists, plus notifications for message items and unread count changes.
 */
package com.alibaba.mobileim.channel.callback;

import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.message.MessageItem;

import java.util.List;
import java.util.Map;

/**
 * 过滤消息
 * 
 */
public interface MessageFilterCallback {
	boolean filterMessages(String conversationId, List<ChatMessage> list, boolean rec);

	boolean filterMap(Map<String, List<ChatMessage>> map, boolean rec);

	void onMessages(List<MessageItem> list, boolean downLinkFirst);

	void onUnreadChange(String type, int num);
}
