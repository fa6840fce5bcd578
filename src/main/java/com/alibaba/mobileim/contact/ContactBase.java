package com.alibaba.mobileim.contact;

/**
 * Type joining the contact view with the stateful extension, with the contact's app key and
 * online status (0 online) that head loading reads.
 */
public interface ContactBase extends ContactInfo, ExtendedContact {
	String getAppKey();

	int getOnlineStatus();
}
