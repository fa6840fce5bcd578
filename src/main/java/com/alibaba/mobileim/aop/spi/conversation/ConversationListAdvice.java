/*
 * Advice consulted for each conversation list row. Every method takes the list's fragment, named
 * aopActivity though it is a Fragment, together with the row's conversation.
 */
package com.alibaba.mobileim.aop.spi.conversation;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.Conversation;

/**
 * Title, subtitle, visibility and click intent of conversation list rows.
 */
public interface ConversationListAdvice {

	String getListTitle(Fragment aopActivity, Conversation conversation);

	String getSubtitle(Fragment aopActivity, Conversation conversation);

	/**
	 * Unlike the getters, updateTitle passes in a message text and returns nothing.
	 */
	void updateTitle(Fragment aopActivity, Conversation conversation, String msg);

	boolean isItemHidden(Fragment aopActivity, Conversation conversation);

	int getEmptyItemType(Fragment aopActivity, Conversation conversation);

	Intent getItemClickIntent(Fragment aopActivity, Conversation conversation);

	boolean handleAvatarClick(Fragment aopActivity, Conversation conversation);
}
