package com.alibaba.mobileim.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.kit.chat.chatpage.BaseChatPresenter;
import com.alibaba.mobileim.lib.presenter.conversation.TribeConversation;
import com.alibaba.mobileim.utility.ResourceUtil;

/**
 * The chat screen (the kit's {@code w.a(peerId)}): it hosts the chatting fragment, which gets the
 * intent's extras (BaseChatPresenter's EXTRA_* keys) as its arguments, and tells whether it is in
 * the foreground (read acknowledgements are sent only then).
 */
public class WxChattingActvity extends FragmentActivity {

	/** The fragment of the chat: its presenter, message list and input. */
	static final String CHATTING_FRAGMENT = "com.alibaba.mobileim.kit.chat.ChattingFragment";

	private boolean foreground;

	/** The intent that opens the chat of conversation. */
	public static Intent intentFor(Context context, Conversation conversation) {
		Intent intent = new Intent(context, WxChattingActvity.class);
		intent.putExtra(BaseChatPresenter.EXTRA_CONVERSATION_ID, conversation.getConversationId());
		intent.putExtra(BaseChatPresenter.EXTRA_CONVERSATION_TYPE, conversation.getConversationType().getValue());
		if (conversation instanceof TribeConversation) {
			// a tribe chat is found by its tribe id (BaseChatPresenter.init)
			intent.putExtra(BaseChatPresenter.EXTRA_TRIBE_ID, ((TribeConversation) conversation).getTimestamp());
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getIdentifier(this, "layout", "aliwx_chatting_activity"));
		if (savedInstanceState == null) {
			Bundle arguments = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
			Fragment fragment = Fragment.instantiate(this, CHATTING_FRAGMENT, arguments);
			getSupportFragmentManager().beginTransaction()
					.add(ResourceUtil.getIdentifier(this, "id", "aliwx_chatting_container"), fragment)
					.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		foreground = true;
	}

	@Override
	protected void onPause() {
		foreground = false;
		super.onPause();
	}

	public boolean isForeground() {
		return foreground;
	}
}
