/*
 * Callback contract for receiving loaded conversations tagged with a load type, plus shared
 * constants for load types, retries, timeout and page sizes.
 */
package com.alibaba.mobileim.lib.presenter.roaming;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.Conversation;

import java.util.List;

public interface ConversationLoader {
	
	public static final int LOAD_TYPE_NEW = 0;
	public static final int LOAD_TYPE_OLD = 1;
	public static final int LOAD_TYPE_REFRESH = 2;
	public static final int LOAD_TYPE_SYNC = 3;
	public static final int LOAD_TYPE_PAGE = 4;
	public static final int LOAD_TYPE_LOCAL = 5;
	
	/**
	 * This differs from CloudMessageService's value of 8, so a class implementing both must
	 * qualify the name.
	 */
	public static final int MAX_RETRY_COUNT = 6;

	public static final int LOAD_TIMEOUT_MILLIS = 120000;//两分钟
	/**
	 * Interface fields are implicitly public static final even without the keyword, so these sizes
	 * cannot be reassigned.
	 */
	public static int DEFAULT_PAGE_SIZE = 20;
	public static int MAX_PAGE_SIZE = 40;
	public static int DEFAULT_CACHE_SIZE = 40;


	void onConversationsLoaded(final int loadType,final List<Conversation> conversations, final CallbackListener listener);
}
