/*
 * Callback contract that receives a fragment, its list adapter, one message with its conversation,
 * and the view bound for that message.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;

import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;

public interface AdapterPointcut {
    public void onBindAdapter(Fragment fragment, BaseAdapter adapter, YWMessage ywMessage, Conversation conversation, View view);
}
