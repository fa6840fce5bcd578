package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Plugin;

/**
 * Whether conversations can be selected in the fragment.
 */
public interface SelectablePointcut extends Plugin {

	boolean isSelectable(Fragment fragment);
}
