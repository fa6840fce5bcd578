package com.alibaba.mobileim.conversation;

/**
 * State enumerations of a message: send progress, attachment download and read state.
 */
public class YWMessageType {

	/**
	 * Send progress of a message; received marks a message that came from the peer.
	 */
	public enum SendState {
		init, sending, sended, received, failed
	}

	/**
	 * Download state of a message attachment (image, audio, file).
	 */
	public enum DownloadState {
		init, success, fail
	}

	/**
	 * Whether the local user has read (played) the message.
	 */
	public enum ReadState {
		unread, read
	}
}
