/*
 * Declares what a logged-in account session offers. It covers connection and login state, the
 * user's ids, nickname, session id and token, and the server time. It also gives access to the
 * tribe, contact, message and config helpers, and sends packets with the default or an explicit
 * timeout.
 */
package com.alibaba.mobileim.lib.presenter.config;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeManager;
import com.alibaba.mobileim.lib.presenter.contact.ContactManager;
import com.alibaba.mobileim.lib.presenter.conversation.PresenterStore;
import com.alibaba.mobileim.lib.presenter.message.MessageManager;
import com.alibaba.mobileim.lib.presenter.roaming.CloudMessageService;

/**
 * DEFAULT_TIMEOUT_MS is in milliseconds, so 60000 ms is one minute; sendPacketWithTimeout instead
 * takes its timeout on each call.
 */
public interface AccountSession {
	/**
	 * 消息收发默认请求时间
	 */
	int DEFAULT_TIMEOUT_MS = 60000;

	/**
	 * 是否已经登陆
	 * 
	 * @return
	 */
	boolean isLoggedIn();
	
	/**
	 * 是否已经连接上服务器(可能已经登陆，也可能还未登陆)
	 * 
	 * @return
	 */
	boolean isConnected();

	/**
	 * 获取当前的用户id
	 * 
	 * @return
	 */
	String getUserId();

	/**
	 * 返回初始化传入的参数
	 * 
	 * @return
	 */
	String getAppKey();
	
	TribeManager getTribeManager();
	
	void setOnlineState(WXType.WXOnlineState state);
	
	void sendPacket(CallbackListener listener);
	
	void sendPacketWithTimeout(CallbackListener listener, long timeout);
	
	/**
	 * Returns the account's key-value config store; see ConfigRepository for which keys get the
	 * user id joined on.
	 */
	ConfigRepository getConfigStore();
	
	PresenterStore getPresenterStore();
	
	ContactManager getContactManager();
	
	CloudMessageService getPresenterCallback();
	
	Account getChannelSession();
	
	String getLoginId();
	
	WXType.WXLoginState getLoginState();
	
	WXType.WXOnlineState getOnlineState();
	
	String getNickname();
	
	String getSessionId();
	
	String getToken();
	
	WXType.WXInitState getInitState();
	
	long getServerTime();
	
	MessageManager getMessageManager();
}
