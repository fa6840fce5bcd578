/*
 * Wraps a CallbackListener and turns a raw JSON reply into a String-keyed map of ShopInfo values,
 * parsed by ContactListPacker. A reply that is not a single String, or that the packer does not
 * accept with 0, becomes error 11 with an empty reason. Errors and progress pass straight through.
 */
package com.alibaba.mobileim.channel.shop;

import com.alibaba.mobileim.channel.callback.CallbackListener;

import java.util.Map;

public class ContactMapCallback implements CallbackListener {
private CallbackListener listener;
	
	public ContactMapCallback(CallbackListener listener) {
		this.listener = listener;
	}

	@Override
	public void onSuccess(Object... values) {
		if (values != null	&& values.length == 1 && values[0] instanceof String) {
			ContactListPacker packer = new ContactListPacker();
			if (packer.unpackData((String) values[0]) == 0) {
				Map<String, ShopInfo> map = packer.getProfiles();
				if (listener != null) {
					listener.onSuccess(map);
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
