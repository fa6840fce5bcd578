package com.alibaba.mobileim.tribe;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;

import java.util.List;

/**
 * Answer of a tribe's read confirmation (ChannelDispatcher.sendReadConfirm): on the main thread,
 * the confirmed messages are kept as read in the conversation; callback gets Boolean true.
 */
public class SendReadConfirmCallback extends DelegatingCallback {

	private final com.alibaba.mobileim.lib.presenter.conversation.TribePresenter conversation;
	private final List<ChatMessage> messages;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public SendReadConfirmCallback(TribePresenter imContext,
			com.alibaba.mobileim.lib.presenter.conversation.TribePresenter conversation, CallbackListener callback,
			List<ChatMessage> messages) {
		super(callback);
		this.conversation = conversation;
		this.messages = messages;
	}

	@Override
	public void onSuccess(Object... result) {
		// the answer comes on the connection's reader thread; the messages' views change on the main thread
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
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
		});
	}
}
