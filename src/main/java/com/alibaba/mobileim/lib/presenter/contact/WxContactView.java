/*
 * Presents one stored Contact as an IWxContact by reading its fields on each call, so later
 * changes to the contact show through. Its only state of its own is the online status, which
 * starts at STATUS_OFFLINE and changes only through setOnlineStatus. setLastUpdateProfileTime
 * writes back into the stored contact.
 */
package com.alibaba.mobileim.lib.presenter.contact;

import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.contact.Contact;

/**
 * A loaded contact (user-table row) as the presenters' IWxContact. The user table keeps no
 * presence, so the contact reads as not online until a status source sets one.
 */
public class WxContactView implements IWxContact {

	/** Contact type the blacklist callbacks give a blocked contact. */
	public static final int TYPE_BLACKLIST = 5;

	private static final int STATUS_OFFLINE = 1;

	private final Contact contact;
	/**
	 * getOnlineStatus and getPresence both return this one value.
	 */
	private int onlineStatus = STATUS_OFFLINE;

	public WxContactView(Contact contact) {
		this.contact = contact;
	}

	/** The stored contact this view reads. */
	public Contact getContact() {
		return contact;
	}

	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	@Override
	public String getUserId() {
		return contact.getUserId();
	}

	@Override
	public String getNickName() {
		return contact.getNickName();
	}

	@Override
	public String getAvatarUrl() {
		return contact.getAvatarUrl();
	}

	@Override
	public String getSignature() {
		return contact.getSignature();
	}

	@Override
	public String getShowName() {
		return contact.getShowName();
	}

	@Override
	public String[] getNames() {
		// Show name first, then user id.
		return new String[]{contact.getShowName(), contact.getUserId()};
	}

	@Override
	public int getContactLevel() {
		// A friend gets level 1 and every other contact type gets 0.
		return contact.getContactType() == ContactManager.TYPE_FRIEND ? 1 : 0;
	}

	@Override
	public String getContactId() {
		return contact.getUserId();
	}

	@Override
	public String getAppKey() {
		return contact.getAccountId();
	}

	@Override
	public int getOnlineStatus() {
		return onlineStatus;
	}

	@Override
	public int getPresence() {
		return onlineStatus;
	}

	@Override
	public int getRank() {
		return contact.getLevel();
	}

	@Override
	public boolean isBlocked() {
		// Blocked only when the contact type equals TYPE_BLACKLIST (5).
		return contact.getContactType() == TYPE_BLACKLIST;
	}

	@Override
	public boolean isShop() {
		return ImUtils.isPublic(contact.getUserId());
	}

	@Override
	public boolean needUpdateProfile() {
		// A last update time of zero or below asks for a profile update.
		return contact.getLastUpdateTime() <= 0;
	}

	@Override
	public long getLastUpdateProfileTime() {
		return contact.getLastUpdateTime();
	}

	@Override
	public void setLastUpdateProfileTime(long time) {
		// Writes into the stored Contact itself, so every holder of that object sees the new time.
		contact.setLastUpdateTime(time);
	}
}
