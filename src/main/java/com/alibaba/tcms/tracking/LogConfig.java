package com.alibaba.tcms.tracking;

/**
 * Shared values that every tracking line and upload carries: app, device, user and network facts.
 * TrackingManager fills it and LogRecord reads it.
 */
public class LogConfig {

	public String appId;

	public String appKey;

	public String appVersion;

	public String sdkVersion;

	public String packageName;

	public String versionName;

	public String channel;

	public String clientId;

	public String deviceId;

	public String userId;

	public String userNick;

	public String osVersion;

	public String networkType;

	/**
	 * Numeric connection type, as given by CommuType.getType().
	 */
	public int commuType;
}
