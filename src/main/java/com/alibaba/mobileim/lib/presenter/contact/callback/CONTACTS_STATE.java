package com.alibaba.mobileim.lib.presenter.contact.callback;

/** Where a contact or group list fetch stands: not answered yet, failed, or stored. */
public enum CONTACTS_STATE {
	STATE_INIT, STATE_FAILED, STATE_SUCCESS
}
