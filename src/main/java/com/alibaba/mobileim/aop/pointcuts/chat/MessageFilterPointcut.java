/*
 * Single-method contract returning a boolean per fragment and message. It does not extend Plugin.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.YWMessage;

public interface MessageFilterPointcut {
    public boolean isMessageAllowed(Fragment fragment,YWMessage ywMessage);
}
