package com.alibaba.mobileim.aop.spi.chatting;

/**
 * Look of message bubbles: backgrounds, text and link colours, sender name.
 */
public interface BubbleAdvice {

	int getLeftBubbleResId();

	int getRightBubbleResId();

	int getLeftTextColor();

	int getRightTextColor();

	int getLeftLinkColor();

	int getRightLinkColor();

	boolean isSenderNameHidden();
}
