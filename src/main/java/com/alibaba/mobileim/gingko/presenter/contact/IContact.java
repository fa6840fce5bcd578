package com.alibaba.mobileim.gingko.presenter.contact;

import com.alibaba.mobileim.contact.ContactInfo;

/**
 * A contact as the contact manager keeps it: display name, sortable names and contact level.
 */
public interface IContact extends ContactInfo {

	/**
	 * Name to show: the remark name if set, else the nick name, else the user id.
	 */
	String getShowName();

	/**
	 * Names used for sorting; the first one is the primary sort key.
	 */
	String[] getNames();

	/**
	 * Contact level; 1 marks a friend, 0 an unknown contact.
	 */
	int getContactLevel();
}
