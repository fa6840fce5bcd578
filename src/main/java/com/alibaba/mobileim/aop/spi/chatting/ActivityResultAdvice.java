package com.alibaba.mobileim.aop.spi.chatting;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Handles results delivered to the chat page.
 */
public interface ActivityResultAdvice {

	boolean handleActivityResult(Fragment fragment, Intent resultData);

	View createResultView(Fragment fragment, Intent resultData);
}
