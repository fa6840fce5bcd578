package com.alibaba.tcms.env;

import android.content.Context;

import com.alibaba.mobileim.channel.ChannelConfig;

/**
 * Tells which server environment the SDK runs against: the one set in ChannelConfig's env config,
 * ONLINE when none was set.
 */
public class EnvResolver {

	/** Context is taken for callers in any process; the environment itself comes from ChannelConfig. */
	public static YWEnvType getEnvType(Context context) {
		ChannelConfig.Environment environment = ChannelConfig.getEnvironment(ChannelConfig.getEnvConfig());
		return YWEnvType.valueOf(environment.name());
	}
}
