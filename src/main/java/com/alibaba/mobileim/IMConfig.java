package com.alibaba.mobileim;

/**
 * Process-wide switches of the kit's features, set by the hosting app before the kit starts.
 */
public class IMConfig {

	private static final IMConfig instance = new IMConfig();

	/** Whether the contact (friend) list is kept; off unless the app turns it on. */
	private volatile boolean contactEnabled;

	public static IMConfig getInstance() {
		return instance;
	}

	public boolean isContactEnabled() {
		return contactEnabled;
	}

	public void setContactEnabled(boolean contactEnabled) {
		this.contactEnabled = contactEnabled;
	}

	/** Whether chats load their history from this device only (no roaming); off unless set. */
	private volatile boolean localOnly;

	public boolean isLocalOnly() {
		return localOnly;
	}

	public void setLocalOnly(boolean localOnly) {
		this.localOnly = localOnly;
	}
}
