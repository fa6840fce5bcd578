package com.alibaba.mobileim.conversation;

/**
 * Content part of a message; the kinds below add what a media message carries.
 */
public interface YWMessageBody {

	/**
	 * Text of a text message, or the URL/local path of a media message.
	 */
	String getContent();

	/**
	 * Short text shown in conversation lists and notifications.
	 */
	String getSummary();

	/**
	 * Extra data the body carries (for example the mode of a system message), or null.
	 */
	Object getExtraData();
}
