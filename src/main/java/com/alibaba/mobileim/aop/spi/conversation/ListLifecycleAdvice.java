package com.alibaba.mobileim.aop.spi.conversation;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Told when the conversation list is created.
 */
public interface ListLifecycleAdvice {

	void onListCreated(Bundle bundle, Fragment fragment);
}
