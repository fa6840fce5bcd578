/*
 * Wraps a CallbackListener and turns a raw JSON reply into a TicketList through TicketParser. A
 * reply that is not a single String, or that the parser does not accept with 0, becomes error 11
 * with an empty reason. Errors and progress pass straight through.
 */
package com.alibaba.mobileim.channel.shop;

import com.alibaba.mobileim.channel.callback.CallbackListener;

public class TicketCallback implements CallbackListener {

	private CallbackListener listener;
	
	public TicketCallback(CallbackListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(Object...values) {
		if (values != null	&& values.length == 1 && values[0] instanceof String) {
			TicketParser parser = new TicketParser();
			if (parser.unpackData((String) values[0]) == 0) {
				TicketList ticketList = parser.getTicketList();
				if (listener != null) {
					listener.onSuccess(ticketList);
				}
				return;
			} 
		}
		onError(11, "");
	}
	
	@Override
	public void onError(int code, String msg) {
		if (listener != null) {
			listener.onError(code, msg);
		}
	}

	@Override
	public void onProgress(int code) {
		if (listener != null) {
			listener.onProgress(code);
		}	
	}

}
