/*
 * Declares callbacks for an input panel opening and closing, a position being selected or changed,
 * and a message being selected.
 */
package com.alibaba.mobileim.ui.chat.common;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * 消息输入事件监听接口
 * 
 */
public interface ChatInputListener {
	void onPanelOpened();

	void onPanelClosed();

	void onPositionSelected(int positon);

	void onMessageSelected(YWMessage message);

	void onPositionChanged(int i);

}
