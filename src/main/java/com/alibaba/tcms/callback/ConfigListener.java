/*
 * Callbacks reporting either loaded configuration text or a failure type, each with a Context.
 */
package com.alibaba.tcms.callback;

import android.content.Context;

public interface ConfigListener {
	public void onConfigLoaded(Context context, String configResult);
	public void onConfigFailed(Context context, String errorType);
}
