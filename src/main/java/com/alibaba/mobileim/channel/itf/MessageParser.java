package com.alibaba.mobileim.channel.itf;

/**
 * A JSON text body: packData gives the text to send (null when the type is only read),
 * unpackData fills the object from received text and returns 0 on success or an error code.
 */
public interface MessageParser {

	String packData();

	int unpackData(String data);
}
