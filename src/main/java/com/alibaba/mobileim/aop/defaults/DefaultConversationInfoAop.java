/*
 * Fixed answers for the conversation list and its menu: every getter returns null, 0 or false, and
 * the two void hooks end straight away. None of the methods reads its Fragment or Conversation
 * arguments.
 */
package com.alibaba.mobileim.aop.defaults;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.AopBase;
import com.alibaba.mobileim.aop.AopContext;
import com.alibaba.mobileim.aop.spi.conversation.ConversationListAdvice;
import com.alibaba.mobileim.aop.spi.conversation.ConversationMenuAdvice;
import com.alibaba.mobileim.conversation.Conversation;

import java.util.List;

/**
 * Aop默认实现
 */
public class DefaultConversationInfoAop extends AopBase implements ConversationListAdvice,
                                                            ConversationMenuAdvice
{
	public DefaultConversationInfoAop(AopContext aopContext) {
		super(aopContext);
	}

    @Override
    public String getListTitle(Fragment aopActivity, Conversation conversation) {
        return null;
    }

    /**
     * Returns null rather than an empty list, so code that iterates the result must check for null
     * first.
     */
    @Override
    public List<String> getMenuItems(Fragment aopActivity, Conversation conversation) {
        return null;
    }

    /**
     * No Intent is built for any conversation.
     */
    @Override
    public Intent getItemClickIntent(Fragment aopActivity, Conversation conversation) {
        return null;
    }

    @Override
    public boolean isItemHidden(Fragment aopActivity,Conversation conversation) {
        return false;
    }

    @Override
    public boolean handleAvatarClick(Fragment aopActivity,Conversation conversation) {
        return false;
    }

    @Override
    public void onItemLongClick(Fragment aopActivity, Conversation conversation) {
        return;
    }

    @Override
    public int getEmptyItemType(Fragment aopActivity,Conversation conversation) {
        return 0;
    }

    @Override
    public String getSubtitle(Fragment aopActivity, Conversation conversation) {
        return null;
    }

    /**
     * The msg argument is discarded, and the explicit return ends the call with no effect.
     */
    @Override
    public void updateTitle(Fragment aopActivity, Conversation conversation, String msg) {
        return;
    }
}
