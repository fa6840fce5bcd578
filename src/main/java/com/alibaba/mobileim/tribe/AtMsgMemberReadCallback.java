package com.alibaba.mobileim.tribe;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.DatabaseTables.AtUserListContract;
import com.alibaba.mobileim.lib.presenter.conversation.TribePresenter;

import org.json.JSONObject;

/**
 * Answer of the read-state query of an @-message that mentions the user: whether the user (this
 * member) read it is kept in the message's @-user row; callback gets the message and Boolean read.
 */
public class AtMsgMemberReadCallback extends DelegatingCallback {

	private final Context context;
	private final YWMessage message;

	public AtMsgMemberReadCallback(Context context, TribePresenter conversation, YWMessage message,
			CallbackListener callback) {
		super(callback);
		this.context = context;
		this.message = message;
	}

	@Override
	public void onSuccess(Object... result) {
		JSONObject state = AtMsgReadListCallback.state(result, message.getMsgId());
		if (state == null) {
			onError(11, "");
			return;
		}
		boolean read = state.optInt("read") == 1;
		String user = AccountManager.getInstance().getLongUserId();
		if (user != null) {
			ContentValues values = new ContentValues();
			values.put(AtUserListContract.atMsgIdColumn, message.getMsgId());
			values.put(AtUserListContract.uidColumn, user);
			values.put(AtUserListContract.readStateColumn, read ? AtUserListContract.flagOne : AtUserListContract.flagZero);
			DataBaseUtils.replaceValues(context, AtUserListContract.contentUri, user, values);
		}
		if (callback != null) {
			callback.onSuccess(message, read);
		}
	}
}
