/*
 * Sends one cloud request through the dispatcher, wrapping the listener in a ResponseAdapter so it
 * gets the reply's name string rather than the raw packet.
 */
package com.alibaba.mobileim.channel.cloud.a;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

/**
 * 发送云端请求的助手类
 */
public class CloudRequestSender {

	public static void sendCloudRequest(Account ch, CallbackListener listener,
                                        int cmd, String param) {

		DiagnosticLog.verbose("myg", "漫游请求参数：reqParam = " + param);
		ResponseAdapter helper = new ResponseAdapter(listener);
		ChannelDispatcher.getInstance().requestCloud(ch, helper, 1, cmd, param);
	}

}
