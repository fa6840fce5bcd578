/*
 * Plugin told when the list fragment attaches, detaches or restores its state; onRestoreState
 * takes the Bundle before the fragment.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Plugin;

/**
 * Told about the conversation list fragment lifecycle.
 */
public interface FragmentLifecyclePointcut extends Plugin {

	void onRestoreState(Bundle savedInstanceState, Fragment fragment);

	void onFragmentDetached(Fragment fragment);

	void onFragmentAttached(Fragment fragment);
}
