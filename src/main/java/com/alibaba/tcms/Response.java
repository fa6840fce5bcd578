package com.alibaba.tcms;

/**
 * Reply envelope of the push service without typed data: a Response2 whose data is any object.
 */
public class Response extends Response2<Object> {

	public Response(int code, String msg) {
		super(code, msg);
	}
}
