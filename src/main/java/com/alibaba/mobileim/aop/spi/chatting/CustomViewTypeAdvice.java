package com.alibaba.mobileim.aop.spi.chatting;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.avatar.AopViewParam;

/**
 * Custom row types of the message list: how many, the type of a message (-1: none) and its view.
 */
public interface CustomViewTypeAdvice {

	int getCustomViewTypeCount();

	int getCustomViewType(YWMessage message);

	View getCustomView(Fragment fragment, YWMessage message, View view, int position, AopViewParam viewParam);
}
