/*
 * Forwards multi-message sends from this package to the ChannelDispatcher singleton, with no work
 * of its own. A list of strings goes to sendMultiMessage and a list of string maps goes to
 * sendMultiMapMessage, and the account, callback, timeout, retry count and type are passed through
 * unchanged.
 */
package com.alibaba.mobileim.channel.captcha;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.store.FileStore;

import java.util.HashMap;
import java.util.List;

public class MessageDispatcher {
	public static final String LOG_TAG = "f";

	/**
	 * The private constructor blocks instances, so callers use only the static methods.
	 */
	private MessageDispatcher() {
	}

	/**
	 * Package-private, so only classes in the captcha package can send through here.
	 */
	static void sendStringList(final Account account, final FileStore fileStore, 
			final CallbackListener onMessageSend, final ChatMessage message, 
			final long packetTimeout, final int retryCount, final List<String> mediaList, 
			final int type){
		dispatchStringList(account, onMessageSend, message, packetTimeout, retryCount,
				mediaList, type);
	}
	
	static void sendMapList(final Account account, final FileStore fileStore, 
			final CallbackListener onMessageSend, final ChatMessage message, 
			final long packetTimeout, final int retryCount, final List<HashMap<String, String>> mediaList, 
			final int type){		
		dispatchMapList(account, onMessageSend, message, packetTimeout, retryCount,
				mediaList, type);
	}
	
	private static void dispatchStringList(final Account account, 
			final CallbackListener onMessageSend, final ChatMessage message, 
			final long packetTimeout, final int retryCount, final List<String> mediaList, 
			final int type){
		// The dispatcher takes packetTimeout before message, which is the reverse of the order in
		// this method's own parameters, so take care when changing either signature.
		ChannelDispatcher.getInstance().sendMultiMessage(account, onMessageSend, 
				 packetTimeout, message, retryCount,
				 mediaList, type);
	}
	
	private static void dispatchMapList(final Account account, 
			final CallbackListener onMessageSend, final ChatMessage message, 
			final long packetTimeout, final int retryCount, final List<HashMap<String, String>> mediaList, 
			final int type){
		
		// The argument order is the same as sendMultiMessage, with the timeout ahead of the
		// message.
		ChannelDispatcher.getInstance().sendMultiMapMessage(account, onMessageSend, 
				 packetTimeout, message, retryCount,
				 mediaList, type);
		
	}
}
