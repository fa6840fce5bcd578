package com.alibaba.mobileim.conversation;

/**
 * Body of an audio message.
 */
public interface YWAudioMessageBody extends YWFileMessageBody {

	/**
	 * Whether the local user has played the audio.
	 */
	YWMessageType.ReadState getHasRead();

	void setHasRead(YWMessageType.ReadState state);

	/**
	 * Length of the audio in seconds.
	 */
	int getPlayTime();
}
