/*
 * Plugin that builds the conversation list's toolbar view from a context alone.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import android.content.Context;
import android.view.View;

import com.alibaba.mobileim.aop.Plugin;

/**
 * Toolbar of the conversation list.
 */
public interface ToolbarPointcut extends Plugin {

	View createToolbar(Context context);
}
