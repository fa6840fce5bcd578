/*
 * Declares the hooks a voice recorder uses to report record-state changes on a view and to hand
 * over a finished message for sending.
 */
package com.alibaba.mobileim.ui.chat.common;

import android.view.View;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * 
 * 提供对录音状态改变通知
 */
public interface ChatMessageCallback {
	public void setRecordState(View view, int recordState);

	public void sendMessage(View view, YWMessage chatMessage);

	public void resetRecordState(View view, int recordState);
}
