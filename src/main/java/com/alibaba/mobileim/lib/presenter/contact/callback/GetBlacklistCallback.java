/*
 * Synchronises the local blacklist with the server's reply. When retcode is 1, no list is
 * processed; only the stored timestamp may change, and success is reported with the reply's count.
 * When retcode is 0, the subscribed contacts are reset and cleared. Each id in the reply becomes a
 * type 5 contact. The contacts table is then rewritten, the timestamp is stored under
 * "black_list_timestamp_new" if it differs from the local one, and the main thread gets a notice
 * and then success with the count. Any other retcode, or a malformed reply, gives onError(-1, "").
 */
package com.alibaba.mobileim.lib.presenter.contact.callback;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.contact.ContactPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetBlacklistCallback implements CallbackListener {
	private static final String TAG = "e";
	private ContactCache contactManager;
	private TribePresenter presenter;
	private ContactPresenter contactPresenter;
	private CallbackListener callback;
	/**
	 * The timestamp the caller already held; the reply's timestamp is written back only when it
	 * differs from this value.
	 */
	private int localTimestamp;

	public GetBlacklistCallback(ContactCache contactManager,
			TribePresenter presenter, ContactPresenter contactPresenter,
			CallbackListener callback, int localTimestamp) {
		this.contactManager = contactManager;
		this.presenter = presenter;
		this.localTimestamp = localTimestamp;
		this.contactPresenter = contactPresenter;
		this.callback = callback;
	}
	
	
	@Override
	public void onSuccess(Object... args) {
		if (args == null || args.length != 1) {
			if (callback != null) {
				callback.onError(-1, "");
			}
			return;
		}

		if (args[0] instanceof CntRspGetblack) {
			final CntRspGetblack rsp = (CntRspGetblack) args[0];
			final ArrayList<String> ids = rsp.getContactList();
			int timestamp = rsp.getTimestamp();
			final int count = rsp.getCount();
			if (rsp.getRetcode() != 0) {
				// Retcode 1 takes a short path: no contacts or rows change, and only the timestamp
				// may be stored.
				if (rsp.getRetcode() == 1) {
					// Example: local 7, reply timestamp 7, count 3, no ids and no subscribed
					// contacts; timestamp drops to 6, which differs from 7, so 6 is stored.
					if ((ids == null || ids.size() == 0)
							&& localTimestamp == timestamp && count > 0
							&& contactManager.getSubscribedContacts().size() == 0) {
						timestamp--;
					}
					if (localTimestamp != timestamp) {
						Context context = ChannelConfig.getContext();
						presenter.getConfigStore().setInt(context, "black_list_timestamp_new", timestamp);
					}
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (callback != null) {
								// The reply's count is passed on even though nothing changed
								// locally.
								callback.onSuccess(new Object[] { Integer.valueOf(count) });
							}
						}
					});
					return;
				}
				if (callback != null) {
					callback.onError(-1, "");
				}
				return;
			}

			final Map<String, Contact> subscribedContacts = contactManager
					.getSubscribedContacts();
			List<Contact> oldblackContactList = new ArrayList<Contact>();
			// Every previously subscribed contact is reset to type 0, put back into the cache and
			// kept in oldblackContactList, and the map is cleared afterwards.
			for (Contact contact : subscribedContacts.values()) {
				contact.setUserType(0);
				contactManager.putContact(contact);
				oldblackContactList.add(contact);
			}
			subscribedContacts.clear();

			Context context = ChannelConfig.getContext();
			List<Contact> blackContactList = new ArrayList<Contact>();
			Account account = presenter.getAccount();
			if (ids != null && ids.size() > 0) {
				int size = ids.size();
				for (int i = 0; i < size; i++) {
					String id = ids.get(i);
					// Ids not known locally are created here, so each id in the reply ends up with
					// a contact of type 5.
					Contact contact = contactManager.getOrCreateContact(id, null);
					contactManager.updateContactType(contact, 5);
					blackContactList.add(contact);
					// Contacts still on the server list drop out of the old list; contains and
					// remove depend on Contact equality.
					if (oldblackContactList.contains(contact)) {
						oldblackContactList.remove(contact);
					}
				}
				// Old contacts no longer listed are appended so that their rows are written back
				// as well.
				if (oldblackContactList.size() > 0) {
					for (Contact contact : oldblackContactList) {
						if (!blackContactList.contains(contact)) {
							blackContactList.add(contact);
						}
					}
				}

				// Every type=5 row for the account is deleted before the merged list is written
				// back.
				DataBaseUtils.deleteValue(context, ContactsTables.UserContract.contentUri,
						account.getAccountId(), "type=5", null);

				int size2 = blackContactList.size();
				if (size2 > 0) {
					ContentValues[] temp1 = new ContentValues[size2];
					for (int i = 0; i < size2; i++) {
						temp1[i] = blackContactList.get(i).toContentValues(1);
					}
					DataBaseUtils.replaceValuesArray(context,
							ContactsTables.UserContract.contentUri, account.getAccountId(), temp1);
				}
			} else if (ids != null && ids.size() == 0) {
				int size2 = oldblackContactList.size();
				if (size2 > 0) {
					ContentValues[] temp1 = new ContentValues[size2];
					for (int i = 0; i < size2; i++) {
						Contact contact = oldblackContactList.get(i);
						temp1[i] = contact.toContentValues(1);
						contactManager.updateContactType(contact, 0);
					}
					DataBaseUtils.replaceValuesArray(context,
							ContactsTables.UserContract.contentUri, account.getAccountId(), temp1);
				}
			}
			// Same adjustment as on the retcode 1 path, checked after the subscribed map was
			// cleared above.
			if ((ids == null || ids.size() == 0) && localTimestamp == timestamp
					&& count > 0
					&& contactManager.getSubscribedContacts().size() == 0) {
				timestamp--;
			}
			if (localTimestamp != timestamp) {
				presenter.getConfigStore().setInt(context, "black_list_timestamp_new", timestamp);
			}

			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The notice runs before the callback, both on the main thread.
					contactPresenter.notifyContactsChanged(1);
					if (callback != null) {
						callback.onSuccess(new Object[] { Integer.valueOf(count) });
					}
				}
			});
		}else{
			if (callback != null) {
				callback.onError(-1, "");
			}
		}
	}

	@Override
	public void onError(int arg0, String arg1) {
		if (callback != null) {
			callback.onError(arg0, arg1);
		}
	}

	@Override
	public void onProgress(int progress) {

	}

}
