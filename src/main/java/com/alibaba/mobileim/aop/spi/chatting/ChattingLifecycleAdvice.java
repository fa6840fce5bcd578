package com.alibaba.mobileim.aop.spi.chatting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.kit.chat.chatpage.BaseChatPresenter;

/**
 * The chat page's lifecycle: created, resumed, paused, destroyed, its intent and the back key.
 */
public interface ChattingLifecycleAdvice {

	void onChatPageCreated(Bundle bundle, Fragment fragment, Conversation conversation);

	void onChatPageResumed(Fragment fragment, Conversation conversation);

	void onChatPagePaused(Fragment fragment, Conversation conversation);

	void onChatPageDestroyed(Fragment fragment, Conversation conversation);

	void handleIntent(Fragment fragment, Intent intent, BaseChatPresenter presenter);

	/** true: the back press is consumed. */
	boolean handleBackPressed(Fragment fragment);
}
