package com.alibaba.mobileim.tribe;

import android.content.Context;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.TribePresenter;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * Answer of the read-state check of @-messages of a tribe (ChannelClient.checkReadState): each
 * message the reply names gets its read state (AtMsgReadListCallback.apply) and is saved;
 * callback gets the messages.
 */
public class ReadStateUpdateCallback extends DelegatingCallback {

	private final Context context;
	private final TribePresenter conversation;
	private final List<YWMessage> messages;

	public ReadStateUpdateCallback(Context context, TribePresenter conversation, List<YWMessage> messages,
			CallbackListener callback) {
		super(callback);
		this.context = context;
		this.conversation = conversation;
		this.messages = messages;
	}

	@Override
	public void onSuccess(Object... result) {
		Map<Long, JSONObject> states = AtMsgReadListCallback.states(result);
		for (YWMessage message : messages) {
			JSONObject state = states.get(message.getMsgId());
			if (state != null) {
				AtMsgReadListCallback.apply(context, state, (Message) message);
				conversation.getMessageLoader().updateMessage(message);
			}
		}
		if (callback != null) {
			callback.onSuccess(messages);
		}
	}
}
