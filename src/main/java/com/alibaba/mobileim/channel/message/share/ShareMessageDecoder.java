package com.alibaba.mobileim.channel.message.share;

/**
 * Reads a stored share body back into a share message, by the same rule as ShareContentParser.
 */
public class ShareMessageDecoder {

	private final ShareMessageInfo message;

	public ShareMessageDecoder(ShareMessageInfo message) {
		this.message = message;
	}

	/** Returns 0 when the body was read, ShareContentParser.ERROR_BAD_CONTENT otherwise. */
	public int decode(String content) {
		return ShareContentParser.fill(message, content);
	}
}
