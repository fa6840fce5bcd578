package com.alibaba.mobileim.kit.chat;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * The text of a system message row (subtypes -1 and -3): the message's content, else its summary.
 * The text is known at once, so the callback (for texts completed later) is not called.
 */
public class SysMessageHelper {

	public static CharSequence getSysMessageText(long sysMessageTime, YWMessage message, CallbackListener callback) {
		String content = message.getMessageBody().getContent();
		return TextUtils.isEmpty(content) ? message.getMessageBody().getSummary() : content;
	}
}
