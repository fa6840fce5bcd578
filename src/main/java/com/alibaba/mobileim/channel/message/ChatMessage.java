package com.alibaba.mobileim.channel.message;

import java.util.HashMap;
import java.util.List;

/**
 * A chat message as the channel layer reads it when sending, acknowledging or storing. MessageItem
 * is the channel's own holder; the stored message model implements this as well.
 */
public interface ChatMessage {

	long getMsgId();

	/**
	 * Message kind, e.g. 0 text, 1 image, 2 voice, 4 gif, 8 location, 55 share, 65 template.
	 */
	int getSubType();

	/**
	 * Send time in seconds.
	 */
	long getTime();

	/**
	 * Text, or the URL or local path of the media.
	 */
	String getContent();

	String getAuthorId();

	String getAuthorName();

	/**
	 * Original sender of a forwarded message.
	 */
	String getFrom();

	/**
	 * 1 for a received message, 0 for a sent one.
	 */
	int getDirection();

	/**
	 * Nonzero for an @-message.
	 */
	int getAtFlag();

	/**
	 * Ids of the members an @-message names.
	 */
	List<String> getAtUserList();

	/**
	 * Members an @-message names, each a map with "uid" and "displayName".
	 */
	List<HashMap<String, String>> getAtMemberList();

	boolean isAtMsgHasRead();

	void setAtMsgHasRead(boolean read);

	/**
	 * Extra info carried over when a message is re-sent after an upload.
	 */
	String getMsgExInfo();
}
