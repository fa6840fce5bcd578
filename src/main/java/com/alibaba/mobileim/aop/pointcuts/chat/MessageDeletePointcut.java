/*
 * Plugin contract whose two methods both take a fragment and a YWMessage. One returns a boolean
 * and the other returns a String label.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.conversation.YWMessage;

public interface MessageDeletePointcut extends Plugin {
    /**
     * 用户是否能删除该消息
     *
     * @param model    该消息
     */
    boolean isMessageDeletable(Fragment fragment,YWMessage model);

    /**
     * 消息删除显示内容
     */
    String getMessageLabel(Fragment fragment,YWMessage model);
}
