package com.alibaba.mobileim.lib.presenter.contact;

/**
 * Told when contacts of the account change (the ids changed) or when updating them failed.
 */
public interface ContactChangeListener {

	void onChange(String[] userIds);

	void onFailure(int errorCode);
}
