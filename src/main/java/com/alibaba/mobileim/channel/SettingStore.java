package com.alibaba.mobileim.channel;

/**
 * The channel's persistent key/value settings (tokens and their expiry times): the kit's
 * wxlib SettingStore over the channel's context.
 */
public class SettingStore {

	public static String getString(String key) {
		return com.alibaba.wxlib.setting.SettingStore.getInstance().getString(ChannelConfig.getContext(), key, null);
	}

	/** The stored value, 0 when none. */
	public static long getLong(String key) {
		return com.alibaba.wxlib.setting.SettingStore.getInstance().getLong(ChannelConfig.getContext(), key, 0L);
	}

	public static void putString(String key, String value) {
		com.alibaba.wxlib.setting.SettingStore.getInstance().putString(ChannelConfig.getContext(), key, value);
	}

	public static void putLong(String key, long value) {
		com.alibaba.wxlib.setting.SettingStore.getInstance().putLong(ChannelConfig.getContext(), key, value);
	}
}
