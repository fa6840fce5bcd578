package com.alibaba.mobileim.ui.chat;

import android.app.Activity;
import android.view.View;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;

import java.util.List;

/**
 * An app's own rows of the message list (custom message subtypes): their view types, views and
 * binding.
 */
public interface CustomChatHelper {
	void init(Activity activity, List<YWMessage> messages, View.OnLongClickListener longClickListener,
			View.OnClickListener headClickListener);

	int getItemViewType(YWMessage message);

	int getViewTypeCount();

	boolean isCustomViewType(int type);

	View createView(int type);

	void bindView(View view, int position, AvatarLoader avatarLoader, int type);
}
