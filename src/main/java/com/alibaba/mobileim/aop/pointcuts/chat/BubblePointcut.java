/*
 * Plugin contract with a fragment-level canHandle check and two per-message questions: whether to
 * show and whether to hide a bubble for a given YWMessage.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.conversation.YWMessage;

public interface BubblePointcut extends Plugin {
    public boolean canHandle(Fragment fragment);
    public boolean shouldShowBubble(Fragment fragment,YWMessage ywMessage);
    public boolean shouldHideBubble(Fragment fragment,YWMessage ywMessage);
}
