package com.alibaba.mobileim.aop.pointcuts.chat;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.conversation.Conversation;

/**
 * 创建view接口
 */
public interface ViewFactory {

	/**
	 * 创建view
	 * 
	 * @param intent 启动intent
	 * @return view对象
	 */
	public View createView(Fragment fragment,Context content, LayoutInflater inflater, Conversation conversation, Intent intent);

}
