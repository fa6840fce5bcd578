package com.alibaba.mobileim.kit.common;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.mobileim.AppContext;

/**
 * Tells the kit's list screens that contacts or their conversations changed (a local broadcast
 * of ACTION_REFRESH), so the ones showing redraw.
 */
public class ContactListRefresher {
	public static final String ACTION_REFRESH = "com.alibaba.mobileim.contactListRefresh";
	private static final ContactListRefresher instance = new ContactListRefresher();

	public static ContactListRefresher getInstance() {
		return instance;
	}

	public void refresh() {
		LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(new Intent(ACTION_REFRESH));
	}
}
