package com.alibaba.tcms;

import android.util.Log;

import com.alibaba.tcms.env.EnvironmentManager;
import com.alibaba.wxlib.util.SysUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client side of the push service (TCMS): so far the log upload and the clock the tracking lines
 * carry; the push core (registration, commands) comes with it later.
 */
public class TcmsClient {

	private static final String TAG = "TcmsClient";
	private static final int TIMEOUT_MS = 15000;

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
		HttpURLConnection conn = null;
		try {
			byte[] body = ("clientId=" + URLEncoder.encode(clientId, "UTF-8")
					+ "&log=" + URLEncoder.encode(logText == null ? "" : logText, "UTF-8")).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				in.close();
			}
			return code == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			// Logged to logcat only: logging through the kit's loggers would report the failure as a
			// new event and retry it.
			Log.w(TAG, "uploadLog to " + url + " failed: " + e);
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
