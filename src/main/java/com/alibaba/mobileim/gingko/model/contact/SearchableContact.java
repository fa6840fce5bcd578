package com.alibaba.mobileim.gingko.model.contact;

/**
 * A contact that the contact search filter can match by name, pinyin tags and groups.
 */
public interface SearchableContact {

	/**
	 * Key that identifies the contact; a contact found in two sources is listed once.
	 */
	Object getKey();

	String getAccount();

	String getNickName();

	/**
	 * Pinyin spellings of the name, matched against the search text.
	 */
	String[] getTags();

	/**
	 * Pinyin initials of the name, matched against the search text.
	 */
	String[] getGroups();

	/**
	 * Low-priority contacts sort after all others.
	 */
	boolean isLowPriority();
}
