package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.conversation.Conversation;

/**
 * Sort priority of conversations and multi-selection of the list.
 */
public interface PriorityPointcut extends Plugin {

	int getPriority(Fragment fragment, Conversation conversation);

	boolean isMultiSelect();
}
