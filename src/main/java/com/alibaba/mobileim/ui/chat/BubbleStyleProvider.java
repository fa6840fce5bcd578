package com.alibaba.mobileim.ui.chat;

/**
 * An app's bubble backgrounds (drawable ids; 0: the kit's).
 */
public interface BubbleStyleProvider {
	int getLeftTextBubble();

	int getRightTextBubble();

	int getLeftImageBubble();

	int getRightImageBubble();
}
