package com.alibaba.mobileim.lib.presenter.contact;

import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.contact.ContactListener;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The contacts of one account as the presenters see them (the account's contact manager is one):
 * looks contacts up and tells ContactChangeListeners (conversations, screens) which contacts
 * changed, whether the change came from the channel or from a contact callback.
 */
public abstract class ContactPresenter {

	private final CopyOnWriteArraySet<ContactChangeListener> changeListeners = new CopyOnWriteArraySet<ContactChangeListener>();
	private boolean listening;

	/** The loaded contact with this long user id, or null. */
	public abstract IWxContact getContact(String userId);

	/** The loaded contacts of the given type (ContactManager.TYPE_FRIEND, TYPE_ALL, ...). */
	public abstract List<Contact> queryContacts(int type);

	/** Registers for the contact changes the channel reports. */
	public abstract void addContactListener(ContactListener listener);

	/**
	 * Adds a listener of changed contact ids; the first one also starts following the changes the
	 * channel reports.
	 */
	public void addContactListener(ContactChangeListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (changeListeners) {
			if (!listening) {
				listening = true;
				addContactListener(new ChannelChanges());
			}
		}
		changeListeners.add(listener);
	}

	public void removeContactListener(ContactChangeListener listener) {
		changeListeners.remove(listener);
	}

	/** The contacts of the given type changed. */
	public void notifyContactsChanged(int type) {
		List<Contact> contacts = queryContacts(type);
		List<String> ids = new ArrayList<String>(contacts.size());
		for (Contact contact : contacts) {
			ids.add(contact.getUserId());
		}
		notifyChanged(ids.toArray(new String[ids.size()]));
	}

	/** A contact's stored fields (name, remark) were changed by a callback. */
	public void updateContact(Contact contact) {
		if (contact != null) {
			notifyChanged(new String[]{contact.getUserId()});
		}
	}

	/** These contacts were deleted. */
	public void onContactsDeleted(String[] userIds) {
		notifyChanged(userIds);
	}

	private void notifyChanged(String[] userIds) {
		for (ContactChangeListener listener : changeListeners) {
			listener.onChange(userIds);
		}
	}

	/** Passes every contact the channel reports as changed on to the change listeners. */
	private final class ChannelChanges implements ContactListener {
		@Override
		public void onContactAdded(ContactInfo contact) {
			notifyChanged(new String[]{contact.getUserId()});
		}

		@Override
		public void onContactUpdated(ContactInfo contact, String operation) {
			notifyChanged(new String[]{contact.getUserId()});
		}

		@Override
		public void onContactRemoved(ContactInfo contact) {
			notifyChanged(new String[]{contact.getUserId()});
		}

		@Override
		public void onContactBlocked(ContactInfo contact) {
			notifyChanged(new String[]{contact.getUserId()});
		}

		@Override
		public void onContactUnblocked(ContactInfo contact) {
			notifyChanged(new String[]{contact.getUserId()});
		}
	}
}
