/*
 * Plugin hooks for one row of a conversation list. Each takes the list's fragment and the row's
 * conversation. As a Plugin it takes effect once installed with AopContext.setPlugin, which
 * replaces any plugin set before.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.conversation.Conversation;

import java.util.List;

/**
 * Title, count, subtitle, menu items and click handling of a conversation list row.
 */
public interface AopConversationInfo extends Plugin {

	String getTitle(Fragment fragment, Conversation conversation);

	int getCount(Fragment fragment, Conversation conversation);

	String getSubtitle(Fragment fragment, Conversation conversation);

	void onClick(Fragment fragment, Conversation conversation);

	/**
	 * Returns the row's item labels as strings. bindItemValue below also receives one string item
	 * for the same row.
	 */
	List<String> getItems(Fragment fragment, Conversation conversation);

	void bindItemValue(Fragment fragment, Conversation conversation, String item);

	boolean shouldIntercept(Fragment fragment, Conversation conversation);

	boolean shouldHandle(Fragment fragment, Conversation conversation);
}
