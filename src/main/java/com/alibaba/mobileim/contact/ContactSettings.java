package com.alibaba.mobileim.contact;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Settings of the contact side: the process-wide blacklist switch (off until the app turns it on),
 * and, per account, the receive flag of each peer (prefixed user id) as the settings queries
 * report it.
 */
public class ContactSettings {

	private static volatile boolean enabled;

	private final Map<String, Integer> receiveFlags = new ConcurrentHashMap<String, Integer>();

	/** Turns the blacklist feature on. */
	public static void enable() {
		enabled = true;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/** Receive flag by prefixed user id; the live map. */
	public Map<String, Integer> getReceiveFlags() {
		return receiveFlags;
	}
}
