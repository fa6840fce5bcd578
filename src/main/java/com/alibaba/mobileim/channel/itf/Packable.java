package com.alibaba.mobileim.channel.itf;

/**
 * A binary protocol body: packData gives the bytes to send, unpackData fills the object from
 * received bytes and returns 0 on success or an error code.
 */
public interface Packable {

	byte[] packData();

	int unpackData(byte[] data);
}
