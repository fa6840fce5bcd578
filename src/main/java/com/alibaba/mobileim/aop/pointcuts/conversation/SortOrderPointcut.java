package com.alibaba.mobileim.aop.pointcuts.conversation;

import com.alibaba.mobileim.aop.Plugin;

/**
 * Sort order of the conversation list.
 */
public interface SortOrderPointcut extends Plugin {

	int getSortOrder();
}
