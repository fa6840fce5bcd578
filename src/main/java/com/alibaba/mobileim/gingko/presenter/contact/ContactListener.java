/*
 * Listener contract: notifyUpdated receives an account and appKey; refresh is deprecated.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

public interface ContactListener {

	@Deprecated
	public void refresh();
	public void notifyUpdated(String account,String appKey);
}
