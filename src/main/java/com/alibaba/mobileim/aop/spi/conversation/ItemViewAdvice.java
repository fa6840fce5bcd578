package com.alibaba.mobileim.aop.spi.conversation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.kit.avatar.AopViewParam;

/**
 * Views of the conversation list's rows (null: the kit's row) and the bind of a row.
 */
public interface ItemViewAdvice {

	View getSimpleItemView(Context context, Conversation c, View convertView, ViewGroup parent);

	View getCustomItemView(Fragment fragment, Conversation c, View convertView, int position, AopViewParam viewParam,
			ViewGroup parent);

	void onItemViewBound(Fragment fragment, View parent, boolean flag);
}
