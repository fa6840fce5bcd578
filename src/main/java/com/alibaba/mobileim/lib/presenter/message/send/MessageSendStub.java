package com.alibaba.mobileim.lib.presenter.message.send;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.captcha.MessageSender;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Sends the messages of a conversation presenter through the channel (MessageSender): to a peer,
 * to the message's own conversation, or to a tribe. The listener gets the channel's answer.
 */
public class MessageSendStub {

	/** Sends the message to the conversation it names (its conversation id). */
	public void sendMessage(Account account, YWMessage message, long timeout, CallbackListener listener) {
		sendMessage(account, message.getConversationId(), message, timeout, listener);
	}

	/** Sends the message to the peer targetId. */
	public void sendMessage(Account account, String targetId, YWMessage message, long timeout,
			CallbackListener listener) {
		MessageSender.sendMessage(account, listener, (ChatMessage) message, targetId,
				YWConversationType.P2P.getValue());
	}

	/** Sends the message to the tribe tribeId. */
	public void sendTribeMessage(Account account, long tribeId, YWMessage message, CallbackListener listener) {
		MessageSender.sendMessageByTid(account, listener, (ChatMessage) message, tribeId,
				YWConversationType.Tribe.getValue());
	}
}
