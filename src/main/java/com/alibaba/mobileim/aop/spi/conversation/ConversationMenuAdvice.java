/*
 * Advice for a row's long-press menu: its item labels as strings, and a callback when the row is
 * long-pressed, both given the fragment and conversation.
 */
package com.alibaba.mobileim.aop.spi.conversation;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.Conversation;

import java.util.List;

/**
 * Long-press menu of conversation list rows.
 */
public interface ConversationMenuAdvice {

	List<String> getMenuItems(Fragment aopActivity, Conversation conversation);

	void onItemLongClick(Fragment aopActivity, Conversation conversation);
}
