package com.alibaba.mobileim.channel.message;

/**
 * A read time the server reports (ReadTimeCallback): the conversation and the server time (ms)
 * up to which its messages were read.
 */
public class ReadTimeItem {

	private final String conversationId;
	private final long readTime;

	public ReadTimeItem(String conversationId, long readTime) {
		this.conversationId = conversationId;
		this.readTime = readTime;
	}

	public String getConversationId() {
		return conversationId;
	}

	public long getReadTime() {
		return readTime;
	}
}
