package com.alibaba.mobileim.aop.spi.chatting;

import android.support.v4.app.Fragment;

/**
 * Click handling on chat list rows.
 */
public interface ListItemClickAdvice {

	boolean onListItemClick(int position);

	boolean isDefaultBehaviorEnabled(Fragment fragment);
}
