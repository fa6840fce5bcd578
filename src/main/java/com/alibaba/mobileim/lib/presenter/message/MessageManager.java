package com.alibaba.mobileim.lib.presenter.message;

/**
 * Read receipts of one logged-in account: conversations read on this device wait here until
 * their read confirmation is sent to the server.
 */
public interface MessageManager {

	/**
	 * Records that the messages of conversationId up to readTime (server time, seconds) were read.
	 * A later time for the same conversation replaces an earlier one.
	 */
	void addPendingRead(String conversationId, long readTime);

	/**
	 * Sends the read confirmations recorded so far; the owner calls it after each read and each login.
	 */
	void sendPendingReads();
}
