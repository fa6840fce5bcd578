package com.alibaba.mobileim.lib.presenter.roaming;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.Conversation;

import java.util.List;

/**
 * Loads the newest roaming (cloud) messages of the given conversations; made by
 * ConversationFactory.createRecentMessageManager.
 */
public interface RecentMessageLoader {

	void loadRecentMessage(int loadMsgType, List<Conversation> conversationList, CallbackListener listener);
}
