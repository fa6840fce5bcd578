package com.alibaba.mobileim.ui.chat;

import android.app.Activity;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * An app's handling of a link tapped in a message; true when it handled it.
 */
public interface LinkHandler {
	boolean handleUrl(String url, YWMessage message, Activity activity);
}
