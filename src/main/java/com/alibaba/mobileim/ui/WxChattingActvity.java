package com.alibaba.mobileim.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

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
