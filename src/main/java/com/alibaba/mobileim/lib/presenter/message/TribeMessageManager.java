package com.alibaba.mobileim.lib.presenter.message;

import android.content.Context;

import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.lib.presenter.config.AccountSession;

/**
 * The message list of a tribe conversation (the tribe tribeId); its messages are paged and kept as
 * those of any conversation. group: the tribe is not known as a chatting tribe.
 */
public class TribeMessageManager extends ConversationMessageManager {

	public TribeMessageManager(Context context, AccountSession session, String conversationId,
			YWConversationType conversationType, long tribeId, boolean group) {
		super(context, session, conversationId, conversationType);
	}
}
