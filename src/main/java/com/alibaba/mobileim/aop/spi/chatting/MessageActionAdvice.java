package com.alibaba.mobileim.aop.spi.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.model.MessageAction;
import com.alibaba.mobileim.conversation.Conversation;

import java.util.List;

/**
 * The actions a chat offers (primary, secondary and a list) and their clicks.
 */
public interface MessageActionAdvice {

	MessageAction getPrimaryAction();

	MessageAction getSecondaryAction();

	List<MessageAction> getMessageActions(Fragment fragment, Conversation conversation);

	void onMessageActionClick(Fragment fragment, MessageAction messageAction, Conversation conversation);
}
