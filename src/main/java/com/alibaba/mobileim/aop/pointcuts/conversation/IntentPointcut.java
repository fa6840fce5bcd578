/*
 * Plugin that maps a clicked conversation, together with its list fragment, to the Intent to
 * start; it is installed through AopContext.setPlugin.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.conversation.Conversation;

/**
 * Intent opened when a conversation is clicked.
 */
public interface IntentPointcut extends Plugin {

	Intent createIntent(Fragment fragment, Conversation conversation);
}
