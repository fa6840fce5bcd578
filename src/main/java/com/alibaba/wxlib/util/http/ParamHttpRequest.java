package com.alibaba.wxlib.util.http;

import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.callback.CallbackListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form POST to urlHeader of params and, after them, extraParams (may be null), made on the
 * caller's thread. The listener (may be null) gets onSuccess(the reply text) or onError(0, url).
 */
public class ParamHttpRequest {

	protected final String urlHeader;
	protected Map<String, String> params;
	protected Map<String, String> extraParams;
	protected CallbackListener listener;

	public ParamHttpRequest(Map<String, String> params, Map<String, String> extraParams, CallbackListener listener,
			String urlHeader) {
		this.params = params;
		this.extraParams = extraParams;
		this.listener = listener;
		this.urlHeader = urlHeader;
	}

	public ParamHttpRequest(Map<String, String> params, String urlHeader) {
		this(params, null, null, urlHeader);
	}

	protected byte[] doExecute() {
		Map<String, String> form = new LinkedHashMap<String, String>();
		if (params != null) {
			form.putAll(params);
		}
		if (extraParams != null) {
			form.putAll(extraParams);
		}
		byte[] reply = ChannelClient.getInstance().sendRequest(null, urlHeader, form);
		BaseHttpRequest.deliver(listener, reply, urlHeader);
		return reply;
	}

	public byte[] execute() {
		return doExecute();
	}
}
