package com.alibaba.tcms.network;

/**
 * Kind of network the push service is connected over, as the kit tells them apart (none, Wi-Fi,
 * mobile); getType() is the number stored in the tracking config.
 */
public enum CommuType {
	NONE(0), WIFI(1), MOBILE(2);

	private final int type;

	CommuType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
