/*
 * Wraps a CallbackListener and turns a raw JSON success result into a ContactInfo through a fresh
 * ContactInfoParser before forwarding it; errors and progress pass straight through. A null
 * listener is allowed, since every forward checks it.
 */
package com.alibaba.mobileim.channel.shop;

import com.alibaba.mobileim.channel.callback.CallbackListener;

public class ContactInfoCallback implements CallbackListener {

	private CallbackListener listener;
	
	public ContactInfoCallback(CallbackListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess(Object... values) {
		if (values != null	&& values.length == 1 && values[0] instanceof String) {
			ContactInfoParser parser = new ContactInfoParser();
			if (parser.unpackData((String) values[0]) == 0) {
				ContactInfo shop = parser.getContactInfo();
				if (listener != null) {
					listener.onSuccess(shop);
				}
				return;
			} 
		}
		// Reached for anything other than a single String that parses with result 0, so server
		// codes too all become error 11 with an empty reason.
		onError(11, "");
	}

	@Override
	public void onError(int errorCode, String reason) {
		if (listener != null) {
			listener.onError(errorCode, reason);
		}
	}

	@Override
	public void onProgress(int errorCode) {
		if (listener != null) {
			listener.onProgress(errorCode);
		}	
	}
	
}
