/*
 * Advice for the views above the conversation list. Only createTopView gets a fragment and an
 * inflater; createHeaderView gets just a context.
 */
package com.alibaba.mobileim.aop.spi.conversation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Header and top views of the conversation list.
 */
public interface ListHeaderAdvice {

	View createHeaderView(Context context);

	View createTopView(Fragment fragment, Context context, LayoutInflater mInflater);

	boolean isHeaderHidden(Fragment f);
}
