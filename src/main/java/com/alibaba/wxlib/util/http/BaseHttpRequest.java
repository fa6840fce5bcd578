package com.alibaba.wxlib.util.http;

import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.callback.CallbackListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A form POST to a URL, made on the caller's thread. params holds the form as URL query text
 * ("?name=value&..."). The listener (may be null) gets onSuccess(the reply text) or onError(0,
 * url) when no reply comes; execute returns the reply body.
 */
public class BaseHttpRequest {

	protected final String url;
	protected String params;
	protected CallbackListener listener;

	public BaseHttpRequest(String url, Map<String, String> params, CallbackListener listener) {
		this(url, null, params, listener);
	}

	/** The request made for account, which is sent as the form field "account" (when not null). */
	public BaseHttpRequest(String url, String account, Map<String, String> params, CallbackListener listener) {
		this.url = url;
		this.listener = listener;
		StringBuilder query = new StringBuilder("?");
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				append(query, e.getKey(), e.getValue());
			}
		}
		if (account != null) {
			append(query, "account", account);
		}
		this.params = query.toString();
	}

	private static void append(StringBuilder query, String name, String value) {
		try {
			if (query.length() > 1) {
				query.append('&');
			}
			query.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] execute() {
		byte[] reply = ChannelClient.getInstance().postForm(url, params.substring(1));
		deliver(listener, reply, url);
		return reply;
	}

	/** Tells listener (may be null) the reply text, or onError(0, url) when no reply came. */
	static void deliver(CallbackListener listener, byte[] reply, String url) {
		if (listener != null) {
			if (reply == null) {
				listener.onError(0, url);
			} else {
				try {
					listener.onSuccess(new String(reply, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** The request now, on this thread (as execute). */
	public byte[] executeDirect() {
		return execute();
	}

	/** The request now; whether a reply came. */
	public boolean executeForResult() {
		return execute() != null;
	}
}
