package com.alibaba.mobileim.aop.spi.conversation;

import android.support.v4.app.Fragment;

/**
 * Avatar click handling on conversation list rows.
 */
public interface ItemAvatarAdvice {

	void onItemAvatarClicked(Fragment f);
}
