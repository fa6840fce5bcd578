/*
 * Wraps a CallbackListener and turns a raw JSON reply into a ContactInfo through
 * ContactInfoPacker's getProfile. A reply that is not a single String, or that the packer does not
 * accept with 0, becomes error 11 with an empty reason. Errors and progress pass straight through.
 */
package com.alibaba.mobileim.channel.shop;

import com.alibaba.mobileim.channel.callback.CallbackListener;

public class ShopInfoCallback implements CallbackListener {
private CallbackListener listener;
	
	public ShopInfoCallback(CallbackListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess(Object... values) {
		if (values != null	&& values.length == 1 && values[0] instanceof String) {
			ContactInfoPacker packer = new ContactInfoPacker();
			if (packer.unpackData((String) values[0]) == 0) {
				ContactInfo shop = packer.getProfile();
				if (listener != null) {
					listener.onSuccess(shop);
				}
				return;
			} 
		}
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
