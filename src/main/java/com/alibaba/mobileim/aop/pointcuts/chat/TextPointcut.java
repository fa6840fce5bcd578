package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.Conversation;

/**
 * 文本处理
 *
 */
public interface TextPointcut {

    /**
     * 处理文本消息
     *
     * @param text 文本
     * @return true处理，false不处理
     */
    public boolean handleText(Fragment fragment, String text, Conversation conversation);
}
