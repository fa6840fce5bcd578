package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.lib.model.message.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the messages the chat screen sends: a new message id, the sub type (0 text) and the
 * content; the conversation fills in the rest when it sends them.
 */
public class MessageBuilder {
	private static final String TAG = "MessageBuilder";

	public static Message createTextMessage(String text) {
		Message message = new Message(ChannelUtil.newMsgId());
		message.setSubType(0);
		message.setContent(text);
		return message;
	}

	/** A message of the given sub type by authorId in conversationId, sent at timeSeconds. */
	public static Message createMessage(String content, String authorId, String conversationId,
			int subType, long timeSeconds) {
		Message message = new Message(ChannelUtil.newMsgId());
		message.setContent(content);
		message.setAuthorId(authorId);
		message.setConversationId(conversationId);
		message.setSubType(subType);
		message.setTime(timeSeconds);
		return message;
	}

	/**
	 * A message described by a JSON object ("subType", "content"), as a failed send's reply
	 * carries it; null when info is not one.
	 */
	public static Message parseMessage(String info) {
		try {
			JSONObject json = new JSONObject(info);
			Message message = new Message(ChannelUtil.newMsgId());
			message.setSubType(json.optInt("subType"));
			message.setContent(json.getString("content"));
			return message;
		} catch (JSONException e) {
			DiagnosticLog.warn(TAG, "not a message: " + info);
			return null;
		}
	}
}
