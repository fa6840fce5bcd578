/*
 * Fixed answers for custom-message handling: no message is classed as custom, priority and display
 * type are 0, and the summary, plugin name and both intent hooks return null. No argument,
 * including showType, affects any result.
 */
package com.alibaba.mobileim.aop.defaults;

import android.content.Intent;

import com.alibaba.mobileim.aop.AopBase;
import com.alibaba.mobileim.aop.AopContext;
import com.alibaba.mobileim.aop.spi.message.CustomMessageAdvice;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Aop默认实现
 */
public class DefaultIntentAop extends AopBase implements CustomMessageAdvice{

	public DefaultIntentAop(AopContext aopContext) {
		super(aopContext);
	}

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean isCustomMessage(Conversation conversation, YWMessage message) {
        return false;
    }

    @Override
    public String getMessageSummary(Conversation conversation, YWMessage message, int showType) {
        return null;
    }

    /**
     * isActionEnabled and isNameHidden both give false whatever conversation or message is passed.
     */
    @Override
    public boolean isActionEnabled(Conversation conversation, YWMessage message) {
        return false;
    }

    @Override
    public Intent getClickIntent(Conversation conversation, YWMessage message, int showType) {
        return null;
    }

    /**
     * Returns null rather than the intent it received, so the result cannot serve as a modified
     * copy of the input.
     */
    @Override
    public Intent processIntent(Intent intent, Conversation conversation, YWMessage message, int showType) {
        return null;
    }

    @Override
    public boolean isNameHidden(Conversation conversation, YWMessage message) {
        return false;
    }

    @Override
    public String getPluginName() {
        return null;
    }

    @Override
    public int getDisplayType() {
        return 0;
    }
}
