/*
 * Plugin contract pairing start and end: integer counts per conversation, and boolean permission
 * checks that also take the fragment.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.conversation.Conversation;

public interface StartEndPointcut extends Plugin {
    public int getStartCount(Conversation conversation);
    public int getEndCount(Conversation conversation);
    public boolean isStartAllowed(Fragment fragment, Conversation conversation);
    public boolean isEndAllowed(Fragment fragment,Conversation conversation);
}
