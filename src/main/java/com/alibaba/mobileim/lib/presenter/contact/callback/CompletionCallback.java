/*
 * Declares a single no-argument completion notice with no result or error path.
 */
package com.alibaba.mobileim.lib.presenter.contact.callback;

public interface CompletionCallback {
	public void onComplete();
}
