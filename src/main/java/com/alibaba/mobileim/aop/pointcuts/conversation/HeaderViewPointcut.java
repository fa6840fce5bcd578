/*
 * Plugin that builds the conversation list's header view from a fragment, a context and an
 * inflater, and then shows or hides a given header view.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Plugin;

/**
 * Header view of the conversation list.
 */
public interface HeaderViewPointcut extends Plugin {

	View createHeaderView(Fragment fragment, Context context, LayoutInflater inflater);

	void setHeaderVisible(Fragment fragment, View headerView, boolean visible);

	/**
	 * isEnabledFor and isAvailableFor are two separate boolean checks made per fragment.
	 */
	boolean isEnabledFor(Fragment fragment);

	boolean isAvailableFor(Fragment fragment);
}
