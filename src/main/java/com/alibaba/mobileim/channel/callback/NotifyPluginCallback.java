/*
 * Declares two boolean checks, one for a single notify plugin and one for a list, each given
 * conversation type and flag.
 */
package com.alibaba.mobileim.channel.callback;

import com.alibaba.mobileim.channel.itf.mimsc.NotifyPlugin;

import java.util.List;

/**
 * 消息通知的回调接口
 * 
 */
public interface NotifyPluginCallback {
	boolean shouldNotify(NotifyPlugin iNotifyPlugin, int conversationType, boolean isTargeted);

	boolean shouldNotifyAll(List<NotifyPlugin> plugins, int conversationType, boolean isTargeted);
}
