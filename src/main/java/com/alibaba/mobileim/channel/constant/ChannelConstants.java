package com.alibaba.mobileim.channel.constant;

/**
 * Channel constants keyed by app id.
 */
public class ChannelConstants {

	/**
	 * Special app ids.
	 */
	public static class AppIds {
		/** The super app id: accepts any non-empty account id and maps ids to taobao ids. */
		public static final int SUPER_APPID = 164;
	}
}
