/*
 * Runs in the background to bring contacts of user type 1 in line with a given list of user ids.
 * Each primary contact of type 1 whose key is missing from the list is reset to type 0. Every type
 * 1 contact found, reset or not, is written to the contacts table in one batch. The result is true
 * when the primary count changed or the list is null. When the result is true, the main thread
 * tells the listener with notifyContactsChanged(1).
 */
package com.alibaba.mobileim.lib.presenter.contact.save;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.contact.ContactPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SaveContactsTask extends AsyncTask<Object, Integer, Boolean>{

	private TribePresenter presenter;
	private List<String> userIds;
	private ContactCache contactManager;
	private ContactPresenter listener;
	
	public SaveContactsTask(TribePresenter presenter,List<String> userIds,ContactCache contactManager,ContactPresenter listener){
		this.presenter = presenter;
		this.userIds = userIds;
		this.contactManager = contactManager;
		this.listener = listener;
	}

	protected Boolean saveContacts(Object... args){
		if (userIds != null) {
			// Primary count before the loop, compared afterwards to tell whether the type resets
			// changed the primary set.
			int size1 = contactManager.getPrimaryCount();
			presenter.getPresenterStore();
			Account account = presenter.getAccount();
			Context context = ChannelConfig.getContext();
			List<ContentValues> datas = new ArrayList<ContentValues>();
			for (Map.Entry<String, Contact> entry : contactManager
					.getPrimaryContacts().entrySet()) {
				if (entry != null) {
					Contact con = entry.getValue();
					String key = entry.getKey();
					// Only entries with a non-null key and contact of type 1 are considered.
					if (con != null && con.getUserType()==1
							&& key != null) {
						if (!userIds.contains(key)) {
							// A reset contact is still added to datas below, so its row is
							// rewritten along with the others.
							contactManager.updateContactType(con, 0);
						}
						datas.add(con.toContentValues(1));
					}
				}
			}
			// The array is sized to the list, so toArray fills it in place.
			ContentValues[] temp1 = new ContentValues[datas
					.size()];
			DataBaseUtils.replaceValuesArray(context, ContactsTables.UserContract.contentUri,account.getAccountId(), datas.toArray(temp1));
			int size2 = contactManager.getPrimaryCount();
			// Example: 10 primary contacts before and 8 after gives true; an unchanged count gives
			// false.
			if (size1 != size2) {
				return true;
			}
		} else {
			// A null list reports a change without touching the cache or the database.
			return true;
		}
		return false;
	}
	
	protected void onSaveResult(Boolean result){
		if (result != null && result) {
			listener.notifyContactsChanged(1);
		}
		super.onPostExecute(result);
	}
	    
	@Override
	protected Boolean doInBackground(Object... args) {
		return saveContacts(args);
	}
	
	@Override
    protected void onPostExecute(Boolean result) {
        // AsyncTask calls this on the main thread, so the listener is notified there.
        onSaveResult(result);
    }

}
