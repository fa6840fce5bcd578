package com.alibaba.mobileim.aop.pointcuts.chat;

import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * 功能接口
 */
public interface MessageListener {

	/**
	 * 消息发送回调
	 * 
	 * @param ywMessage 消息对象
	 */
	public void onMessageSent(Conversation conversation, YWMessage ywMessage);

	/**
	 * 消息接收回调
	 * 
	 * @param ywMessage 消息对象
	 */
	public void onMessageReceived(Conversation conversation, YWMessage ywMessage);

}
