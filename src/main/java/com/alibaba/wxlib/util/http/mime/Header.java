package com.alibaba.wxlib.util.http.mime;

/**
 * One header of a MIME part (HeaderGroup): a name and a value.
 */
public class Header {

	private final String name;
	private final String value;

	public Header(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** "name: value", as the header is written. */
	@Override
	public String toString() {
		return name + ": " + value;
	}
}
