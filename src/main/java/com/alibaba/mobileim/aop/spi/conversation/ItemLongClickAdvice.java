package com.alibaba.mobileim.aop.spi.conversation;

import android.support.v4.app.Fragment;

/**
 * Long-press handling on conversation list rows.
 */
public interface ItemLongClickAdvice {

	void onItemViewLongPressed(Fragment f);

	boolean isCustomMenuEnabled(Fragment f);
}
