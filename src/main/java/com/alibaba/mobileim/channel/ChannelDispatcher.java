package com.alibaba.mobileim.channel;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.WXType.WXAppTokenType;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.constant.WXType.WXOnlineState;
import com.alibaba.mobileim.channel.itf.Packable;
import com.alibaba.mobileim.channel.itf.mimsc.AccountInfoPacket;
import com.alibaba.mobileim.channel.itf.mimsc.CredentialPacket;
import com.alibaba.mobileim.channel.itf.mimsc.EmptyPacket;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;
import com.alibaba.mobileim.channel.itf.mimsc.NameValuePacket;
import com.alibaba.mobileim.channel.itf.mimsc.UserInfoPacket;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The socket side of the channel: logs accounts in and out over a TCP connection to the IM
 * server and sends their requests. Results go to the account's ConnectionManager, request
 * replies to the CallbackListener of the request.
 *
 * <p>Framing: every frame is, big-endian,
 * <pre>
 * length    int: bytes after this field (12 + body)
 * command   int: one of the CMD_ constants
 * sequence  int: the client numbers its requests from 1; a reply carries the number of its
 *           request; 0 marks a frame the server sends on its own
 * code      int: 0 in requests; in replies 0 for success, otherwise the error code
 * body      the packet, a channel.itf.mimsc packet packed through PackBuffer
 * </pre>
 * Commands and bodies:
 * <pre>
 * CMD_LOGIN    request CredentialPacket (account, password or token, session = the login uuid,
 *              mode = WXPwdType value, level = app type); reply code 0 with AccountInfoPacket
 *              (account = the long user id, token = the access token, subFlag = connect flags,
 *              timestamp = server time in ms), or code 1 (no such account) or 2 (wrong
 *              password) with an empty body
 * CMD_LOGOUT   request and reply EmptyPacket; the server then closes the connection
 * CMD_TOKEN    request NameValuePacket (code = WXAppTokenType value, name = the extra argument);
 *              reply ImRspGetToken (token = JSON text, keys by type)
 * CMD_KICKOFF  server frame, NameValuePacket (code = reason, name = text): another login of the
 *              account replaced this connection, which the server then closes
 * CMD_QUERY_SETTINGS  request plain JSON (UTF-8) {"type": "all"|"common"|"peer"|"tribe"|"extra",
 *              "ids": [...] (optional: nicks for peer, tribe ids for tribe, keys for extra)};
 *              reply UserInfoPacket (account = the user id, signature = JSON
 *              {"code":0,"message":"", and by type "common":{receiveWwPcOL, keepOnline,
 *              pushWwPcOL, nonPushAtNight: ints, msgRemindNoDisturb: JSON text {type,start,end}},
 *              "peer":[{nick,flag}], "tribe":[{tid,flag,atFlag}], "extra":{key:value};
 *              "all" puts the common node under "set" and adds the other three})
 * CMD_SET_SETTINGS  request plain JSON (UTF-8), by "type": "common" with "values" {name: value},
 *              "peer" with "nick","flag", "tribe" with "tid","flag","atFlag", "extra" with
 *              "values" {key: text}; reply UserInfoPacket, signature {"code":0,"message":""}
 * </pre>
 * A frame code other than 0 on these two (e.g. an unknown type) goes to the listener's onError.
 * Login tries the address given first (the last address that worked, host:port), then the
 * system hosts, each until one connects and answers.
 */
public class ChannelDispatcher {

	private static final String TAG = "ChannelDispatcher";

	public static final int CMD_LOGIN = 1;
	public static final int CMD_LOGOUT = 2;
	public static final int CMD_TOKEN = 3;
	public static final int CMD_KICKOFF = 4;
	public static final int CMD_QUERY_SETTINGS = 5;
	public static final int CMD_SET_SETTINGS = 6;

	/** Login error: no address connected and answered, or the connection broke. */
	public static final int ERROR_NETWORK = -1;
	/** Error of a request whose reply did not come in time. */
	public static final int ERROR_TIMEOUT = -2;
	/** Error of a reply whose body does not read as the expected packet. */
	public static final int ERROR_PACKET = -3;

	/** The hosts tried after the given address. */
	static final String[] SYSTEM_HOSTS = { "ims.im.chat.example:443", "ims.im.chat.example:80" };

	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final int LOGIN_REPLY_TIMEOUT_MS = 20000;
	private static final int LOGOUT_TIMEOUT_MS = 5000;
	/** Reply timeout of a settings command whose caller passes no positive timeout. */
	private static final int SETTINGS_TIMEOUT_MS = 10000;

	private static final ChannelDispatcher INSTANCE = new ChannelDispatcher();

	/** The live connection of each logged-in account. */
	private final Map<Account, Connection> connections = new ConcurrentHashMap<Account, Connection>();
	/** The login in progress of each account; logout or a newer login replaces it. */
	private final Map<Account, Object> attempts = new ConcurrentHashMap<Account, Object>();

	public static ChannelDispatcher getInstance() {
		return INSTANCE;
	}

	/**
	 * Logs account in on the channel thread, reporting to manager: onReady now, then onText(address),
	 * onPair and onComplete on success, or onCount(code) on failure: 1 no such account, 2 wrong
	 * password, another server code, or ERROR_NETWORK when no address connected. An earlier
	 * connection of the account is closed first.
	 */
	public void login(final Account account, final ConnectionManager manager, final String lastAddress) {
		final Object attempt = new Object();
		attempts.put(account, attempt);
		final Connection old = connections.remove(account);
		account.setLoginState(WXLoginState.logining);
		manager.onLoggingIn();
		ChannelExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (old != null) {
					old.close();
				}
				connect(account, manager, lastAddress, attempt);
			}
		});
	}

	private void connect(Account account, ConnectionManager manager, String lastAddress, Object attempt) {
		List<String> addresses = new ArrayList<String>();
		if (!TextUtils.isEmpty(lastAddress)) {
			addresses.add(lastAddress);
		}
		for (String host : SYSTEM_HOSTS) {
			if (!addresses.contains(host)) {
				addresses.add(host);
			}
		}
		LoginParam param = account.getLoginParam();
		CredentialPacket credential = new CredentialPacket();
		credential.setAccount(account.getAccountName());
		credential.setPassword(param != null ? param.getPassword() : null);
		credential.setSession(param != null ? param.getUuid() : null);
		if (param != null) {
			credential.setMode((byte) param.getPwdType().getValue());
			credential.setLevel((byte) param.getAppType());
		}
		byte[] request = credential.packData();

		for (String address : addresses) {
			if (attempts.get(account) != attempt) {
				return;
			}
			int colon = address.lastIndexOf(':');
			int port;
			try {
				port = colon > 0 ? Integer.parseInt(address.substring(colon + 1)) : -1;
			} catch (NumberFormatException e) {
				port = -1;
			}
			if (port < 0 || port > 65535) {
				DiagnosticLog.warn(TAG, "bad address " + address);
				continue;
			}
			Socket socket = new Socket();
			OutputStream out;
			DataInputStream in;
			Frame reply;
			try {
				socket.connect(new InetSocketAddress(address.substring(0, colon), port), CONNECT_TIMEOUT_MS);
				socket.setSoTimeout(LOGIN_REPLY_TIMEOUT_MS);
				out = new BufferedOutputStream(socket.getOutputStream());
				in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
				new Frame(CMD_LOGIN, 1, 0, request).write(out);
				do {
					reply = Frame.read(in);
				} while (reply.command != CMD_LOGIN || reply.sequence != 1);
				socket.setSoTimeout(0);
			} catch (IOException e) {
				DiagnosticLog.warn(TAG, "login via " + address + " failed: " + e);
				closeQuietly(socket);
				continue;
			}
			if (reply.code != 0) {
				closeQuietly(socket);
				if (attempts.remove(account, attempt)) {
					account.setLoginState(WXLoginState.fail);
					manager.onLoginFail(reply.code);
				}
				return;
			}
			AccountInfoPacket info = new AccountInfoPacket();
			if (info.unpackData(reply.body) != 0) {
				DiagnosticLog.warn(TAG, "login reply via " + address + " does not read");
				closeQuietly(socket);
				continue;
			}
			Connection connection = new Connection(account, manager, socket, in, out);
			String userId = TextUtils.isEmpty(info.getAccount()) ? account.getAccountName() : info.getAccount();
			// Under the lock logout takes, so a logout either drops this attempt or finds its connection.
			synchronized (this) {
				if (!attempts.remove(account, attempt)) {
					closeQuietly(socket);
					return;
				}
				account.setAccessToken(info.getToken());
				account.setServerTime(info.getTimestamp(), System.currentTimeMillis());
				account.setConnected(true);
				account.setOnlineState(WXOnlineState.online);
				account.setLoginState(WXLoginState.success);
				InetIO.getInstance().setConnectFlags(info.getSubFlag() & 0xFF);
				ChannelConfig.setToken(info.getToken());
				connections.put(account, connection);
			}
			connection.start();
			// The login reply carries no nick; the user id stands for it.
			manager.onLoginSuccess(address, userId, userId);
			return;
		}
		if (attempts.remove(account, attempt)) {
			account.setLoginState(WXLoginState.fail);
			manager.onLoginFail(ERROR_NETWORK);
		}
	}

	/**
	 * Logs account out: a login in progress is dropped; a live connection sends the logout, is
	 * closed when the reply comes (or after LOGOUT_TIMEOUT_MS), and onCancel is reported.
	 */
	public void logout(final Account account) {
		final Connection connection;
		synchronized (this) {
			attempts.remove(account);
			connection = connections.remove(account);
			account.setLoginState(WXLoginState.idle);
			account.setConnected(false);
			account.setOnlineState(WXOnlineState.offline);
		}
		if (connection == null) {
			return;
		}
		InetIO.getInstance().setConnectFlags(0);
		connection.request(CMD_LOGOUT, new EmptyPacket().packData(), LOGOUT_TIMEOUT_MS, new ReplyHandler() {
			@Override
			public void onReply(Frame reply) {
				done();
			}

			@Override
			public void onFailure(int code) {
				done();
			}

			private void done() {
				connection.close();
				connection.manager.onLoggedOut();
			}
		});
	}

	/**
	 * Asks the server for a token of type for account. listener.onSuccess gets the ImRspGetToken,
	 * onError the server's code, ERROR_NETWORK when the account is not connected, or ERROR_TIMEOUT
	 * after timeoutSeconds. extra is passed to the server as is and may be null.
	 */
	public void requestToken(Account account, CallbackListener listener, WXAppTokenType type,
			int timeoutSeconds, String extra) {
		NameValuePacket request = new NameValuePacket();
		request.setCode(type.getValue());
		request.setName(extra);
		sendRequest(account, CMD_TOKEN, request.packData(), timeoutSeconds * 1000L, new ImRspGetToken(), listener);
	}

	/** The app (cloud) token: the same request as requestToken, the type tells the kind. */
	public void requestAppToken(Account account, CallbackListener listener, WXAppTokenType type,
			int timeoutSeconds, String extra) {
		requestToken(account, listener, type, timeoutSeconds, extra);
	}

	/**
	 * Queries the settings of type ("all", "common", "peer", "tribe" or "extra") for account;
	 * ids narrow the answer (peer nicks, tribe ids, extra keys) and may be null. handler.onSuccess
	 * gets the reply UserInfoPacket whose signature carries the JSON (see the class comment);
	 * onError gets the server's code, ERROR_NETWORK, ERROR_TIMEOUT or ERROR_PACKET. handler may be
	 * null. timeoutMs is the reply timeout (the callers pass their timeoutMS here).
	 */
	public void querySettings(Account account, CallbackListener handler, String type, List<Object> ids,
			int timeoutMs) {
		JSONObject request = new JSONObject();
		try {
			request.put("type", type);
			if (ids != null) {
				JSONArray array = new JSONArray();
				for (Object id : ids) {
					array.put(id);
				}
				request.put("ids", array);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		sendSettings(account, CMD_QUERY_SETTINGS, request, timeoutMs, handler);
	}

	/** Sets the receive flag of the peer nick (the prefixed user id). */
	public void setPeerSettings(Account account, String nick, int flag, int timeoutMs, CallbackListener listener) {
		JSONObject request = new JSONObject();
		try {
			request.put("type", "peer");
			request.put("nick", nick);
			request.put("flag", flag);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		sendSettings(account, CMD_SET_SETTINGS, request, timeoutMs, listener);
	}

	/** Sets the message flag and the @ flag of the tribe (recInfoKey and recType of the callers). */
	public void setTribeSettings(Account account, long tribeId, int flag, int atFlag, int timeoutMs,
			CallbackListener listener) {
		JSONObject request = new JSONObject();
		try {
			request.put("type", "tribe");
			request.put("tid", tribeId);
			request.put("flag", flag);
			request.put("atFlag", atFlag);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		sendSettings(account, CMD_SET_SETTINGS, request, timeoutMs, listener);
	}

	/** Sets the app's own key/value settings (the "extra" namespace). */
	public void setCustomSettings(Account account, HashMap<String, String> values, int timeoutMs,
			CallbackListener listener) {
		JSONObject request = new JSONObject();
		try {
			request.put("type", "extra");
			request.put("values", new JSONObject(values));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		sendSettings(account, CMD_SET_SETTINGS, request, timeoutMs, listener);
	}

	/** Common setting: no push at night (0/1). */
	public void setNonPushAtNight(Account account, int nonPushAtNight, int timeoutMs, CallbackListener listener) {
		setCommon(account, "nonPushAtNight", nonPushAtNight, timeoutMs, listener);
	}

	/** Common setting: no reminders of type between start and end (hhmm); sent as JSON text. */
	public void setMsgRemindNoDisturb(Account account, int type, String start, String end, int timeoutMs,
			CallbackListener listener) {
		JSONObject value = new JSONObject();
		try {
			value.put("type", type);
			value.put("start", start);
			value.put("end", end);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		setCommon(account, "msgRemindNoDisturb", value.toString(), timeoutMs, listener);
	}

	/** Common setting: the online mode. */
	public void setKeepOnline(Account account, int keepOnline, int timeoutMs, CallbackListener listener) {
		setCommon(account, "keepOnline", keepOnline, timeoutMs, listener);
	}

	/** Common setting: receive messages here while the PC client is online (0/1). */
	public void setReceiveWwPcOL(Account account, int receiveWwPcOL, int timeoutMs, CallbackListener listener) {
		setCommon(account, "receiveWwPcOL", receiveWwPcOL, timeoutMs, listener);
	}

	/** Common setting: push here while the PC client is online (0/1). */
	public void setPushWwPcOL(Account account, int pushWwPcOL, int timeoutMs, CallbackListener listener) {
		setCommon(account, "pushWwPcOL", pushWwPcOL, timeoutMs, listener);
	}

	private void setCommon(Account account, String name, Object value, int timeoutMs, CallbackListener listener) {
		JSONObject request = new JSONObject();
		try {
			request.put("type", "common");
			request.put("values", new JSONObject().put(name, value));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		sendSettings(account, CMD_SET_SETTINGS, request, timeoutMs, listener);
	}

	/** Sends a settings request and hands the reply UserInfoPacket to listener (may be null). */
	private void sendSettings(Account account, int command, JSONObject request, int timeoutMs,
			CallbackListener listener) {
		byte[] body = request.toString().getBytes(Charset.forName("UTF-8"));
		sendRequest(account, command, body, timeoutMs > 0 ? timeoutMs : SETTINGS_TIMEOUT_MS, new UserInfoPacket(),
				listener);
	}

	/**
	 * Sends a request frame of account's connection; listener (may be null) gets onSuccess(reply)
	 * with the reply body unpacked into reply, onError with the server's code, ERROR_PACKET for a
	 * body that doesn't unpack, ERROR_NETWORK when the account is not connected, or the failure code
	 * (ERROR_TIMEOUT after timeoutMs).
	 */
	private void sendRequest(Account account, int command, byte[] body, long timeoutMs, final Packable reply,
			final CallbackListener listener) {
		Connection connection = connections.get(account);
		if (connection == null) {
			if (listener != null) {
				listener.onError(ERROR_NETWORK, "not logged in");
			}
			return;
		}
		connection.request(command, body, timeoutMs, new ReplyHandler() {
			@Override
			public void onReply(Frame frame) {
				if (listener == null) {
					return;
				}
				if (frame.code != 0) {
					listener.onError(frame.code, "");
					return;
				}
				if (reply.unpackData(frame.body) != 0) {
					listener.onError(ERROR_PACKET, "");
					return;
				}
				listener.onSuccess(reply);
			}

			@Override
			public void onFailure(int code) {
				if (listener != null) {
					listener.onError(code, "");
				}
			}
		});
	}

	private static void closeQuietly(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** What a request does with its reply. */
	private interface ReplyHandler {
		void onReply(Frame reply);

		/** No reply: ERROR_TIMEOUT, or ERROR_NETWORK when the connection closed or failed. */
		void onFailure(int code);
	}

	/** One frame of the channel protocol (see the class comment). */
	public static final class Frame {

		private static final int HEADER_LENGTH = 12;
		private static final int MAX_LENGTH = 16 * 1024 * 1024;

		public final int command;
		public final int sequence;
		public final int code;
		public final byte[] body;

		public Frame(int command, int sequence, int code, byte[] body) {
			this.command = command;
			this.sequence = sequence;
			this.code = code;
			this.body = body == null ? new byte[0] : body;
		}

		/** Reads the next frame; EOFException when the stream ends before it. */
		public static Frame read(DataInputStream in) throws IOException {
			int length = in.readInt();
			if (length < HEADER_LENGTH || length > MAX_LENGTH) {
				throw new IOException("bad frame length " + length);
			}
			int command = in.readInt();
			int sequence = in.readInt();
			int code = in.readInt();
			byte[] body = new byte[length - HEADER_LENGTH];
			in.readFully(body);
			return new Frame(command, sequence, code, body);
		}

		/** Writes the frame and flushes out. */
		public void write(OutputStream out) throws IOException {
			DataOutputStream data = new DataOutputStream(out);
			data.writeInt(HEADER_LENGTH + body.length);
			data.writeInt(command);
			data.writeInt(sequence);
			data.writeInt(code);
			data.write(body);
			data.flush();
		}
	}

	/** The open connection of one logged-in account: sends requests, reads replies and pushes. */
	private final class Connection implements Runnable {

		final Account account;
		final ConnectionManager manager;
		private final Socket socket;
		private final OutputStream out;
		private final DataInputStream in;
		private final AtomicInteger sequence = new AtomicInteger(1);
		private final Map<Integer, ReplyHandler> waiting = new ConcurrentHashMap<Integer, ReplyHandler>();
		private final AtomicBoolean closed = new AtomicBoolean();

		/** in and out are the socket's streams the login went through. */
		Connection(Account account, ConnectionManager manager, Socket socket, DataInputStream in, OutputStream out) {
			this.account = account;
			this.manager = manager;
			this.socket = socket;
			this.out = out;
			this.in = in;
		}

		void start() {
			Thread reader = new Thread(this, "im-reader-" + account.getAccountName());
			reader.setDaemon(true);
			reader.start();
		}

		void request(int command, byte[] body, long timeoutMs, ReplyHandler handler) {
			final int seq = sequence.incrementAndGet();
			waiting.put(seq, handler);
			final ScheduledFuture<?> timer = ChannelExecutor.getInstance().schedule(new Runnable() {
				@Override
				public void run() {
					ReplyHandler late = waiting.remove(seq);
					if (late != null) {
						late.onFailure(ERROR_TIMEOUT);
					}
				}
			}, timeoutMs);
			try {
				synchronized (out) {
					new Frame(command, seq, 0, body).write(out);
				}
			} catch (IOException e) {
				timer.cancel(false);
				ReplyHandler failed = waiting.remove(seq);
				if (failed != null) {
					failed.onFailure(ERROR_NETWORK);
				}
			}
		}

		@Override
		public void run() {
			try {
				while (true) {
					Frame frame = Frame.read(in);
					if (frame.sequence == 0) {
						manager.onPush(frame);
					} else {
						ReplyHandler handler = waiting.remove(frame.sequence);
						if (handler != null) {
							handler.onReply(frame);
						}
					}
				}
			} catch (IOException e) {
				if (!closed.get()) {
					DiagnosticLog.warn(TAG, "connection of " + account.getAccountName() + " ended: " + e);
				}
			}
			close();
			if (connections.remove(account, this)) {
				account.setConnected(false);
				account.setOnlineState(WXOnlineState.offline);
				account.setLoginState(WXLoginState.idle);
			}
			for (Integer seq : new ArrayList<Integer>(waiting.keySet())) {
				ReplyHandler handler = waiting.remove(seq);
				if (handler != null) {
					handler.onFailure(ERROR_NETWORK);
				}
			}
		}

		void close() {
			if (closed.compareAndSet(false, true)) {
				closeQuietly(socket);
			}
		}
	}
}
