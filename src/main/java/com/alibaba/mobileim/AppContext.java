package com.alibaba.mobileim;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.lib.model.network.NetworkStateHolder;

/**
 * The kit's view of the hosting app: its application context (kept by ChannelConfig), resource ids
 * looked up by type and name, and the network state.
 */
public class AppContext {

	private static final AppContext instance = new AppContext();

	private final NetworkStateHolder networkState = new NetworkStateHolder();

	public static AppContext getInstance() {
		return instance;
	}

	/** The application context set by the kit's init. */
	public static Context getContext() {
		return ChannelConfig.getContext();
	}

	/** The hosting application's context. */
	public static Context getApplication() {
		return getContext();
	}

	/** The app key the kit was initialised with. */
	public String getAppKey() {
		return ChannelConfig.getAppKey();
	}

	/** The id of the app's resource of the given type ("id", "drawable" ...) and name; 0 when none. */
	public static int getResourceId(String type, String name) {
		Context context = getContext();
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getResId(String type, String name) {
		return getResourceId(type, name);
	}

	public static int getIdByName(String type, String name) {
		return getResourceId(type, name);
	}

	public static int getIdentifier(String type, String name) {
		return getResourceId(type, name);
	}

	/** The network state, brought up to date with the active network first. */
	public NetworkStateHolder getNetworkState() {
		WXType.WXCommuType type = WXType.WXCommuType.commu_null;
		ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			type = info.getType() == ConnectivityManager.TYPE_WIFI ? WXType.WXCommuType.commu_wifi
					: WXType.WXCommuType.commu_mobile;
		}
		if (!networkState.isCommuType(type)) {
			networkState.setCommuType(type);
		}
		return networkState;
	}
}
