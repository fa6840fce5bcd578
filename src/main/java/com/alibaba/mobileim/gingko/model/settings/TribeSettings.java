package com.alibaba.mobileim.gingko.model.settings;

/**
 * 该类用来构造群设置对象
 */
public class TribeSettings {
	/** 群 ID */
	private long tribeId;
	/** 消息提醒标示 */
	private int flag;
	/** 群内@通知标示 */
	private int atFlag;

	public TribeSettings() {

	}

	/**
	 * tribeId is a long, while the flag and atFlag values are ints.
	 */
	public TribeSettings(long tribeId, int flag, int atFlag) {
		super();
		this.tribeId = tribeId;
		this.flag = flag;
		this.atFlag = atFlag;
	}

	/**
	 * @return the atFlag
	 */
	public int getAtFlag() {
		return atFlag;
	}

	/**
	 * @param atFlag
	 *            the atFlag to set
	 */
	public void setAtFlag(int atFlag) {
		this.atFlag = atFlag;
	}

	/**
	 * @return the flag
	 */
	public int getFlag() {
		return flag;
	}

	/**
	 * @param flag
	 *            the flag to set
	 */
	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * @return the tribeId
	 */
	public long getTribeId() {
		return tribeId;
	}

	/**
	 * @param tribeId
	 *            the tribeId to set
	 */
	public void setTribeId(long tribeId) {
		this.tribeId = tribeId;
	}

	@Override
	public String toString() {
		// The printed label is "YWTribeSettingsModel", and fields appear in reverse of declaration
		// order.
		return "YWTribeSettingsModel{" + "atFlag=" + atFlag + ", flag=" + flag
				+ ", tribeId=" + tribeId + '}';
	}
}
