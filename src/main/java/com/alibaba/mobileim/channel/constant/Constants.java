package com.alibaba.mobileim.channel.constant;

/**
 * Channel-wide constant codes: client types, the app id that reports user accounts to UT, and app types.
 */
public class Constants {

	/**
	 * Client type codes and channel-level app ids.
	 */
	public static class ChannelConstants {
		/** Client type of an Android client. */
		public static final int ANDROID = 1;
		/** The only app id for which the user account is reported to UT analytics. */
		public static final int utAppId = 3;
	}

	/**
	 * App type codes.
	 */
	public static class AppType {
		/** Restricted app type: never asks for the cloud message password. */
		public static final int RESTRICTED = 3;
	}
}
