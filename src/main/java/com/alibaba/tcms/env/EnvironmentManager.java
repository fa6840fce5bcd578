package com.alibaba.tcms.env;

import android.content.Context;

import com.alibaba.wxlib.setting.SettingStore;

import java.util.EnumMap;
import java.util.Map;

/**
 * The push service's (TCMS) server environments: the one EnvResolver names for this run, with the
 * address its logs are uploaded to.
 */
public class EnvironmentManager {

	/** System property holding the TCMS log endpoint's URL. */
	public static final String LOG_URL_PROPERTY = "dramedor.tcms.log.url";

	/** The code names no address for the log endpoint; this is the placeholder used when unset. */
	public static final String DEFAULT_LOG_URL = "http://tcms-log.example/upload";

	private static final EnvironmentManager instance = new EnvironmentManager();

	private final Map<YWEnvType, Environment> environments = new EnumMap<YWEnvType, Environment>(YWEnvType.class);

	public static EnvironmentManager getInstance() {
		return instance;
	}

	/** The environment the SDK currently runs against. */
	public synchronized Environment getEnvironment(Context context) {
		YWEnvType type = EnvResolver.getEnvType(context);
		Environment environment = environments.get(type);
		if (environment == null) {
			environment = new Environment(type);
			environments.put(type, environment);
		}
		return environment;
	}

	/** The same as getEnvironment. */
	public Environment getCurrentEnv(Context context) {
		return getEnvironment(context);
	}

	/** One server environment of the push service. */
	public static class Environment {

		/**
		 * Keeps the push server addresses last used (as the push core gives them) where
		 * NativeStore.getString("key_lastips") reads them back.
		 */
		public void setLastIps(Context context, String ips) {
			SettingStore.getInstance().putString(context, "key_lastips", ips);
		}

		private final YWEnvType type;

		Environment(YWEnvType type) {
			this.type = type;
		}

		/** The log endpoint, read from the setting at each call so a run can point it elsewhere. */
		public String getUrl() {
			return System.getProperty(LOG_URL_PROPERTY, DEFAULT_LOG_URL);
		}

		@Override
		public String toString() {
			return type.name() + " " + getUrl();
		}
	}
}
