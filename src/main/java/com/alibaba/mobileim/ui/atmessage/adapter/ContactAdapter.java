/*
 * Binds a list of maps to contact rows, each showing a portrait and a display name. Both views are
 * driven by one id string that is split into a prefix and a user id. SimpleAdapter calls
 * setViewText for the name view and setViewImage for the portrait view, and both write the shared
 * userId and appKey fields. setViewImage also tags each portrait with its ids and attaches one
 * shared click listener, which reads the tags back to open a profile screen. The adapter passes
 * itself to the avatar loader as its HeadLoadCallback.
 */
package com.alibaba.mobileim.ui.atmessage.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.AppContext;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.contact.ContactManager;
import com.alibaba.mobileim.contact.ContactProvider;
import com.alibaba.mobileim.contact.ContactResolver;
import com.alibaba.mobileim.contact.IntentFactory;
import com.alibaba.mobileim.kit.avatar.AvatarLoader;
import com.alibaba.mobileim.kit.common.ContactHelper;
import com.alibaba.mobileim.kit.common.HeadLoadCallback;
import com.alibaba.mobileim.ui.atmessage.SendAtMessageDetailActivity;
import com.alibaba.mobileim.utility.AccountCache;
import com.alibaba.mobileim.utility.ResourceUtil;
import com.vallator.dvr.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAdapter extends SimpleAdapter  implements HeadLoadCallback {
	private Activity activity;
	private AvatarLoader portraitHelper;
	private String userId;
	private String appKey;
	/**
	 * Keys pair by position with the view ids passed to the superclass: portrait goes to the
	 * image, contactid goes to the name text.
	 */
	public static final String PORTRAIT_KEY = "portrait";
	public static final String CONTACT_ID_KEY = "contactid";
	// 前8位是appKey前缀，其后是用户id
	private static final int PREFIX_LENGTH = 8;
	private ContactManager contactInfoProvider;
	private ContactClickListener clickListener;
	private ContactResolver portraitLoader;
	/**
	 * Maps a full contact id string to its display name, filled lazily from the host activity.
	 */
	private HashMap<String, String> contactNames;

	public ContactAdapter(Activity activity, List<? extends Map<String, ?>> data) {
		super(activity, data, ResourceUtil.getLayoutId("aliwx_send_at_msg_detail_contact_item"), 
				new String[]{PORTRAIT_KEY, CONTACT_ID_KEY}, new int[]{ResourceUtil.getIdentifier(activity,"id", "send_at_msg_contact_portrait"), ResourceUtil.getIdentifier(activity,"id", "send_at_msg_contact_nick")});
		portraitHelper = new AvatarLoader(activity, this);
		this.activity = activity;
        clickListener = new ContactClickListener();
		contactInfoProvider = AccountManager.getInstance().getContactManager();
	}

	@Override
	public void setViewText(TextView v, String text) {
		// The lookup runs only when the host is SendAtMessageDetailActivity; otherwise the map
		// stays null and is checked again on every call.
		if(contactNames == null && activity instanceof SendAtMessageDetailActivity){
			contactNames = ((SendAtMessageDetailActivity) activity).getContactNames();
		}
		String display = "";
		if(contactNames != null){
			// Gives null when the id has no entry, so the helper receives no stored name.
			display = contactNames.get(text);
		}
		// For example "abcdefgh1234" gives appKey "abcdefgh" and userId "1234". Text of eight
		// characters or fewer leaves both fields as the previous row set them.
		if(text.length() > PREFIX_LENGTH){
			userId = text.substring(PREFIX_LENGTH);
			appKey = text.substring(0, PREFIX_LENGTH);
		}
		v.setText(ContactHelper.getDisplayName(userId, appKey, display));
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		userId = value.substring(PREFIX_LENGTH);
		// Unlike setViewText, the raw prefix is mapped through AccountCache before use.
		appKey = AccountCache.getAppKey(value.substring(0, PREFIX_LENGTH));
		if(contactInfoProvider!=null) {
			ContactInfo contact = contactInfoProvider.getContact(userId, appKey);
			if(contact!=null) {
				portraitHelper.setHeadByContact(v, userId, appKey, true, contact);
			} else {
				portraitHelper.setHeadByContact(v, userId, appKey, true, contact);
			}
		} else {
			// Without a contact manager the avatar is loaded from the user id and app key alone.
			portraitHelper.setHeadByUserId(v, userId, appKey, true);
		}
		// The ids are stored on the view because the shared fields are overwritten by every row
		// binding. The listener relies on these tags.
		v.setTag(R.dimen.aliwx_common_small_margin,userId);
		v.setTag(R.dimen.aliwx_common_grey_btn_width,appKey);
		v.setOnClickListener(clickListener);
	}

	@Override
	public void refresh() {
		// Redraws every row, including portraits whose head images have finished loading.
		notifyDataSetChanged();
	}

	@Override
	public void clear() {
	}
	
	/**
	 * Tries three sources in a fixed order: the intent factory, then the contact resolver, then
	 * the contact provider. Only the first one available is used.
	 */
	class ContactClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			IntentFactory intentFactory = AccountManager.getInstance().getIntentFactory();
			if(intentFactory != null) {
				String userId = (String) v.getTag(R.dimen.aliwx_common_small_margin);
				String appKey = (String) v.getTag(R.dimen.aliwx_common_grey_btn_width);
				// An empty or missing user id tag falls back to the tag stored under the "head"
				// id.
				Intent contactIntent = intentFactory.createIntent(null!=userId&&!TextUtils.isEmpty(userId)?userId:(String)v.getTag(AppContext.getIdentifier("id", "head")), appKey);
				if(null!=contactIntent)
					activity.startActivity(contactIntent);
				// Returns even when no intent was built, so the later sources are not tried once a
				// factory exists.
				return;
			}
			
			ContactResolver contactResolver = AccountManager.getInstance().getContactResolver();
			if(contactResolver!=null) {
				String userId = (String) v.getTag(R.dimen.aliwx_common_small_margin);
				// The resolver builds the profile intent from the user id only; the app key tag is
				// not read.
				Intent contactIntent = contactResolver.createProfileIntent(null!=userId&&!TextUtils.isEmpty(userId)?userId:(String)v.getTag(AppContext.getIdentifier("id", "head")));
				if(null!=contactIntent)
					activity.startActivity(contactIntent);
				return;
			}
			
			ContactProvider contactProvider = AccountManager.getInstance().getContactProvider();
			// This is the last source; if it is also null, the click does nothing.
			if(contactProvider!=null)
			{
				String userId = (String) v.getTag(R.dimen.aliwx_common_small_margin);
				String appKey = (String) v.getTag(R.dimen.aliwx_common_grey_btn_width);
                Intent contactIntent = contactProvider.createIntent(null!=userId&&!TextUtils.isEmpty(userId)?userId:(String)v.getTag(AppContext.getIdentifier("id", "head")), appKey);
                if(null!=contactIntent)
				    activity.startActivity(contactIntent);
			}
		}

	}

}
