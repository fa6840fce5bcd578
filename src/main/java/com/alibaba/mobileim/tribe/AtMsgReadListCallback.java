package com.alibaba.mobileim.tribe;

import android.content.Context;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.DatabaseTables.AtMessagesContract;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.TribePresenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the read-state query of an @-message (ChannelClient.queryAtMsgReadState): its read
 * state is kept on the message and in its @-message row; callback gets the message.
 */
public class AtMsgReadListCallback implements CallbackListener {

	private final Context context;
	private final TribePresenter conversation;
	private final YWMessage message;
	private final CallbackListener callback;

	public AtMsgReadListCallback(Context context, TribePresenter conversation, YWMessage message,
			CallbackListener callback) {
		this.context = context;
		this.conversation = conversation;
		this.message = message;
		this.callback = callback;
	}

	/**
	 * The state of message msgId in the read-state reply (JSON text: result.msgs of {uuid, read,
	 * unread}); null when the reply names none.
	 */
	static JSONObject state(Object[] result, long msgId) {
		if (result == null || result.length == 0 || !(result[0] instanceof String)) {
			return null;
		}
		try {
			JSONObject reply = new JSONObject((String) result[0]).optJSONObject("result");
			JSONArray msgs = reply != null ? reply.optJSONArray("msgs") : null;
			for (int i = 0; msgs != null && i < msgs.length(); i++) {
				JSONObject state = msgs.getJSONObject(i);
				if (state.optLong("uuid") == msgId) {
					return state;
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return null;
	}

	/**
	 * Puts the state on the message: for the user's own message the counts of members that read it
	 * and did not ("unread" present), else whether the user read it. The @-message row follows.
	 */
	static void apply(Context context, JSONObject state, Message message) {
		if (state.has("unread")) {
			message.setReadCount(state.optInt("read"));
			message.setUnreadCount(state.optInt("unread"));
		} else {
			message.setAtMsgHasRead(state.optInt("read") == 1);
		}
		String segment = AccountManager.getInstance().getLongUserId();
		if (segment != null) {
			DataBaseUtils.replaceValues(context, AtMessagesContract.contentUri, segment, message.getAtMsgContentValues());
		}
	}

	@Override
	public void onSuccess(Object... result) {
		JSONObject state = state(result, message.getMsgId());
		if (state == null) {
			onError(11, "");
			return;
		}
		apply(context, state, (Message) message);
		conversation.getMessageLoader().updateMessage(message);
		if (callback != null) {
			callback.onSuccess(message);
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
