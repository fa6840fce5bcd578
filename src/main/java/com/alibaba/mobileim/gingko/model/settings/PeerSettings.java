/*
 * Plain holder pairing a peer's user ID and app key with one int settings flag, plus a readable
 * toString.
 */
package com.alibaba.mobileim.gingko.model.settings;

/**
 * 该类用来构造会话对方用户的设置
 */
public class PeerSettings {
	/** 应用 key */
	private String appKey;

	/** 标识会话的用户 ID */
	private String userId;
	/** 设置标识 */
	private int flag;

	public PeerSettings() {

	}

	/**
	 * Takes userId before appKey, the reverse of the field order. Both are Strings, so a swapped
	 * call still compiles.
	 */
	public PeerSettings(String userId, String appKey, int flag) {
		super();
		this.appKey = appKey;
		this.userId = userId;
		this.flag = flag;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "YWPeerSettingsModel{" + "appKey='" + appKey + '\''
				+ ", userId='" + userId + '\'' + ", flag=" + flag + '}';
	}

}
