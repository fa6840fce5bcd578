package com.alibaba.tcms.request;

/** The answer to an HttpRequest: its HTTP status (-1 when no answer came) and body. */
public class HttpResponse {

	private final int statusCode;
	private final byte[] body;

	public HttpResponse(int statusCode, byte[] body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public byte[] getBody() {
		return body;
	}

	/** True for HTTP 200. */
	public boolean isSuccess() {
		return statusCode == 200;
	}
}
