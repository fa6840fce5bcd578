package com.alibaba.mobileim.kit.common;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.UserSession;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.conversation.YWMessage;

import android.text.TextUtils;

/**
 * Contact look-ups of the kit's screens, through the current account's contact service.
 */
public class ContactHelper {

	/** The contact userId of app appKey; null when the account does not know it. */
	public static ContactInfo getContact(String userId, String appKey) {
		UserSession session = AccountManager.getInstance().getSession();
		return session == null ? null : session.getContactProvider().findContact(appKey, userId);
	}

	/** The name to show for userId of appKey: name when given, else the contact's nick, else userId. */
	public static String getDisplayName(String userId, String appKey, String name) {
		if (!TextUtils.isEmpty(name)) {
			return name;
		}
		ContactInfo contact = getContact(userId, appKey);
		if (contact != null && !TextUtils.isEmpty(contact.getNickName())) {
			return contact.getNickName();
		}
		return userId;
	}

	/** The name to show for the author of message: the contact's nick, else authorName. */
	public static String getShowName(YWMessage message, String authorName) {
		ContactInfo contact = getContact(message.getAuthorUserId(), message.getAuthorAppkey());
		if (contact != null && !TextUtils.isEmpty(contact.getNickName())) {
			return contact.getNickName();
		}
		return authorName;
	}
}
