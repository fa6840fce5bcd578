package com.alibaba.tcms.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.wxlib.util.SysUtil;

/**
 * Tells which kind of network (CommuType) the device is connected over, from the platform's
 * connectivity service.
 */
public class NetworkManager {

	private static final NetworkManager instance = new NetworkManager();

	public static NetworkManager getInstance() {
		return instance;
	}

	/** NONE without an app context or a connected network, WIFI on Wi-Fi, MOBILE otherwise. */
	public CommuType getCommuType() {
		Context context = SysUtil.getAppContext();
		if (context == null) {
			return CommuType.NONE;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return CommuType.NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? CommuType.WIFI : CommuType.MOBILE;
	}
}
