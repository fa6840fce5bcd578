package com.alibaba.mobileim.channel.store;

/**
 * One stored block of a file: its row id, local path, file id, byte position and order within the
 * file. position and blockOrder are boxed so that an unset value stays null and is not written.
 */
public class StoreEntry {

	public int id;

	public String path;

	public String fileId;

	public Long position;

	public Integer blockOrder;
}
