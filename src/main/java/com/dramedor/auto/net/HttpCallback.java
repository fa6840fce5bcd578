/*
 * Declares request hooks: before, after, success, failure and network error.
 */
package com.dramedor.auto.net;

public interface HttpCallback {

	void onBefore();

	void onAfter();

	void onSuccess(Object result);

	void onFailure(Object request, Object object);

	void onNetWorkError();

}
