/*
 * Keeps an in-memory map of one account's contacts that mirrors the account's user table and
 * applies the channel's callbacks to both. loadLocal fills the map from the table, and
 * loadContacts calls it lazily before filtering by type through queryContacts. onContactUpdate and
 * onGroupChanged write the changed columns back to the table, stamp lastSyncTime through touch and
 * tell the registered listeners. The map is guarded by synchronizing on itself, loaded and
 * lastSyncTime are volatile, and the listener set is copy-on-write, so a listener can be added or
 * removed while a callback iterates.
 */
package com.alibaba.mobileim.lib.presenter.contact;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.callback.ContactCallback;
import com.alibaba.mobileim.channel.itf.mimsc.FriendRecommendItem;
import com.alibaba.mobileim.channel.itf.mimsc.UserChggroup;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.contact.ContactListener;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables.UserContract;
import com.alibaba.mobileim.lib.model.database2.ContactsTables.UserFieldColumns;
import com.alibaba.mobileim.lib.presenter.config.AccountSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The contacts of one logged-in account: loaded from the account's user table, kept up to date
 * from the contact changes the channel reports (ContactCallback), told to ContactListeners.
 */
public class ContactManager2 extends ContactPresenter implements ContactManager, ContactCallback {

	private static final String TAG = "ContactManager2";

	/** Source passed to Contact for rows of the user table (see Contact.toContentValues). */
	private static final int SOURCE_USER_TABLE = 1;

	/**
	 * Its channel account supplies the id that picks the database segment and the server time used
	 * by touch.
	 */
	private final AccountSession session;
	private final Context context;

	/** Loaded contacts by long user id, in table order. */
	private final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
	/**
	 * Set to true only inside loadLocal after the map is swapped; while no account exists it stays
	 * false, so each loadContacts call tries again.
	 */
	private volatile boolean loaded;
	private volatile long lastSyncTime;
	private final CopyOnWriteArraySet<ContactListener> listeners = new CopyOnWriteArraySet<ContactListener>();

	public ContactManager2(AccountSession session, Context context) {
		this.session = session;
		this.context = context;
	}

	/**
	 * Null when there is no channel account; callers then skip every table access.
	 */
	private String accountSegment() {
		Account account = session.getChannelSession();
		return account != null ? account.getAccountId() : null;
	}

	/**
	 * Loads every row of the account's user table into memory, replacing what was loaded before.
	 * Runs on the caller's thread.
	 */
	public void loadLocal() {
		String segment = accountSegment();
		// Without an account, the map and the loaded flag keep what they held before.
		if (TextUtils.isEmpty(segment)) {
			return;
		}
		// Rows are collected into a local map first, so the shared map is locked only for the swap
		// and not during the query.
		Map<String, Contact> rows = new LinkedHashMap<String, Contact>();
		Cursor cursor = DataBaseUtils.query2(context, UserContract.contentUri, segment, null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// The id comes from the row itself; rows with an empty id are dropped.
					Contact contact = new Contact(null);
					contact.setFromCursor(cursor, SOURCE_USER_TABLE);
					if (!TextUtils.isEmpty(contact.getUserId())) {
						// When an id repeats, the later row's contact wins but keeps the first
						// row's position, since re-putting a key does not reorder a LinkedHashMap.
						rows.put(contact.getUserId(), contact);
					}
				}
			} finally {
				// Runs even when reading a row throws, so the cursor is always closed.
				cursor.close();
			}
		}
		// Clearing and refilling under one lock keeps readers from seeing a half-filled map.
		synchronized (contacts) {
			contacts.clear();
			contacts.putAll(rows);
			loaded = true;
		}
		DiagnosticLog.debug(TAG, "loaded " + rows.size() + " contacts of " + segment);
	}

	@Override
	public void loadContacts(int type, CallbackListener callback) {
		// The first call loads on the caller's thread, and callback.onSuccess then runs
		// synchronously on that same thread.
		if (!loaded) {
			loadLocal();
		}
		if (callback != null) {
			callback.onSuccess(queryContacts(type));
		}
	}

	@Override
	public List<Contact> queryContacts(int type) {
		// Each call returns a new list, but it holds the same Contact objects as the map.
		List<Contact> result = new ArrayList<Contact>();
		synchronized (contacts) {
			for (Contact contact : contacts.values()) {
				// For example, type 1 keeps contacts whose type column is 1, while TYPE_ALL (4096)
				// keeps every contact.
				if (type == TYPE_ALL || contact.getContactType() == type) {
					result.add(contact);
				}
			}
		}
		return result;
	}

	@Override
	public ContactInfo getContactInfo(String userId) {
		Contact contact;
		synchronized (contacts) {
			contact = contacts.get(userId);
		}
		// Each call wraps the contact in a new WxContactView; an id that is not loaded, including
		// before any load, gives null.
		return contact != null ? new WxContactView(contact) : null;
	}

	@Override
	public IWxContact getContact(String userId) {
		Contact contact;
		synchronized (contacts) {
			contact = contacts.get(userId);
		}
		return contact != null ? new WxContactView(contact) : null;
	}

	@Override
	public long getLastSyncTime() {
		return lastSyncTime;
	}

	@Override
	public void addContactListener(ContactListener listener) {
		// Null is ignored, and the set ignores a listener that is already registered.
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeContactListener(ContactListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A contact's name changed, or a contact is new: the row is written to the user table and the
	 * listeners are told (onContactAdded or onContactUpdated with the opType as the operation).
	 */
	@Override
	public void onContactUpdate(byte opType, String accountId, String appKey, String showName, boolean autoReply) {
		// An update with an empty id changes nothing and tells no listener.
		if (TextUtils.isEmpty(accountId)) {
			return;
		}
		Contact contact;
		boolean added = false;
		// The contact is looked up or created under the lock, so two updates for one id create it
		// only once.
		synchronized (contacts) {
			contact = contacts.get(accountId);
			if (contact == null) {
				contact = new Contact(accountId);
				contacts.put(accountId, contact);
				added = true;
			}
			// An empty showName or appKey keeps the old value, so an update can change one without
			// clearing the other.
			if (!TextUtils.isEmpty(showName)) {
				contact.setNickName(showName);
			}
			if (!TextUtils.isEmpty(appKey)) {
				contact.setAccountId(appKey);
			}
			// Recomputes the shown name after the nick name may have changed; a remark name still
			// takes precedence.
			contact.prepareDisplayData();
		}
		touch();
		String segment = accountSegment();
		if (!TextUtils.isEmpty(segment)) {
			// A new contact gets a full row insert; an existing one has only its nick name updated
			// by user id, plus its appkey when one is given.
			if (added) {
				DataBaseUtils.insertValue(context, UserContract.contentUri, segment, contact.toContentValues(SOURCE_USER_TABLE));
			} else {
				ContentValues values = new ContentValues();
				values.put(UserFieldColumns.nickNameColumn, contact.getNickName());
				if (!TextUtils.isEmpty(appKey)) {
					values.put(UserContract.appkeyColumn, appKey);
				}
				DataBaseUtils.updateValue(context, UserContract.contentUri, segment, UserFieldColumns.userIdColumn + "=?",
						new String[] { accountId }, values);
			}
		}
		// One view is shared by all listeners, which are called on this callback's thread after
		// the lock is released.
		ContactInfo info = new WxContactView(contact);
		for (ContactListener listener : listeners) {
			if (added) {
				listener.onContactAdded(info);
			} else {
				// The byte opType is passed as decimal text, so 3 becomes "3".
				listener.onContactUpdated(info, String.valueOf(opType));
			}
		}
	}

	/** Contacts moved to another group: their group id is written to the user table. */
	@Override
	public void onGroupChanged(int sessionId, List<UserChggroup> groupList, long relationSwitch) {
		if (groupList == null || groupList.isEmpty()) {
			return;
		}
		// Without a segment, the table writes are skipped but the listeners are still told.
		String segment = accountSegment();
		touch();
		for (UserChggroup change : groupList) {
			if (TextUtils.isEmpty(change.getContactId())) {
				continue;
			}
			if (!TextUtils.isEmpty(segment)) {
				ContentValues values = new ContentValues();
				values.put(UserFieldColumns.groupIdColumn, change.getGroupId());
				DataBaseUtils.updateValue(context, UserContract.contentUri, segment, UserFieldColumns.userIdColumn + "=?",
						new String[] { change.getContactId() }, values);
			}
			Contact contact;
			synchronized (contacts) {
				contact = contacts.get(change.getContactId());
			}
			// The in-memory Contact has no group field, so only the table changes, and contacts
			// that are not loaded are updated in the table without any listener call.
			if (contact != null) {
				ContactInfo info = new WxContactView(contact);
				for (ContactListener listener : listeners) {
					listener.onContactUpdated(info, UserFieldColumns.groupIdColumn);
				}
			}
		}
	}

	/** Friend recommendations are not kept by this manager; they are only logged. */
	@Override
	public void onRecommendations(List<FriendRecommendItem> itemList, boolean notEmpty) {
		// The recommendations are only logged, with 0 counted for a null list.
		DiagnosticLog.debug(TAG, "recommendations: " + (itemList != null ? itemList.size() : 0));
	}

	private void touch() {
		Account account = session.getChannelSession();
		// Uses the account's server time and falls back to the device clock only when there is no
		// account.
		lastSyncTime = account != null ? account.getServerTime() : System.currentTimeMillis();
	}
}
