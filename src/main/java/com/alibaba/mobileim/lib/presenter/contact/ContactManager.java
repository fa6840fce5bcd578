package com.alibaba.mobileim.lib.presenter.contact;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.contact.ContactListener;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Contact;

import java.util.List;

/**
 * The contacts of one logged-in account, kept in the account's user table.
 */
public interface ContactManager {

	/** Contact type of a friend (the user table's type column). */
	int TYPE_FRIEND = 1;

	/** Passed as the type to select every contact, whatever its type. */
	int TYPE_ALL = 4096;

	/**
	 * Loads the contacts of the given type (TYPE_FRIEND, TYPE_ALL, ...) and passes them, as a
	 * List of Contact, to callback.onSuccess.
	 */
	void loadContacts(int type, CallbackListener callback);

	/** The loaded contacts of the given type, or every contact for TYPE_ALL. */
	List<Contact> queryContacts(int type);

	/** The loaded contact with this long user id, or null. */
	ContactInfo getContactInfo(String userId);

	/** The loaded contact with this long user id as an IWxContact, or null. */
	IWxContact getContact(String userId);

	/** Server time (ms) of the last contact change received, 0 before any. */
	long getLastSyncTime();

	void addContactListener(ContactListener listener);

	void removeContactListener(ContactListener listener);
}
