/*
 * Row view for a tribe conversation, exposing last message, subtitle, read flag and timestamp,
 * plus name-change and input-status callbacks.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import com.alibaba.mobileim.conversation.InputStatusListener;

/**
 * 群会话的视图接口
*/
public interface TribeConversation extends ConversationItem {

	public interface ConversationInfoListener extends InputStatusListener{
		public void onNameChanged(String name);
	}

	String getLastMessage2();
	
	String getSubtitle();

	boolean isRead();

	long getTimestamp();



	
}
