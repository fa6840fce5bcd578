package com.alibaba.wxlib.exception;

/**
 * Unchecked exception the IM kit throws for states it cannot go on from, such as a missing
 * cursor or an unknown id.
 */
public class WXRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WXRuntimeException(String message) {
		super(message);
	}
}
