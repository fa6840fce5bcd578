package com.alibaba.mobileim.aop.spi.conversation;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.Conversation;

/**
 * Custom button shown on conversation list rows.
 */
public interface CustomButtonAdvice {

	int getCustomButtonState(Fragment fragment, Conversation c);

	boolean isMoreButtonReplaced(Fragment f);
}
