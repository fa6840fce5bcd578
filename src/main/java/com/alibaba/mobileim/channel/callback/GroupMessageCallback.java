/*
 * Declares group-related callbacks that deliver status strings, notices and details keyed by a
 * long group id, message batches and counts, and single messages or lists of chat messages. The
 * two check methods return a boolean, one taking a list for a single group id and the other a map
 * from string keys to message lists.
 */
package com.alibaba.mobileim.channel.callback;

import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.message.MessageItem;

import java.util.List;
import java.util.Map;

/**
 * 群相关的回调
 * 
 */
public interface GroupMessageCallback {
	void onStatus(byte opType, String status);

	void onNotify(long groupId, String content);

	void onDetail(long groupId, String title, String content);

	void onBatch(long msgid, String lastId, List<String> idList, int count);

	void onCountChange(String msgId, int num);

	void onSingle(String groupId, ChatMessage msg, boolean recordRead);

	void onMessageList(List<ChatMessage> list, String groupId);

	boolean checkMessages(String groupId, List<ChatMessage> list, boolean send);

	boolean checkMessageMap(Map<String, List<ChatMessage>> map, boolean send);

	void onTag(String tag);

	void onGroup(List<MessageItem> list, boolean bMainAccount);
}
