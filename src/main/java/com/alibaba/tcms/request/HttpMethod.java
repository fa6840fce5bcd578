package com.alibaba.tcms.request;

/** The HTTP method of an HttpRequest. */
public enum HttpMethod {
	POST
}
