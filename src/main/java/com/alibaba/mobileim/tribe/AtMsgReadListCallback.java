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

import java.util.HashMap;
import java.util.Map;

/**
 * Answer of the read-state query of an @-message (ChannelClient.queryAtMsgReadState): its read
 * state is kept on the message and in its @-message row; callback gets the message.
 */
public class AtMsgReadListCallback extends DelegatingCallback {

	private final Context context;
	private final TribePresenter conversation;
	private final YWMessage message;

	public AtMsgReadListCallback(Context context, TribePresenter conversation, YWMessage message,
			CallbackListener callback) {
		super(callback);
		this.context = context;
		this.conversation = conversation;
		this.message = message;
	}

	/**
	 * The state of message msgId in the read-state reply (JSON text: result.msgs of {uuid, read,
	 * unread}); null when the reply names none.
	 */
	static JSONObject state(Object[] result, long msgId) {
		return states(result).get(msgId);
	}

	/**
	 * The states of the read-state reply by uuid, read once: the first entry of each uuid, in
	 * order up to the first entry that is not an object (a reply that does not parse names none).
	 */
	static Map<Long, JSONObject> states(Object[] result) {
		Map<Long, JSONObject> states = new HashMap<Long, JSONObject>();
		if (result == null || result.length == 0 || !(result[0] instanceof String)) {
			return states;
		}
		try {
			JSONObject reply = new JSONObject((String) result[0]).optJSONObject("result");
			JSONArray msgs = reply != null ? reply.optJSONArray("msgs") : null;
			for (int i = 0; msgs != null && i < msgs.length(); i++) {
				JSONObject state = msgs.getJSONObject(i);
				Long uuid = state.optLong("uuid");
				if (!states.containsKey(uuid)) {
					states.put(uuid, state);
				}
			}
		} catch (JSONException e) {
			// the reply does not parse, or an entry is not an object: the entries before it stand
		}
		return states;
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
}
