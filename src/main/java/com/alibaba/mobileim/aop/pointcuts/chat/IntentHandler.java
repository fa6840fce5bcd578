package com.alibaba.mobileim.aop.pointcuts.chat;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.conversation.Conversation;

/**
 * 意图消息处理
 */
public interface IntentHandler {

    /**
     * 判断参数是否有效
     *
     * @param intent 参数
     * @return true有效，false无效
     */
    public boolean shouldStartIntent(Conversation conversation, Intent intent);

    /**
     * 意图被触发
     * @param source    触发按钮UI
     */
    public void onIntentResult(Fragment fragment, View source, Conversation conversation, Intent intent);
}
