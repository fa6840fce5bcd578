package com.alibaba.mobileim.channel.cloud.itf;

/** A page of a tribe's history, fast mode (cloud command 4099 / 4110, "imcloud/tribe/log/fast"). */
public class FastSyncRequest extends BaseRequestParams {

	/** Signs with the roaming-password token, under "qsign". */
	public void setQToken(String qToken, long timestamp, String nonce) {
		setQTokenSign(qToken, timestamp, nonce);
	}

	public void setIsRead(String isRead) {
		put("isRead", isRead);
	}

	public void setCursorKey(String cursorKey) {
		put("cursorKey", cursorKey);
	}

	public void setType(String type) {
		put("type", type);
	}

	public void setSort(String sort) {
		put("sort", sort);
	}

	public void setDevType(String devType) {
		put("devType", devType);
	}

	public void setFlushCache(int flushCache) {
		put("flushCache", flushCache);
	}
}
