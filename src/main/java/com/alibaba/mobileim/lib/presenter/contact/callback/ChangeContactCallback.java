/*
 * Completes a change of a contact's remark name once the server confirms it. It accepts only a
 * single CntRspChgContact and stores the reply timestamp through setLastErrorCode. It then looks
 * the contact up in the contact presenter, sets and refreshes its names, updates the presenter and
 * the contacts table, posts a 4096 notice to the main thread, and reports success. Malformed
 * replies and channel errors both reach the callback as onError(-1, "").
 */
package com.alibaba.mobileim.lib.presenter.contact.callback;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.itf.mimsc.CntRspChgContact;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.contact.ContactPresenter;

public class ChangeContactCallback implements CallbackListener{

	private TribePresenter presenter;
	private CallbackListener callback;
	private String contactId;
	private ContactPresenter contactPresenter;
	private String newValue;

	public ChangeContactCallback(String contactId,String newValue,CallbackListener callback,ContactPresenter contactPresenter,TribePresenter presenter){
		this.contactId = contactId;
		this.callback = callback;
		this.contactPresenter = contactPresenter;
		this.newValue = newValue;
		this.presenter = presenter;
	}
	@Override
	public void onSuccess(Object... args) {
		if (args == null || args.length != 1|| !(args[0] instanceof CntRspChgContact)) {
			callback.onError(-1, "");
			return;
		}
		CntRspChgContact rsp = (CntRspChgContact) args[0];
		// The timestamp is stored before the lookup, so it is kept even when no contact is
		// updated.
		presenter.setLastErrorCode(rsp.getTimestamp());
		if (contactPresenter != null) {
			IWxContact iWxContact = contactPresenter.getContact(contactId);
			// With no presenter, no matching contact or a non-Contact result, the callback is
			// never called.
			if (iWxContact != null && iWxContact instanceof Contact) {
				Contact con = (Contact) iWxContact;
				
				con.setRemarkName(newValue);
				// Names are refreshed after the remark is set, so the row written below carries
				// the new remark.
				con.refreshNameInfo();
				contactPresenter.updateContact(con);
				DataBaseUtils.replaceValues(ChannelConfig.getContext(), ContactsTables.UserContract.contentUri, presenter.getAccount().getAccountId(), con.toContentValues(1));
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						contactPresenter.notifyContactsChanged(4096);
					}
				});
				// This runs on the current thread and may happen before the posted 4096 notice
				// runs.
				callback.onSuccess();
			}
		}

	}
	@Override
	public void onError(int arg0, String arg1) {
		// The channel's own code and message are dropped; the caller always sees -1.
		callback.onError(-1, "");
	}
	
	@Override
	public void onProgress(int progress) {
		
	}
}
