package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.kit.avatar.AopViewParam;

/**
 * Rows of the conversation list: their number, a conversation's limit and a row's own view.
 */
public interface ListItemPointcut extends Plugin {

	int getMaxCount();

	int getItemLimit(Conversation conversation);

	View createListItemView(Fragment target, Conversation conversation, View convertView, int position,
			AopViewParam param, ViewGroup parent);
}
