package com.alibaba.mobileim.channel.callback;

/**
 * Callback for an asynchronous request: progress updates, then either success with result values or
 * an error code and message.
 */
public interface CallbackListener {
	void onProgress(int progress);

	void onError(int code, String info);

	void onSuccess(Object... result);
}
