package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.conversation.Conversation;

/**
 * 触摸事件处理
 *
 */
public interface TouchPointcut extends Plugin {

    /**
     * touch事件
     *
     * @return true handled
     */
    public boolean onTouchEvent(Fragment fragment, Conversation conversation, MotionEvent event);
}
