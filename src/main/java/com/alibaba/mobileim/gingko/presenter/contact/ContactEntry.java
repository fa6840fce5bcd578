/*
 * Read-only contract exposing an id, version, contacts and creation time.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import java.util.List;

public interface ContactEntry {

	public String getId();
	public long getVersion();
	public List<IWxContact> getContacts();
	public long getCreatedTime();
}
