package com.alibaba.tcms;

import android.content.Context;

import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.tcms.env.EnvironmentManager;
import com.alibaba.tcms.client.ClientUtil;
import com.alibaba.tcms.tracking.LogManager;
import com.alibaba.tcms.util.TcmsLog;
import com.alibaba.wxlib.util.SysUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client side of the push service (TCMS): its requests to the push server through TcmsCore
 * (registration, client id, bindings, tags, clock, app info; each returns the server's code, 0 on
 * success, TcmsCore.NO_ANSWER without an answer), and the log upload.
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
		return System.currentTimeMillis() + serverTimeOffset;
	}

	/** Server clock minus device clock, as of the last e(). */
	private volatile long serverTimeOffset;

	/** Short name of getInstance used by the command handlers. */
	public static TcmsClient a() {
		return instance;
	}

	/**
	 * Registers appKey with the push server (autoNotification: the service may show the app's
	 * notifications) and keeps the client id it gives; the server's code, 0 on success.
	 */
	public int a(String appKey, boolean autoNotification) {
		JSONObject answer = call("register", appKey, "autoNotification", autoNotification);
		if (code(answer) == 0) {
			saveClientId(answer.optString("data"));
		}
		return code(answer);
	}

	/** The client id of appKey from the push server (params: more request fields, may be null); kept when given. */
	public Response2<String> a(String appKey, Map params) {
		JSONObject args = new JSONObject(params == null ? new LinkedHashMap() : params);
		JSONObject answer = call("clientId", appKey, args);
		Response2<String> response = new Response2<String>(code(answer), answer == null ? "no answer" : answer.optString("msg", null));
		if (response.isSuccess()) {
			response.setData(answer.optString("data"));
			saveClientId(response.getData());
		}
		return response;
	}

	/** appKey's registration status at the push server: 0 when registered. */
	public int a(String appKey) {
		return code(call("status", appKey, null, null));
	}

	/** Binds data (an alias of this client) to appKey's client. */
	public int a(String appKey, String data) {
		return code(call("bind", appKey, "data", data));
	}

	/** Binds the user account to appKey's client. */
	public int c(String appKey, String account) {
		return code(call("bindAccount", appKey, "account", account));
	}

	/** Unbinds the user account from appKey's client. */
	public int d(String appKey, String account) {
		return code(call("unbindAccount", appKey, "account", account));
	}

	/** Syncs the clock with the push server when it answers; the server time (getServerTime). */
	public long e() {
		JSONObject answer = call("serverTime", null, null, null);
		if (code(answer) == 0) {
			serverTimeOffset = answer.optLong("data") - System.currentTimeMillis();
		}
		return getServerTime();
	}

	/** Sets the push service's log level (TcmsLog.setLevel). */
	public static void a(int level) {
		TcmsLog.setLevel(level);
	}

	/** Ends the push before the process exits: closes the connection and shuts the tracking down. */
	public void e(Context context) {
		TcmsCore.getInstance().disconnect();
		LogManager.flush();
	}

	/** Sets the tag of appKey's client. */
	public int setTag(String appKey, String tag) {
		return code(call("setTag", appKey, "tag", tag));
	}

	/** Asks the push server for appKey's client id again (a(appKey, params)). */
	public Response2<String> updateClientId(String appKey, Map params) {
		return a(appKey, params);
	}

	/** The push server's info of the app of context's package: its appId. */
	public Response2<AppInfo> fetchAppInfo(Context context) {
		JSONObject answer = call("appInfo", null, null, null);
		Response2<AppInfo> response = new Response2<AppInfo>(code(answer), null);
		if (response.isSuccess()) {
			AppInfo appInfo = new AppInfo();
			appInfo.appId = answer.optString("data");
			response.setData(appInfo);
		}
		return response;
	}

	private static JSONObject call(String op, String appKey, String key, Object value) {
		return call(op, appKey, key == null ? new JSONObject() : put(new JSONObject(), key, value));
	}

	private static JSONObject call(String op, String appKey, JSONObject args) {
		return TcmsCore.getInstance().request(op, appKey == null ? args : put(args, "appKey", appKey));
	}

	private static JSONObject put(JSONObject json, String key, Object value) {
		try {
			return json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static int code(JSONObject answer) {
		return answer == null ? TcmsCore.NO_ANSWER : answer.optInt("code", TcmsCore.NO_ANSWER);
	}

	/** The client id the push server gave this app, read back by ClientUtil.getClientId. */
	private static void saveClientId(String clientId) {
		Context context = SysUtil.getAppContext();
		context.getSharedPreferences(ClientUtil.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(context.getPackageName(), clientId).commit();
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
