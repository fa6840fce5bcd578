package com.alibaba.mobileim.lib.model.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.lib.model.database2.ContactsTables.UserContract;
import com.alibaba.mobileim.lib.model.database2.ContactsTables.UserFieldColumns;

/**
 * One contact of the logged-in account as a row of the user table, with the name shown for it
 * (remark name, else nick name, else the short user id). The user table keeps no presence, so the
 * contact reads as not online.
 */
public class Contact implements com.alibaba.mobileim.contact.ContactEntity,
		com.alibaba.mobileim.gingko.presenter.contact.IWxContact {

	private String userId;
	private String nickName;
	private String avatarUrl;
	private String signature;
	private String fullName;
	/** The name the owner gave the contact (the table's custom nick, shortName). */
	private String shortName;
	private int contactType;
	private int userType;
	private long lastUpdateTime;
	private int receiveFlag = 2;
	/** Appkey of the account the contact belongs to. */
	private String accountId;
	private int level;
	private int priority;
	private String note;
	private String showName;

	public Contact(String userId) {
		this.userId = userId;
	}

	/**
	 * The user-table row. The source (0: agoo store, 1: wangwang store, as setFromCursor takes it)
	 * shares the same columns.
	 */
	public ContentValues toContentValues(int source) {
		ContentValues values = new ContentValues();
		values.put(UserFieldColumns.userIdColumn, userId);
		values.put(UserFieldColumns.nickNameColumn, nickName);
		values.put(UserFieldColumns.headPathColumn, avatarUrl);
		values.put(UserFieldColumns.selfDescColumn, signature);
		values.put(UserContract.fullNameColumn, fullName);
		values.put(UserContract.shortNameColumn, shortName);
		values.put(UserFieldColumns.typeColumn, contactType);
		values.put(UserFieldColumns.userIdentityColumn, userType);
		values.put(UserContract.lastUpdateProfileColumn, lastUpdateTime);
		values.put(UserContract.receiveFlagColumn, receiveFlag);
		values.put(UserContract.appkeyColumn, accountId);
		return values;
	}

	/**
	 * Reads the current user-table row (see toContentValues for the source) and prepares the
	 * shown name; columns missing from the projection keep their values.
	 */
	public void setFromCursor(Cursor cursor, int source) {
		userId = getString(cursor, UserFieldColumns.userIdColumn, userId);
		nickName = getString(cursor, UserFieldColumns.nickNameColumn, nickName);
		avatarUrl = getString(cursor, UserFieldColumns.headPathColumn, avatarUrl);
		signature = getString(cursor, UserFieldColumns.selfDescColumn, signature);
		fullName = getString(cursor, UserContract.fullNameColumn, fullName);
		shortName = getString(cursor, UserContract.shortNameColumn, shortName);
		contactType = (int) getLong(cursor, UserFieldColumns.typeColumn, contactType);
		userType = (int) getLong(cursor, UserFieldColumns.userIdentityColumn, userType);
		lastUpdateTime = getLong(cursor, UserContract.lastUpdateProfileColumn, lastUpdateTime);
		receiveFlag = (int) getLong(cursor, UserContract.receiveFlagColumn, receiveFlag);
		accountId = getString(cursor, UserContract.appkeyColumn, accountId);
		prepareDisplayData();
	}

	private static String getString(Cursor cursor, String column, String current) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? current : cursor.getString(index);
	}

	private static long getLong(Cursor cursor, String column, long current) {
		int index = cursor.getColumnIndex(column);
		return index < 0 || cursor.isNull(index) ? current : cursor.getLong(index);
	}

	/** Works out the shown name from the remark name, nick name and user id. */
	public void prepareDisplayData() {
		if (!TextUtils.isEmpty(shortName)) {
			showName = shortName;
		} else if (!TextUtils.isEmpty(nickName)) {
			showName = nickName;
		} else {
			showName = ImUtils.getShortUserId(userId);
		}
	}

	/** Called after the remark or nick name changed. */
	public void refreshNameInfo() {
		prepareDisplayData();
	}

	/** The name worked out for showing (see prepareDisplayData); null until then. */
	public String getDerivedData() {
		return showName;
	}

	public String getShowName() {
		if (showName == null) {
			prepareDisplayData();
		}
		return showName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getFullName() {
		return fullName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setRemarkName(String remarkName) {
		this.shortName = remarkName;
	}

	public int getContactType() {
		return contactType;
	}

	public void setContactType(int contactType) {
		this.contactType = contactType;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public void setReceiveFlag(int receiveFlag) {
		this.receiveFlag = receiveFlag;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/** The app key of the contact (kept as accountId), else the one of its id's prefix. */
	@Override
	public String getAppKey() {
		return accountId != null ? accountId : com.alibaba.mobileim.utility.AccountCache.getAppKey(userId);
	}

	@Override
	public String getLabel() {
		return getShowName();
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public String[] getTags() {
		return new String[0];
	}

	@Override
	public String[] getGroups() {
		return new String[0];
	}

	public int getContactLevel() {
		return level;
	}

	/** A public (subscription) account. */
	public boolean isSubscribed() {
		return ImUtils.isPublic(userId);
	}

	public String[] getNames() {
		return new String[]{getShowName(), userId};
	}

	public String getContactId() {
		return userId;
	}

	public int getOnlineStatus() {
		return 1;
	}

	public int getPresence() {
		return getOnlineStatus();
	}

	public int getRank() {
		return level;
	}

	/** Type 5 is the one the blacklist callbacks give a blocked contact. */
	public boolean isBlocked() {
		return contactType == 5;
	}

	public boolean isShop() {
		return isSubscribed();
	}

	public boolean needUpdateProfile() {
		return lastUpdateTime <= 0;
	}

	public long getLastUpdateProfileTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateProfileTime(long time) {
		lastUpdateTime = time;
	}

	/** The detail of the stored row; null until the contact was persisted. */
	public com.alibaba.mobileim.contact.ContactDetail getDetail() {
		return detail;
	}

	/** Writes the contact's row to the user table of the current account (the contact cache's). */
	public void persist() {
		com.alibaba.mobileim.lib.model.database.DataBaseUtils.replaceValues(
				com.alibaba.mobileim.channel.ChannelConfig.getContext(), UserContract.contentUri,
				com.alibaba.mobileim.gingko.presenter.contact.cache.ContactCache.getAccountId(), toContentValues(1));
		detail = new com.alibaba.mobileim.contact.ContactDetail(this);
	}

	private com.alibaba.mobileim.contact.ContactDetail detail;
}
