/*
 * Supplies network availability, network type, device id and SDK version to its users.
 */
package com.alibaba.mobileim.channel.monitor;

public interface NetworkInfoProvider{
	boolean isNetworkAvailable();
	String getNetworkType();
	String getDeviceId();
	int getSdkVersion();
}
