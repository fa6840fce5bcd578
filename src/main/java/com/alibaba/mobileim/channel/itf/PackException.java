package com.alibaba.mobileim.channel.itf;

/**
 * Thrown by {@link PackBuffer} reads and by packet parsers; the error code is what unpackData
 * returns: 3 for a length error (data ended, count too short or too large), 5 for a type mismatch.
 */
public class PackException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errcode;

	public PackException(int errcode, String message) {
		super(message);
		this.errcode = errcode;
	}

	public int getErrcode() {
		return errcode;
	}
}
