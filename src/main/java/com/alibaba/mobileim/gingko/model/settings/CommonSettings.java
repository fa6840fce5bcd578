/*
 * Plain holder for account-wide message settings. It keeps five int options, covering PC-client
 * messages, staying online, night push and a no-disturb type, plus a no-disturb start time and end
 * time kept as strings. No value is checked or converted here: whatever is set is returned and
 * printed as is.
 */
package com.alibaba.mobileim.gingko.model.settings;

/**
 * 该类用来构造全局设置配置
 */
public class CommonSettings {
	/** 是否接收电脑客户端消息 */
	private int receiveWwPcOL;
	/** 是否保持在线 */
	private int keepOnline;
	/** 是否推送电脑在线消息通知 */
	private int pushWwPcOL;
	/** 夜间是否不推送 */
	private int nonPushAtNight;
	/** 消息提醒免打扰类型 */
	private int msgRemindNoDisturbType;
	/** 消息提醒设置,起始时间 */
	private String msgRemindNoDisturbTimeStart;
	/** 消息提醒设置,结束时间 */
	private String msgRemindNoDisturbTimeEnd;

	/**
	 * Leaves every int at 0 and both time strings null until the setters fill them.
	 */
	public CommonSettings() {

	}

	/**
	 * Arguments are assigned strictly in this order, and five of them are ints, so two swapped
	 * ints at a call site compile without complaint. toString prints keepOnline before
	 * receiveWwPcOL, unlike this parameter order.
	 */
	public CommonSettings(int receiveWwPcOL, int keepOnline, int pushWwPcOL,
			int nonPushAtNight, int msgRemindNoDisturbType,
			String msgRemindNoDisturbTimeStart, String msgRemindNoDisturbTimeEnd) {
		super();
		this.receiveWwPcOL = receiveWwPcOL;
		this.keepOnline = keepOnline;
		this.pushWwPcOL = pushWwPcOL;
		this.nonPushAtNight = nonPushAtNight;
		this.msgRemindNoDisturbType = msgRemindNoDisturbType;
		this.msgRemindNoDisturbTimeStart = msgRemindNoDisturbTimeStart;
		this.msgRemindNoDisturbTimeEnd = msgRemindNoDisturbTimeEnd;
	}

	public int getKeepOnline() {
		return keepOnline;
	}

	public void setKeepOnline(int keepOnline) {
		this.keepOnline = keepOnline;
	}

	public int getNonPushAtNight() {
		return nonPushAtNight;
	}

	public void setNonPushAtNight(int nonPushAtNight) {
		this.nonPushAtNight = nonPushAtNight;
	}

	public int getPushWwPcOL() {
		return pushWwPcOL;
	}

	public void setPushWwPcOL(int pushWwPcOL) {
		this.pushWwPcOL = pushWwPcOL;
	}

	public int getReceiveWwPcOL() {
		return receiveWwPcOL;
	}

	public void setReceiveWwPcOL(int receiveWwPcOL) {
		this.receiveWwPcOL = receiveWwPcOL;
	}

	/**
	 * @return the msgRemindNoDisturbTimeEnd
	 */
	public String getMsgRemindNoDisturbTimeEnd() {
		return msgRemindNoDisturbTimeEnd;
	}

	/**
	 * @param msgRemindNoDisturbType
	 *            the msgRemindNoDisturbType to set
	 */
	public void setMsgRemindNoDisturbType(int msgRemindNoDisturbType) {
		this.msgRemindNoDisturbType = msgRemindNoDisturbType;
	}

	/**
	 * @return the msgRemindNoDisturbTimeStart
	 */
	public String getMsgRemindNoDisturbTimeStart() {
		return msgRemindNoDisturbTimeStart;
	}

	/**
	 * @param msgRemindNoDisturbTimeEnd
	 *            the msgRemindNoDisturbTimeEnd to set
	 */
	public void setMsgRemindNoDisturbTimeEnd(String msgRemindNoDisturbTimeEnd) {
		// Both time strings are stored and returned exactly as given. Nothing checks their format
		// or that the start comes before the end.
		this.msgRemindNoDisturbTimeEnd = msgRemindNoDisturbTimeEnd;
	}

	/**
	 * @param msgRemindNoDisturbTimeStart
	 *            the msgRemindNoDisturbTimeStart to set
	 */
	public void setMsgRemindNoDisturbTimeStart(
			String msgRemindNoDisturbTimeStart) {
		this.msgRemindNoDisturbTimeStart = msgRemindNoDisturbTimeStart;
	}

	/**
	 * @return the msgRemindNoDisturbType
	 */
	public int getMsgRemindNoDisturbType() {
		return msgRemindNoDisturbType;
	}

	@Override
	public String toString() {
		// Labels the output YWCommonSettingsModel and wraps the two time strings in single quotes.
		// A null time prints as 'null'.
		return "YWCommonSettingsModel{" + "keepOnline=" + keepOnline
				+ ", receiveWwPcOL=" + receiveWwPcOL + ", pushWwPcOL="
				+ pushWwPcOL + ", nonPushAtNight=" + nonPushAtNight
				+ ", msgRemindNoDisturbType=" + msgRemindNoDisturbType
				+ ", msgRemindNoDisturbTimeStart='"
				+ msgRemindNoDisturbTimeStart + '\''
				+ ", msgRemindNoDisturbTimeEnd='" + msgRemindNoDisturbTimeEnd
				+ '\'' + '}';
	}

}
