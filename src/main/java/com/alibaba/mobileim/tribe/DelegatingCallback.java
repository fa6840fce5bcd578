package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.callback.CallbackListener;

/**
 * Base of the tribe read-state answers: errors and progress go on to callback (may be null)
 * unchanged; the subclass handles the success.
 */
abstract class DelegatingCallback implements CallbackListener {

	protected final CallbackListener callback;

	DelegatingCallback(CallbackListener callback) {
		this.callback = callback;
	}

	@Override
	public void onError(int code, String info) {
		if (callback != null) {
			callback.onError(code, info);
		}
	}

	@Override
	public void onProgress(int progress) {
		if (callback != null) {
			callback.onProgress(progress);
		}
	}
}
