package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.channel.ChannelConfig;

/**
 * The kit of one user: its login service and the intents of its screens.
 */
public class w {

	static final String CONVERSATION_LIST = "com.alibaba.mobileim.ui.WxConversationActivity";
	static final String CHATTING = "com.alibaba.mobileim.ui.WxChattingActvity";

	private final UserSession session;

	w(UserSession session) {
		this.session = session;
	}

	/** The login service. */
	public UserSession a() {
		return session;
	}

	/** The conversation list screen. */
	public Intent h() {
		return intent(CONVERSATION_LIST);
	}

	/** The chat with a user of the same app key. */
	public Intent a(String peerId) {
		return intent(CHATTING).putExtra("extraUserId", peerId)
				.putExtra("extraAppKey", session.getAppKey());
	}

	private Intent intent(String screen) {
		return new Intent().setClassName(ChannelConfig.getContext(), screen)
				.putExtra("extraCurrentUserId", session.getUserId());
	}
}
