/*
 * Lifecycle hook contract for a chat fragment. onBackPressed returns a boolean and the other
 * callbacks return nothing. Four of them receive the conversation, onNewIntent also gets the
 * BaseChatPresenter, and onDetach takes no arguments.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.kit.chat.chatpage.BaseChatPresenter;

public interface ChatLifecyclePointcut {
    boolean onBackPressed(Fragment window);

    void onNewIntent(Fragment window, Intent intent, BaseChatPresenter presenter);
    void onRestoreInstanceState(Bundle savedInstanceState, Fragment window, Conversation conversation);
    void onFragmentStart(Fragment window, Conversation conversation);
    void onFragmentStop(Fragment window, Conversation conversation);
    void onFragmentDestroy(Fragment window,Conversation conversation);
    void onDetach();
}
