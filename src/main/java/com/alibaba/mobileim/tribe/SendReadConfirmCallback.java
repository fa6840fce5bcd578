package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;

import java.util.List;

/**
 * Answer of a tribe's read confirmation (ChannelDispatcher.sendReadConfirm): the confirmed
 * messages are kept as read in the conversation; callback gets Boolean true.
 */
public class SendReadConfirmCallback extends DelegatingCallback {

	private final com.alibaba.mobileim.lib.presenter.conversation.TribePresenter conversation;
	private final List<ChatMessage> messages;

	public SendReadConfirmCallback(TribePresenter imContext,
			com.alibaba.mobileim.lib.presenter.conversation.TribePresenter conversation, CallbackListener callback,
			List<ChatMessage> messages) {
		super(callback);
		this.conversation = conversation;
		this.messages = messages;
	}

	@Override
	public void onSuccess(Object... result) {
		for (ChatMessage message : messages) {
			if (message instanceof Message) {
				((Message) message).setHasRead(YWMessageType.ReadState.read);
				conversation.getMessageLoader().updateMessage((Message) message);
			}
		}
		if (callback != null) {
			callback.onSuccess(Boolean.TRUE);
		}
	}
}
