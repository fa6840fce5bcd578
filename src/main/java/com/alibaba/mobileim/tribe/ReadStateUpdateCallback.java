package com.alibaba.mobileim.tribe;

import android.content.Context;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.TribePresenter;

import org.json.JSONObject;

import java.util.List;

/**
 * Answer of the read-state check of @-messages of a tribe (ChannelClient.checkReadState): each
 * message the reply names gets its read state (AtMsgReadListCallback.apply) and is saved;
 * callback gets the messages.
 */
public class ReadStateUpdateCallback implements CallbackListener {

	private final Context context;
	private final TribePresenter conversation;
	private final List<YWMessage> messages;
	private final CallbackListener callback;

	public ReadStateUpdateCallback(Context context, TribePresenter conversation, List<YWMessage> messages,
			CallbackListener callback) {
		this.context = context;
		this.conversation = conversation;
		this.messages = messages;
		this.callback = callback;
	}

	@Override
	public void onSuccess(Object... result) {
		for (YWMessage message : messages) {
			JSONObject state = AtMsgReadListCallback.state(result, message.getMsgId());
			if (state != null) {
				AtMsgReadListCallback.apply(context, state, (Message) message);
				conversation.getMessageLoader().updateMessage(message);
			}
		}
		if (callback != null) {
			callback.onSuccess(messages);
		}
	}

	@Override
	public void onError(int code, String info) {
		if (callback != null) {
			callback.onError(code, info);
		}
	}

	@Override
	public void onProgress(int progress) {
		if (callback != null) {
			callback.onProgress(progress);
		}
	}
}
