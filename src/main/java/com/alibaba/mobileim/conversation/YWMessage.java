package com.alibaba.mobileim.conversation;

/**
 * A chat message as the UI and the conversation layer see it.
 */
public interface YWMessage {

	long getMsgId();

	int getSubType();

	YWMessageBody getMessageBody();

	YWMessageType.SendState getHasSend();

	String getAuthorId();

	String getAuthorUserId();

	String getAuthorAppkey();

	String getAuthorUserName();

	String getConversationId();

	/**
	 * Send time in seconds.
	 */
	long getTime();

	long getTimeInMillisecond();

	int getAtFlag();

	int getReadCount();

	int getUnreadCount();

	int getMsgReadStatus();

	/**
	 * Text of the message (same as getMessageBody().getContent()).
	 */
	String getContent();

	/**
	 * Whether the local user has read this @-message.
	 */
	boolean isAtMsgHasRead();
}
