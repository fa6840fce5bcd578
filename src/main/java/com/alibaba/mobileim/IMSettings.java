package com.alibaba.mobileim;

import com.alibaba.mobileim.lib.presenter.config.AccountSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user-facing options of the kit: loading images over the network, read receipts, @-messages
 * and the typing state; all on unless the app turns them off.
 */
public class IMSettings {

	private static final IMSettings instance = new IMSettings();

	private static final Map<String, AccountSession> accounts = new ConcurrentHashMap<String, AccountSession>();

	private volatile boolean networkAllowed = true;
	private volatile boolean readReceiptEnabled = true;
	private volatile boolean atMessageEnabled = true;
	private volatile boolean inputStatusEnabled = true;

	public static IMSettings getInstance() {
		return instance;
	}

	/** The accounts that logged in, by long user id (a logout, forced or not, removes its account). */
	public static Map<String, AccountSession> getAccounts() {
		return accounts;
	}

	/** Whether avatars and images may be loaded over the network. */
	public boolean isNetworkAllowed() {
		return networkAllowed;
	}

	public void setNetworkAllowed(boolean networkAllowed) {
		this.networkAllowed = networkAllowed;
	}

	public boolean isReadReceiptEnabled() {
		return readReceiptEnabled;
	}

	public void setReadReceiptEnabled(boolean readReceiptEnabled) {
		this.readReceiptEnabled = readReceiptEnabled;
	}

	public boolean isAtMessageEnabled() {
		return atMessageEnabled;
	}

	public void setAtMessageEnabled(boolean atMessageEnabled) {
		this.atMessageEnabled = atMessageEnabled;
	}

	/** Whether the "typing" state is sent to and shown from the peer of a chat. */
	public boolean isInputStatusEnabled() {
		return inputStatusEnabled;
	}

	public void setInputStatusEnabled(boolean inputStatusEnabled) {
		this.inputStatusEnabled = inputStatusEnabled;
	}
}
