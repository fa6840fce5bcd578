package com.alibaba.mobileim.aop.spi.conversation;

/**
 * Row background and divider of the conversation list.
 */
public interface ItemBackgroundAdvice {

	String getItemBackgroundColor();

	int getDividerResId();
}
