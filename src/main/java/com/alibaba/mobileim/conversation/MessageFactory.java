package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.lib.model.message.Message;

/**
 * Makes media messages from local files.
 */
public class MessageFactory {

	/** A voice message (sub type 2) of the file at path: its length in seconds and bytes, its format. */
	public static Message createAudioMessage(String path, int seconds, int size, String mimeType) {
		Message message = new Message(ChannelUtil.newMsgId());
		message.setSubType(2);
		message.setContent(path);
		message.setPlayTime(seconds);
		message.setFileSize(size);
		message.setMimeType(mimeType);
		return message;
	}
}
