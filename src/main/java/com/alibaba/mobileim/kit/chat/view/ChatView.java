package com.alibaba.mobileim.kit.chat.view;

/**
 * The message list of a chat screen as its presenter drives it.
 */
public interface ChatView {

	/** The first load is slow: show that it loads. */
	void showLoading();

	/** Older messages are being loaded. */
	void onLoadMoreStarted();

	/** A load ended (the list holds what came). */
	void onRefreshComplete();

	/** Whether there are older messages left to load. */
	void setNoMoreMessages(boolean noMore);

	/** Messages are being fetched from the server. */
	void showSyncProgress();

	void hideSyncProgress();

	void scrollToPosition(int position);

	void scrollToBottom();

	void setSelection(int position);
}
