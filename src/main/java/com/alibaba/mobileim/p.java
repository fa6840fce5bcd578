package com.alibaba.mobileim;

import android.app.Application;
import android.content.pm.PackageManager;

import com.alibaba.mobileim.channel.ChannelConfig;

/**
 * Entry of the IM kit: initialises it for the hosting application.
 */
public class p {

	/**
	 * Initialises the kit: the application context (of the channel and AppContext), the app key,
	 * and the app's version. The caller has set SysUtil's context already.
	 */
	public static void a(Application application, String appKey) {
		ChannelConfig.setContext(application);
		ChannelConfig.setAppKey(appKey);
		try {
			ChannelConfig.setVersion(application.getPackageManager()
					.getPackageInfo(application.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			ChannelConfig.setVersion(null);
		}
	}
}
