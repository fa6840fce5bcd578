/*
 * Answers network queries for the check tasks from ConnectivityManager's active network, and also
 * reports the device id from ChannelConfig and the SDK level. Each call queries the system again;
 * the only state kept is the Context.
 */
package com.alibaba.mobileim.channel.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.mobileim.channel.ChannelConfig;

public class NetworkStateProvider implements NetworkInfoProvider {
	private Context context;

	public NetworkStateProvider(Context ctx) {
		this.context = ctx;
	}

	@Override
	public boolean isNetworkAvailable() {
		// True only when an active network exists and is both available and CONNECTED; a network
		// that is still connecting counts as unavailable.
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null) {
			return false;
		}
		NetworkInfo.State state = info.getState();
		if (info.isAvailable() && state == NetworkInfo.State.CONNECTED) {
			return true;
		}

		return false;
	}


	@Override
	public String getNetworkType() {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null) {
			// Returns an empty string rather than null when there is no active network.
			return "";
		}
		return info.getTypeName();
	}

	@Override
	public String getDeviceId() {
		String deviceId = ChannelConfig.getDeviceId();
		if (deviceId == null || deviceId.trim().equals("")) {
			deviceId = ChannelConfig.getDeviceId();
		}
		return deviceId;
	}

	@Override
	public int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		// Needs a non-null context; the result is null when no network is active.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}


}
