/*
 * Plugin that supplies the view of one conversation row.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.conversation.Conversation;

/**
 * View of a conversation list row.
 */
public interface ItemViewPointcut extends Plugin {

	/**
	 * convertView and parent match the parameters of Android's Adapter.getView, given alongside
	 * the row's conversation.
	 */
	View createItemView(Context context, Conversation conversation, View convertView, ViewGroup parent);
}
