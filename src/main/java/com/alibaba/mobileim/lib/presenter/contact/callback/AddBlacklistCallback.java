/*
 * Handles the server's reply to an add-to-blacklist request. A reply counts as success only when
 * it is a single CntRspAddblack with retcode 0 and a contact id equal to the held contact's user
 * id. On success the contact gets type 5 in the cache, its row is written to the contacts table of
 * the current account, the presenter store is told, the caller's callback succeeds, and a
 * contacts-changed notice is posted to the main thread. Every other reply ends in onError(11, "").
 */
package com.alibaba.mobileim.lib.presenter.contact.callback;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspAddblack;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.contact.ContactPresenter;
import com.alibaba.mobileim.lib.presenter.conversation.PresenterStore;

public class AddBlacklistCallback implements CallbackListener {
	private TribePresenter presenter;
	private Contact contact;
	private ContactCache contactManager;
	private CallbackListener callback;

	private ContactPresenter listener;

	public AddBlacklistCallback(TribePresenter presenter,
			CallbackListener callback, Contact contact,
			ContactCache contactManager, ContactPresenter listener) {
		this.callback = callback;
		this.contact = contact;
		this.presenter = presenter;
		this.contactManager = contactManager;
		this.listener = listener;
	}

	@Override
	public void onSuccess(Object... args) {
		// Anything other than exactly one CntRspAddblack skips this block and falls through to the
		// failure path below.
		if (args != null && args.length == 1
				&& args[0] instanceof CntRspAddblack) {
			CntRspAddblack rsp = (CntRspAddblack) args[0];
			int code = rsp.getRetcode();
			if (code == 0) {
				if (ChannelConfig.debug) {
					DiagnosticLog.debug("test", "加入黑名单成功");
				}
				String userId = rsp.getContactId();
				// A reply for a different user, or a null held contact, is treated as a failure
				// rather than ignored.
				if (contact != null && contact.getUserId().equals(userId)) {
					// The row written next is built from the same Contact object after this cache
					// update.
					contactManager.updateContactType(contact, 5);
					DataBaseUtils.replaceValues(ChannelConfig.getContext(), ContactsTables.UserContract.contentUri,presenter.getAccount().getAccountId(), contact.toContentValues(1));
					PresenterStore presenterStore = presenter.getPresenterStore();
					if (presenterStore != null) {
						presenterStore.onBlackContactAdded(contact.getUserId());
					}
					if (callback != null) {
						callback.onSuccess();
					}
					// Only the listener notice goes to the main looper; callback.onSuccess above
					// runs on the thread that delivered the reply.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.notifyContactsChanged(1);
						}
					});
					// Returning here keeps the success path from reaching the failure report
					// below.
					return;
				}
			}
		}
		if (ChannelConfig.debug) {
			DiagnosticLog.debug("test", "加入黑名单失败");
		}
		if (callback != null) {
			callback.onError(11, "");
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
