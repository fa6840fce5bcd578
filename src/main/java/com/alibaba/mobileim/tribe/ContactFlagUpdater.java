/*
 * Updates one contact's receive flag locally after the server confirms the change; TribeTask calls
 * apply only when the reply code is 0. apply sets the flag on the in-memory contact if one exists
 * and replaces the peer-cache entry. It then writes the receiveFlag column for that userId to the
 * contacts user table, and also to the extra provider user table when the provider type is 2.
 */
package com.alibaba.mobileim.tribe;

import android.content.ContentValues;
import android.net.Uri;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.gingko.model.settings.PeerSettings;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.utility.GlobalCache;

public class ContactFlagUpdater extends TribeTask {
	
	final String authority = "com.alibaba.mobileim.gingko.model.provider";
	final Uri contentUri = Uri.parse("content://" + authority);
	final String userTable = "user";
	private TribePresenter account;
	private String userId;
	private int flag;
	public ContactFlagUpdater(TribePresenter account, String userId, int flag, CallbackListener callback) {
		super(callback);
		this.account = account;
		this.userId = userId;
		this.flag = flag;
	}
	
	@Override
	public void apply() {
		Contact contact = (Contact)account.getContactManager().getContact(userId);
		if(contact!=null)
			contact.setReceiveFlag(flag);
		if(GlobalCache.getInstance().getPeerCache()!=null){
			// userId 前 8 位为前缀，其后为短 id
			PeerSettings peerSetting = new PeerSettings(userId.substring(8), userId.substring(0,8), flag);			
		    GlobalCache.getInstance().getPeerCache().put(userId, peerSetting);	
		}
		ContentValues values = new ContentValues();
		values.put("receiveFlag", flag);
		if(ChannelConfig.getProviderType()==2)
			DataBaseUtils.updateValue(ChannelConfig.getContext(), Uri.withAppendedPath(contentUri, userTable), account.getSessionId(), "userId=?", new String[]{userId}, values);
		// The contacts user table is written for every provider type, matching the single row
		// whose userId equals the given id.
		DataBaseUtils.updateValue(ChannelConfig.getContext(), ContactsTables.UserContract.contentUri,account.getSessionId(), "userId=?", new String[]{userId}, values);
	}
}
