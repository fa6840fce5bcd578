package com.alibaba.mobileim.channel.message;

/**
 * A voice message: content is the audio URL or local path.
 */
public interface AudioMessage extends ChatMessage {

	int getFileSize();

	/**
	 * Length of the recording.
	 */
	int getPlayTime();

	/**
	 * File suffix such as "amr"; needed to upload the audio.
	 */
	String getMimeType();
}
