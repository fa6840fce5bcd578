package com.alibaba.mobileim.gingko.presenter.contact;

/**
 * A contact of the logged-in IM account with presence, rank and profile refresh bookkeeping.
 */
public interface IWxContact extends IContact {

	/**
	 * Full contact id (prefix plus user id), the key profile refreshes are queued under.
	 */
	String getContactId();

	String getAppKey();

	/**
	 * Online status; 0 means online.
	 */
	int getOnlineStatus();

	/**
	 * Presence shown on the avatar; 0 shows the colour head, other values the grey one.
	 */
	int getPresence();

	/**
	 * Sort rank; lower ranks come first.
	 */
	int getRank();

	boolean isBlocked();

	/**
	 * Whether the contact is a shop (public) account.
	 */
	boolean isShop();

	/**
	 * Whether the profile is known to be incomplete and should be fetched.
	 */
	boolean needUpdateProfile();

	long getLastUpdateProfileTime();

	void setLastUpdateProfileTime(long time);
}
