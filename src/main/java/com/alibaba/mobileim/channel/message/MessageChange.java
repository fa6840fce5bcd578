package com.alibaba.mobileim.channel.message;

/**
 * A change record of a message already sent or received (ChatCallback.handleItems): the message
 * it concerns and the kind of change the server reports.
 */
public class MessageChange {

	private final long msgId;
	private final int changeType;

	public MessageChange(long msgId, int changeType) {
		this.msgId = msgId;
		this.changeType = changeType;
	}

	public long getMsgId() {
		return msgId;
	}

	public int getChangeType() {
		return changeType;
	}
}
