package com.alibaba.tcms;

/**
 * What the push server knows of an app: the id it gave the app (TcmsClient.fetchAppInfo).
 */
public class AppInfo {

	public String appId;
}
