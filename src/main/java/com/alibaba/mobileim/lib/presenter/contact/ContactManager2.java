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

	private final AccountSession session;
	private final Context context;

	/** Loaded contacts by long user id, in table order. */
	private final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
	private volatile boolean loaded;
	private volatile long lastSyncTime;
	private final CopyOnWriteArraySet<ContactListener> listeners = new CopyOnWriteArraySet<ContactListener>();

	public ContactManager2(AccountSession session, Context context) {
		this.session = session;
		this.context = context;
	}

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
		if (TextUtils.isEmpty(segment)) {
			return;
		}
		Map<String, Contact> rows = new LinkedHashMap<String, Contact>();
		Cursor cursor = DataBaseUtils.query2(context, UserContract.contentUri, segment, null, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Contact contact = new Contact(null);
					contact.setFromCursor(cursor, SOURCE_USER_TABLE);
					if (!TextUtils.isEmpty(contact.getUserId())) {
						rows.put(contact.getUserId(), contact);
					}
				}
			} finally {
				cursor.close();
			}
		}
		synchronized (contacts) {
			contacts.clear();
			contacts.putAll(rows);
			loaded = true;
		}
		DiagnosticLog.debug(TAG, "loaded " + rows.size() + " contacts of " + segment);
	}

	@Override
	public void loadContacts(int type, CallbackListener callback) {
		if (!loaded) {
			loadLocal();
		}
		if (callback != null) {
			callback.onSuccess(queryContacts(type));
		}
	}

	@Override
	public List<Contact> queryContacts(int type) {
		List<Contact> result = new ArrayList<Contact>();
		synchronized (contacts) {
			for (Contact contact : contacts.values()) {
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
		if (contact == null && !TextUtils.isEmpty(userId)) {
			// users whose profiles the account fetched (the user's own too) are in the cache
			contact = getContactCache().getContact(userId);
		}
		return contact;
	}

	@Override
	public IWxContact getContact(String userId) {
		Contact contact;
		synchronized (contacts) {
			contact = contacts.get(userId);
		}
		if (contact == null && !TextUtils.isEmpty(userId)) {
			// others the account knows (the peers of its chats, blocked users) are in the cache
			contact = getContactCache().getContact(userId);
		}
		return contact;
	}

	private final com.alibaba.mobileim.contact.ContactSettings settingsCache = new com.alibaba.mobileim.contact.ContactSettings();
	private final CopyOnWriteArraySet<com.alibaba.mobileim.contact.ResultListener> resultListeners = new CopyOnWriteArraySet<com.alibaba.mobileim.contact.ResultListener>();

	/** The peers' receive flags of this account. */
	public com.alibaba.mobileim.contact.ContactSettings getSettingsCache() {
		return settingsCache;
	}

	/** The account's in-memory contact cache (friends, others, public accounts, tribe members). */
	public com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache getContactCache() {
		return com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache.getInstance(accountSegment());
	}

	/**
	 * Fetches the profiles of userIds (long ids) from the server; callback gets the List of
	 * Contact (user id, nick, avatar), which are also kept in the contact cache.
	 */
	public void fetchProfiles(final List<String> userIds, final CallbackListener callback) {
		com.alibaba.mobileim.channel.ChannelClient.getInstance().fetchProfiles(session.getChannelSession(), userIds,
				new com.alibaba.mobileim.channel.cloud.contact.ProfileCallback(new CallbackListener() {
					@Override
					public void onSuccess(Object... result) {
						List<Contact> list = new ArrayList<Contact>();
						for (Object o : (List<?>) result[0]) {
							com.alibaba.mobileim.channel.cloud.contact.ProfileInfo info = (com.alibaba.mobileim.channel.cloud.contact.ProfileInfo) o;
							// the reply names the short id: the contact is kept under the long id asked for
							String longId = info.userId;
							for (String id : userIds) {
								if (id != null && id.endsWith(String.valueOf(info.userId))) {
									longId = id;
								}
							}
							Contact contact = getContactCache().getOrCreateContact(longId, info.nick);
							contact.setNickName(info.nick);
							contact.setAvatarUrl(info.iconUrl);
							contact.prepareDisplayData();
							list.add(contact);
						}
						if (callback != null) {
							callback.onSuccess(list);
						}
					}

					@Override
					public void onError(int code, String info) {
						if (callback != null) {
							callback.onError(code, info);
						}
					}

					@Override
					public void onProgress(int progress) {
					}
				}));
	}

	/** Adds the contact as a friend of this account (type TYPE_FRIEND): row, cache and listeners. */
	public void addContact(Contact contact, String group, String msg, CallbackListener callback) {
		contact.setContactType(TYPE_FRIEND);
		contact.setLevel(1);
		contact.prepareDisplayData();
		synchronized (contacts) {
			contacts.put(contact.getUserId(), contact);
		}
		getContactCache().putContact(contact);
		DataBaseUtils.replaceValues(context, UserContract.contentUri, accountSegment(), contact.toContentValues(SOURCE_USER_TABLE));
		for (ContactListener l : listeners) {
			l.onContactAdded(contact);
		}
		if (callback != null) {
			callback.onSuccess(contact);
		}
	}

	public void addContact(Contact contact, String group, boolean approval, CallbackListener callback) {
		addContact(contact, group, (String) null, callback);
	}

	public void addContact(String userId, String msg, CallbackListener callback) {
		addContact(new Contact(userId), null, msg, callback);
	}

	/** Removes the contact userId (long id): row, cache and listeners. */
	public void removeContact(String userId, CallbackListener callback) {
		Contact contact;
		synchronized (contacts) {
			contact = contacts.remove(userId);
		}
		getContactCache().removeContact(userId);
		DataBaseUtils.deleteValue(context, UserContract.contentUri, accountSegment(), UserFieldColumns.userIdColumn + "=?",
				new String[] { userId });
		if (contact != null) {
			for (ContactListener l : listeners) {
				l.onContactRemoved(contact);
			}
		}
		onContactsDeleted(new String[] { userId });
		if (callback != null) {
			callback.onSuccess(userId);
		}
	}

	/** A system message about a contact: its author's contact changed. */
	public void handleSystemMessage(com.alibaba.mobileim.lib.model.message.YWSystemMessage message) {
		Contact contact;
		synchronized (contacts) {
			contact = message == null ? null : contacts.get(message.getAuthorUserId());
		}
		updateContact(contact);
	}

	public void addResultListener(com.alibaba.mobileim.contact.ResultListener listener) {
		if (listener != null) {
			resultListeners.add(listener);
		}
	}

	public void removeResultListener(com.alibaba.mobileim.contact.ResultListener listener) {
		resultListeners.remove(listener);
	}

	/** The detail of the loaded contact userId (long id), or null. */
	public com.alibaba.mobileim.contact.ContactDetail getContactDetail(String userId) {
		Contact contact;
		synchronized (contacts) {
			contact = contacts.get(userId);
		}
		return contact != null ? new com.alibaba.mobileim.contact.ContactDetail(contact) : null;
	}

	@Override
	public long getLastSyncTime() {
		return lastSyncTime;
	}

	@Override
	public void addContactListener(ContactListener listener) {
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
		if (TextUtils.isEmpty(accountId)) {
			return;
		}
		Contact contact;
		boolean added = false;
		synchronized (contacts) {
			contact = contacts.get(accountId);
			if (contact == null) {
				contact = new Contact(accountId);
				contacts.put(accountId, contact);
				added = true;
			}
			if (!TextUtils.isEmpty(showName)) {
				contact.setNickName(showName);
			}
			if (!TextUtils.isEmpty(appKey)) {
				contact.setAccountId(appKey);
			}
			contact.prepareDisplayData();
		}
		touch();
		String segment = accountSegment();
		if (!TextUtils.isEmpty(segment)) {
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
		for (ContactListener listener : listeners) {
			if (added) {
				listener.onContactAdded(contact);
			} else {
				listener.onContactUpdated(contact, String.valueOf(opType));
			}
		}
	}

	/** Contacts moved to another group: their group id is written to the user table. */
	@Override
	public void onGroupChanged(int sessionId, List<UserChggroup> groupList, long relationSwitch) {
		if (groupList == null || groupList.isEmpty()) {
			return;
		}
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
			if (contact != null) {
				for (ContactListener listener : listeners) {
					listener.onContactUpdated(contact, UserFieldColumns.groupIdColumn);
				}
			}
		}
	}

	/** Friend recommendations are not kept by this manager; they are only logged. */
	@Override
	public void onRecommendations(List<FriendRecommendItem> itemList, boolean notEmpty) {
		DiagnosticLog.debug(TAG, "recommendations: " + (itemList != null ? itemList.size() : 0));
	}

	private void touch() {
		Account account = session.getChannelSession();
		lastSyncTime = account != null ? account.getServerTime() : System.currentTimeMillis();
	}
}
