package com.alibaba.tcms;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.alibaba.tcms.command.TcmsCommandHandler;
import com.alibaba.tcms.network.CommuType;
import com.alibaba.tcms.network.NetworkManager;
import com.alibaba.tcms.service.ServiceManager;
import com.alibaba.tcms.tracking.LogTracker;
import com.alibaba.wxlib.log.AndroidLogger;
import com.alibaba.wxlib.util.SysUtil;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The push core (TCMS): one connection to the push server, one JSON text line per message.
 * The client's requests go out as {"id","op","deviceId","packageName",...} and come back as
 * {"id","code","data"}; the server's commands come as {"seq","command","params"}, are run by the
 * command handler registered under that name, and their replies go back as
 * {"seq","resultCode","data"}. The server's address is the setting dramedor.tcms.push.address
 * ("host:port").
 */
public class TcmsCore {

	private static final String TAG = "TcmsCore";

	/** System property holding the push server's address, host:port. */
	public static final String ADDRESS_PROPERTY = "dramedor.tcms.push.address";

	/** The code names no push server; this is the placeholder used when the setting is unset. */
	public static final String DEFAULT_ADDRESS = "tcms.push.example:443";

	/** Result code of a request that got no answer: no connection, or none within the wait. */
	public static final int NO_ANSWER = -1;

	private static final int TIMEOUT_MS = 10000;

	/** The network the core's connection was made over. */
	public static volatile CommuType COMMU_TYPE = CommuType.NONE;

	private static final TcmsCore instance = new TcmsCore();

	private final Map<String, TcmsCommandHandler> handlers = new ConcurrentHashMap<String, TcmsCommandHandler>();
	private final Map<Integer, JSONObject> answers = new HashMap<Integer, JSONObject>();
	private int nextId;
	private Socket socket;
	private Writer writer;

	public static TcmsCore getInstance() {
		return instance;
	}

	/** Runs the server's command of this name with handler (after handler.init(context)). */
	public void registerHandler(Context context, String command, TcmsCommandHandler handler) {
		handler.init(context);
		handlers.put(command, handler);
	}

	public synchronized boolean isConnected() {
		return socket != null;
	}

	/** Connects to the push server unless connected; false when the connection fails. */
	public boolean connect() {
		synchronized (this) {
			if (socket != null) {
				return true;
			}
		}
		String address = System.getProperty(ADDRESS_PROPERTY, DEFAULT_ADDRESS);
		int colon = address.lastIndexOf(':');
		final Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), TIMEOUT_MS);
			synchronized (this) {
				socket = s;
				writer = new OutputStreamWriter(s.getOutputStream(), "UTF-8");
			}
		} catch (IOException e) {
			AndroidLogger.warn(TAG, "connect to " + address + " failed", e);
			return false;
		}
		COMMU_TYPE = NetworkManager.getInstance().getCommuType();
		new Thread(new Runnable() {
			@Override
			public void run() {
				read(s);
			}
		}, "tcms_core").start();
		AndroidLogger.info(TAG, "connected to " + address);
		return true;
	}

	public void disconnect() {
		Socket s;
		synchronized (this) {
			s = socket;
			socket = null;
			writer = null;
			notifyAll();
		}
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Sends the request op with args and waits for its answer ({"code","data"}); null when not
	 * connected or no answer came in time.
	 */
	public JSONObject request(String op, JSONObject args) {
		int id;
		try {
			JSONObject message = args == null ? new JSONObject() : args;
			synchronized (this) {
				if (socket == null) {
					return null;
				}
				id = ++nextId;
				message.put("id", id);
				message.put("op", op);
				message.put("deviceId", SysUtil.getChannelId());
				message.put("packageName", SysUtil.getAppContext().getPackageName());
				if (!write(message)) {
					return null;
				}
				long end = System.currentTimeMillis() + TIMEOUT_MS;
				while (!answers.containsKey(id) && socket != null && System.currentTimeMillis() < end) {
					wait(Math.max(1, end - System.currentTimeMillis()));
				}
				return answers.remove(id);
			}
		} catch (Exception e) {
			AndroidLogger.warn(TAG, "request " + op + " failed", e);
			return null;
		}
	}

	/** Writes the tracking record as DefaultTracker does, in this process's log files. */
	public void trackAsync(int logType, String logger, String detail, String module, String action, String args,
						   Properties properties, boolean useStandardParams, String url) {
		synchronized (this) {
			if (!trackerReady) {
				LogTracker.getInstance().init(SysUtil.getAppContext());
				trackerReady = true;
			}
		}
		LogTracker.getInstance().writeLog(logType, logger, detail, module, action, args, properties, null,
				useStandardParams, url);
	}

	private boolean trackerReady;

	private synchronized boolean write(JSONObject message) {
		if (writer == null) {
			return false;
		}
		try {
			writer.write(message.toString() + "\n");
			writer.flush();
			return true;
		} catch (IOException e) {
			AndroidLogger.warn(TAG, "write failed", e);
			return false;
		}
	}

	private void read(Socket s) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				JSONObject message = new JSONObject(line);
				if (message.has("command")) {
					runCommand(message.getInt("seq"), message.getString("command"), message.optString("params", ""));
				} else {
					synchronized (this) {
						answers.put(message.getInt("id"), message);
						notifyAll();
					}
				}
			}
		} catch (Exception e) {
			AndroidLogger.warn(TAG, "connection ended", e);
		}
		synchronized (this) {
			if (socket == s) {
				disconnect();
			}
		}
	}

	/** Runs the command's handler: asynchronous ones on their own thread, others on the service's worker. */
	@SuppressWarnings("unchecked")
	private void runCommand(final int seq, final String command, final String params) {
		final TcmsCommandHandler handler = handlers.get(command);
		if (handler == null) {
			AndroidLogger.warn(TAG, "no handler for command " + command);
			return;
		}
		final ResultReceiver receiver = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				try {
					JSONObject reply = new JSONObject();
					reply.put("seq", seq);
					reply.put("resultCode", resultCode);
					reply.put("data", resultData == null ? null : resultData.getString("data"));
					write(reply);
				} catch (Exception e) {
					AndroidLogger.error(TAG, e);
				}
			}
		};
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					handler.handle(handler.parse(params), receiver);
				} catch (RuntimeException e) {
					AndroidLogger.errorWithStack(TAG, "command " + command + " failed", e);
				}
			}
		};
		Handler worker = ServiceManager.getInstance().getHandler();
		if (handler.isAsync() || worker == null) {
			new Thread(run, "tcms_command").start();
		} else {
			worker.post(run);
		}
	}
}
