package com.alibaba.mobileim.aop.pointcuts.conversation;

import com.alibaba.mobileim.aop.Plugin;

/**
 * Background colour of the conversation list.
 */
public interface BackgroundColorPointcut extends Plugin {

	String getBackgroundColor();
}
