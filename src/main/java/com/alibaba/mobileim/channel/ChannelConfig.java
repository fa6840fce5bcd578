package com.alibaba.mobileim.channel;

import android.content.Context;

import com.alibaba.mobileim.channel.constant.Constants;

/**
 * Static configuration of the channel layer, set once by the kit's init: application context,
 * app id and key, server environment, versions, device id, client kinds and the debug switches.
 */
public class ChannelConfig {

	/** Build switch for extra diagnostics; fixed off in this build. */
	public static final boolean DEBUG = false;

	/** Run-time debug switch; when on, the channel logs verbosely and checks its arguments. */
	public static boolean debug = false;

	/** App id of the hosting app, the number the server and the id rules know it by. */
	public static int appId;

	/** Client id of the push channel (xpush), uploaded after login when push is enabled. */
	public static String xpushClientId;

	/**
	 * Server environment; getValue() is the code kept in the env config.
	 */
	public enum Environment {
		ONLINE(0), PRE(1), DAILY(2), SANDBOX(3), TEST(4);

		private final int value;

		Environment(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private static Context context;
	private static String appKey;
	private static int envConfig = Environment.ONLINE.getValue();
	private static String version;
	private static String sdkVersion;
	private static String deviceId;
	private static String token;
	private static int clientType = Constants.ChannelConstants.ANDROID;
	private static int appType;
	private static int providerType;
	private static int sdkType;
	private static int channelType;

	public static Context getContext() {
		return context;
	}

	/** Keeps the application context of the given context. */
	public static void setContext(Context value) {
		context = value == null ? null : (value.getApplicationContext() != null ? value.getApplicationContext() : value);
	}

	public static int getAppId() {
		return appId;
	}

	public static void setAppId(int value) {
		appId = value;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static void setAppKey(String value) {
		appKey = value;
	}

	/** The environment code set by init; ONLINE (0) when none was set. */
	public static int getEnvConfig() {
		return envConfig;
	}

	public static void setEnvConfig(int value) {
		envConfig = value;
	}

	/** The environment with the given code; an unknown code is ONLINE. */
	public static Environment getEnvironment(int config) {
		for (Environment environment : Environment.values()) {
			if (environment.getValue() == config) {
				return environment;
			}
		}
		return Environment.ONLINE;
	}

	/** Version of the hosting app. */
	public static String getVersion() {
		return version;
	}

	public static void setVersion(String value) {
		version = value;
	}

	/** Version of the IM kit. */
	public static String getSdkVersion() {
		return sdkVersion;
	}

	public static void setSdkVersion(String value) {
		sdkVersion = value;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static void setDeviceId(String value) {
		deviceId = value;
	}

	/** Token of the last successful login, set by the channel when the server issues it. */
	public static String getToken() {
		return token;
	}

	public static void setToken(String value) {
		token = value;
	}

	/** Client kind sent to the server; Constants.ChannelConstants.ANDROID unless set. */
	public static int getClientType() {
		return clientType;
	}

	public static void setClientType(int value) {
		clientType = value;
	}

	public static int getAppType() {
		return appType;
	}

	public static void setAppType(int value) {
		appType = value;
	}

	/** Kind of content provider the data lives in; 2 keeps a user table per provider. */
	public static int getProviderType() {
		return providerType;
	}

	public static void setProviderType(int value) {
		providerType = value;
	}

	/** Kind of SDK build; 2 keys the contact database by account id. */
	public static int getSdkType() {
		return sdkType;
	}

	public static void setSdkType(int value) {
		sdkType = value;
	}

	public static int getChannelType() {
		return channelType;
	}

	public static void setChannelType(int value) {
		channelType = value;
	}
}
