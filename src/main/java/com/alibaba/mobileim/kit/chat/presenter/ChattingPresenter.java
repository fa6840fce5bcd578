package com.alibaba.mobileim.kit.chat.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.kit.chat.chatpage.BaseChatPresenter;
import com.alibaba.mobileim.kit.chat.view.ChatViewCallback;

/**
 * The presenter of the chat screen: BaseChatPresenter with what the message list asks of it.
 */
public class ChattingPresenter extends BaseChatPresenter {

	public ChattingPresenter(Activity activity, Bundle arguments, View rootView, ChatViewCallback callback) {
		super(activity, arguments, rootView, callback);
	}

	public Conversation getConversation() {
		return conversation;
	}

	/** The long-press menu of the message at position, for the current account. */
	public void showMessageMenu(int position, View view) {
		showMessageMenu(position, AccountManager.getInstance().getUserId(), view);
	}

	/** Goods cards show their buy button (no setting of the chat turns it off). */
	public boolean isShowBuyButton() {
		return true;
	}

	/**
	 * A message still marked as sending that its conversation no longer sends (the send was cut
	 * off): it is marked failed, so the list offers to resend it.
	 */
	public void onSendInterrupted(YWMessage message) {
		if (message instanceof Message) {
			((Message) message).setHasSend(YWMessageType.SendState.failed);
			conversation.getMessageLoader().updateMessage(message);
		}
	}

	public void scrollToBottom() {
		if (chatView != null) {
			chatView.scrollToBottom();
		}
	}
}
