package com.alibaba.mobileim.channel.service;

/**
 * State of the client's socket connection that the server reports at login: the connect flags
 * (bit 0: the connection can carry push, so a push client id is worth uploading).
 */
public class InetIO {

	private static final InetIO INSTANCE = new InetIO();

	private volatile int connectFlags;

	public static InetIO getInstance() {
		return INSTANCE;
	}

	public int getConnectFlags() {
		return connectFlags;
	}

	/** Set from the login reply of each successful login; 0 after a logout. */
	public void setConnectFlags(int connectFlags) {
		this.connectFlags = connectFlags;
	}
}
