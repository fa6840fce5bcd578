package com.alibaba.tcms;

import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.tcms.env.EnvironmentManager;
import com.alibaba.wxlib.util.SysUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client side of the push service (TCMS): so far the log upload and the clock the tracking lines
 * carry; the push core (registration, commands) comes with it later.
 */
public class TcmsClient {

	private static final TcmsClient instance = new TcmsClient();

	public static TcmsClient getInstance() {
		return instance;
	}

	/**
	 * The server's clock in milliseconds; until the push core syncs with the server this is the
	 * device clock.
	 */
	public long getServerTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Posts the log text of client clientId (form fields clientId, log) to the log endpoint of the
	 * current environment; true when the endpoint answered HTTP 200.
	 */
	public boolean uploadLog(String clientId, String logText) {
		String url = EnvironmentManager.getInstance().getEnvironment(SysUtil.getAppContext()).getUrl();
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put("clientId", clientId);
		form.put("log", logText);
		// ChannelClient reports a failure to the in-memory log and logcat only, not as an error event
		// that would be uploaded again.
		return ChannelClient.getInstance().sendRequest(null, url, form) != null;
	}
}
