/*
 * Processes the server's reply to a contact deletion. Every outcome reaches the caller through the
 * handler given to the constructor, so that handler decides which thread sees results. A reply
 * must be a single ImRspDelcontact with retcode 0 and a non-empty contact list. Otherwise the
 * callback gets onError(-1, ""). On success the timestamp is stored, and the first listed contact
 * is reset to type 0 in the cache and in its database row. Then the callback and
 * contactPresenter.onContactsDeleted are run on the handler.
 */
package com.alibaba.mobileim.lib.presenter.contact.callback;

import android.content.Context;
import android.os.Handler;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspDelcontact;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.contact.ContactPresenter;

import java.util.List;

public class DelContactCallback implements CallbackListener {
	/**
	 * Prefix for the debug log tag that records which thread delivered the reply.
	 */
	private String tag = DelContactCallback.class.getSimpleName();
	private CallbackListener callback;
	private Handler handler;
	private TribePresenter presenter;
	private ContactCache contactManager;
	private ContactPresenter contactPresenter;

	public DelContactCallback(TribePresenter presenter,
			ContactCache contactManager, CallbackListener callback,
			Handler handler, ContactPresenter contactPresenter) {
		this.presenter = presenter;
		this.contactManager = contactManager;
		this.callback = callback;
		this.handler = handler;
		this.contactPresenter = contactPresenter;
	}

	@Override
	public void onSuccess(Object... args) {
		
		if (ChannelConfig.debug) {
			DiagnosticLog.debug(tag + "@contact@DelContactCallback",
			 "thread name = " + Thread.currentThread().toString());
		}

		if (args == null || args.length != 1
				|| !(args[0] instanceof ImRspDelcontact)) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (callback != null) {
						callback.onError(-1, "");
					}
				}
			});
			return;
		}

		ImRspDelcontact rsp = (ImRspDelcontact) args[0];
		if (rsp.getRetcode() != 0) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (callback != null) {
						callback.onError(-1, "");
					}
				}
			});
			return;
		}
		int timestamp = rsp.getTimestamp();

		final List<String> ids = rsp.getContactList();

		// A retcode of 0 with an empty or null list is still a failure.
		if (ids == null || ids.size() <= 0) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (callback != null) {
						callback.onError(-1, "");
					}
				}
			});
			return;
		}

		// The timestamp is stored only after every check has passed.
		presenter.setLastErrorCode(timestamp);

		// Only the first id is handled; any further ids in the reply are ignored.
		final String userId = ids.get(0);
		final Contact contact = contactManager.getContact(userId);
		// A contact missing from the cache gets no database update, but its deletion is still
		// reported, and the callback receives null.
		if (contact != null) {
			contactManager.updateContactType(contact, 0);
			Context context = ChannelConfig.getContext();
			// This is an update matched on userId, not a replace, so only an existing row for that
			// user changes.
			DataBaseUtils.updateValue(context, ContactsTables.UserContract.contentUri,presenter.getAccount().getAccountId(),
					"userId = ?", new String[] { userId }, contact.toContentValues(1));
		}
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The caller is told first, then the presenter removes the contact.
					callback.onSuccess(new Object[] { contact });
					contactPresenter.onContactsDeleted(new String[] { ids.get(0) });
				}
			});
		} else {
			// Without a callback, the presenter is still told about the deletion.
			handler.post(new Runnable() {
				@Override
				public void run() {
					contactPresenter.onContactsDeleted(new String[] { ids.get(0) });
				}
			});
		}
	}

	@Override
	public void onError(final int code, final String msg) {

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onError(code, msg);
				}
			}
		});
	}

	@Override
	public void onProgress(int progress) {

	}

}
