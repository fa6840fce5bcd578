package com.alibaba.tcms;

/**
 * Result of an operation of the push service: its value, or an error code and message.
 */
public interface Callback<T> {

	void onSuccess(T result);

	void onError(int code, String message);
}
