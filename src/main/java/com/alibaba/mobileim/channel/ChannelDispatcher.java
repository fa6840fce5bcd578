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
import com.alibaba.mobileim.channel.itf.mimsc.KeyedListPacket;
import com.alibaba.mobileim.channel.itf.mimsc.TimestampedPacket;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.message.AudioMessage;
import com.alibaba.mobileim.channel.message.BaseImageMessage;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.conversation.YWConversationType;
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
import java.util.Collections;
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
 * CMD_MESSAGE  request KeyedListPacket (mode = conversation type value, records = mimsc
 *              ChatMessage: name = the receiver (a user id, or the tribe id for a tribe message),
 *              kind = subtype, level = at flag, timestamp = the message time, offset = message
 *              id, payload = the message JSON of packMessage); reply EmptyPacket. The server
 *              hands each record to its receiver as a server frame CMD_MESSAGE (the same packet,
 *              name = the sender; for a tribe, the payload's "tid" names the tribe)
 * CMD_READ_CONFIRM  request TimestampedPacket (key = the conversation read: a peer id, or
 *              "tribe" and the tribe id; timestamp = read up to this message time); reply
 *              EmptyPacket; the peer gets a server frame CMD_READ_CONFIRM, key = the reader
 * CMD_INPUT_STATUS  request NameValuePacket (code = WXInpuState value, name = the peer); reply
 *              EmptyPacket; the peer gets a server frame NameValuePacket, name = the typist
 * CMD_CLOUD    request NameValuePacket (code = the cloud command: 4098 P2P log, 4099 fast log,
 *              4100 recent contacts, 4102/4103 delete recent/shop contacts, 4104 tribe log,
 *              4106 P2P batch, 4110-4113 tribe @-messages, 8193/8194 set/get roaming state, 8195 roaming
 *              password ...; name = the request's parameters as a JSON object); reply
 *              NameValuePacket (code = the server's result code, name = the reply JSON text,
 *              plain, {"code":0,"result":{...}})
 * CMD_TRIBE    request NameValuePacket (code = a TRIBE_ operation, name = the JSON body of the
 *              operation's channel.itf.json tribe packet); reply ImRspTribe (retcode 0 or the
 *              server's error, rspData = the reply JSON the same packet reads, errorMessage)
 * CMD_BLACKLIST_ADD / CMD_BLACKLIST_DEL  request plain JSON (UTF-8) {"uid": the prefixed user
 *              id, "type": 1 add / 0 remove, "info": text}; reply CntRspAddblack / CntRspDelblack
 *              (retcode, contactId = the uid)
 * CMD_BLACKLIST_GET  request plain JSON {"begin", "count"}; reply CntRspGetblack (retcode,
 *              timestamp, count, contactList = the uids)
 * CMD_AUTH_CODE  request plain JSON (UTF-8) {"biz": the captcha's biz code, "code": the check code
 *              the captcha SDK gave for a right click}; reply MiscRspGetRequest (retcode 0 when the
 *              server takes the code, else non-zero with rspData = AuthCodeRsp, the URL of a new
 *              auth-code image)
 * A frame code other than 0 on these (e.g. an unknown type) goes to the listener's onError.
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
	public static final int CMD_MESSAGE = 7;
	public static final int CMD_READ_CONFIRM = 8;
	public static final int CMD_INPUT_STATUS = 9;
	public static final int CMD_CLOUD = 16;
	public static final int CMD_TRIBE = 20;
	public static final int CMD_BLACKLIST_ADD = 21;
	public static final int CMD_BLACKLIST_DEL = 22;
	public static final int CMD_BLACKLIST_GET = 23;
	public static final int CMD_AUTH_CODE = 24;

	/** Tribe operations (the code of a CMD_TRIBE request). */
	public static final int TRIBE_LIST = 1, TRIBE_CREATE = 2, TRIBE_MEMBERS = 3, TRIBE_JOIN = 4, TRIBE_INVITE = 5,
			TRIBE_QUIT = 6, TRIBE_DISMISS = 7, TRIBE_INFO = 8, TRIBE_NICK = 9, TRIBE_MODIFY = 10,
			TRIBE_MEMBER_LEVEL = 11;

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
		credential.setAccount(account.getLoginId());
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
			String userId = TextUtils.isEmpty(info.getAccount()) ? account.getLoginId() : info.getAccount();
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
				// a login of the account started since then owns the manager: it is not reset
				synchronized (ChannelDispatcher.this) {
					if (attempts.containsKey(account) || connections.containsKey(account)) {
						return;
					}
				}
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
	 * A roaming (cloud) request of account over its connection: command cmd with param (the
	 * request's JSON text). listener gets onSuccess(the reply NameValuePacket) or onError as
	 * sendRequest reports it; timeoutSeconds bounds the wait (the callers pass 1 and keep their own
	 * timer, so at least 30 s is waited).
	 */
	public void requestCloud(Account account, CallbackListener listener, int timeoutSeconds, int cmd,
			String param) {
		NameValuePacket request = new NameValuePacket();
		request.setCode(cmd);
		request.setName(param);
		sendRequest(account, CMD_CLOUD, request.packData(), Math.max(timeoutSeconds, 30) * 1000L,
				new NameValuePacket(), listener);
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

	/**
	 * Sends the tribe operation op (TRIBE_) with its packet's JSON body; listener (may be null)
	 * gets onSuccess(the ImRspTribe reply) or onError. timeoutMs of 0 or less: the settings timeout.
	 */
	public void requestTribe(Account account, int op, String body, int timeoutMs, CallbackListener listener) {
		NameValuePacket request = new NameValuePacket();
		request.setCode(op);
		request.setName(body);
		sendRequest(account, CMD_TRIBE, request.packData(), timeoutMs > 0 ? timeoutMs : SETTINGS_TIMEOUT_MS,
				new com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe(), listener);
	}

	/** Asks for the account's blacklist from begin, count ids; onSuccess gets the CntRspGetblack. */
	public void fetchBlackList(Account account, CallbackListener listener, int begin, int count, int pageSize,
			int timeoutSeconds) {
		sendBlacklist(account, CMD_BLACKLIST_GET, "begin", begin, "count", count, timeoutSeconds,
				new com.alibaba.mobileim.channel.itf.mimsc.CntRspGetblack(), listener);
	}

	/** Puts uid (prefixed user id) on the blacklist; onSuccess gets the CntRspAddblack. */
	public void addBlackList(Account account, CallbackListener listener, String uid, byte type, String info,
			int timeoutSeconds) {
		sendBlacklist(account, CMD_BLACKLIST_ADD, "uid", uid, "type", type, timeoutSeconds,
				new com.alibaba.mobileim.channel.itf.mimsc.CntRspAddblack(), listener);
	}

	/** Takes uid off the blacklist; onSuccess gets the CntRspDelblack. */
	public void removeBlackList(Account account, CallbackListener listener, String uid, byte type, String info,
			int timeoutSeconds) {
		sendBlacklist(account, CMD_BLACKLIST_DEL, "uid", uid, "type", type, timeoutSeconds,
				new com.alibaba.mobileim.channel.itf.mimsc.CntRspDelblack(), listener);
	}

	private void sendBlacklist(Account account, int command, String k1, Object v1, String k2, Object v2,
			int timeoutSeconds, Packable reply, CallbackListener listener) {
		JSONObject request = new JSONObject();
		try {
			request.put(k1, v1);
			request.put(k2, v2);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		sendRequest(account, command, request.toString().getBytes(Charset.forName("UTF-8")),
				timeoutSeconds > 0 ? timeoutSeconds * 1000L : SETTINGS_TIMEOUT_MS, reply, listener);
	}

	/**
	 * Hands the check code of a solved captcha of bizCode to the server; listener gets
	 * onSuccess(the reply MiscRspGetRequest) or onError (see sendRequest).
	 */
	public void checkAuthCode(Account account, CallbackListener listener, String bizCode, String checkcode,
			int timeoutSeconds) {
		sendBlacklist(account, CMD_AUTH_CODE, "biz", bizCode, "code", checkcode, timeoutSeconds,
				new com.alibaba.mobileim.channel.itf.mimsc.MiscRspGetRequest(), listener);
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

	/** Reply timeout of a message command whose caller passes no positive timeout. */
	private static final int MESSAGE_TIMEOUT_MS = 10000;

	/**
	 * Sends message to tId (the peer's user id or conversation id) in a conversation of
	 * conversationType. listener (may be null) gets onSuccess(reply) when the server took it,
	 * onError with the server's code, ERROR_NETWORK or ERROR_TIMEOUT.
	 */
	public void send(Account account, CallbackListener listener, ChatMessage message, String tId,
			int conversationType) {
		sendMessages(account, listener, conversationType, Collections.singletonList(tId), message,
				packMessage(message, null), message.getAtFlag(), MESSAGE_TIMEOUT_MS);
	}

	/** Forwards message to tId: the same request as send. */
	public void push(Account account, CallbackListener listener, ChatMessage message, String tId,
			int conversationType) {
		send(account, listener, message, tId, conversationType);
	}

	/** Sends one message to every conversation of convIds (P2P) in one request. */
	public void dispatch(Account account, CallbackListener listener, ChatMessage message,
			ArrayList<String> convIds, WXType.MsgCollectionType type, int timeoutSeconds) {
		sendMessages(account, listener, YWConversationType.P2P.getValue(), convIds, message,
				packMessage(message, null), message.getAtFlag(), timeoutSeconds * 1000L);
	}

	/** Sends message to the tribe tid. */
	public void dispatch(Account account, CallbackListener listener, long tid, ChatMessage message,
			int conversationType) {
		sendMessages(account, listener, conversationType, Collections.singletonList(String.valueOf(tid)), message,
				packMessage(message, tid), message.getAtFlag(), MESSAGE_TIMEOUT_MS);
	}

	/** Sends a tribe message that @-mentions atUsers (user ids); the at flag travels with it. */
	public void sendMultiMessage(Account account, CallbackListener listener, long tid, ChatMessage message,
			int atFlag, List<String> atUsers, int conversationType) {
		JSONObject payload = packMessage(message, tid);
		try {
			payload.put("atUsers", atUsers == null ? null : new JSONArray(atUsers));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		sendMessages(account, listener, conversationType, Collections.singletonList(String.valueOf(tid)), message,
				payload, atFlag, MESSAGE_TIMEOUT_MS);
	}

	/** Sends a tribe message that @-mentions the members of atMembers (id and nick maps). */
	public void sendMultiMapMessage(Account account, CallbackListener listener, long tid, ChatMessage message,
			int atFlag, List<HashMap<String, String>> atMembers, int conversationType) {
		JSONObject payload = packMessage(message, tid);
		try {
			payload.put("atMembers", atMembers == null ? null : members(atMembers));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		sendMessages(account, listener, conversationType, Collections.singletonList(String.valueOf(tid)), message,
				payload, atFlag, MESSAGE_TIMEOUT_MS);
	}

	/**
	 * Confirms that the messages of the tribe tid are read up to the latest of them; the tribe's
	 * other members get the read time.
	 */
	public void sendReadConfirm(Account account, CallbackListener listener, long tid, List<ChatMessage> messages,
			int timeoutMs) {
		long readTime = 0;
		for (ChatMessage message : messages) {
			readTime = Math.max(readTime, message.getTime());
		}
		sendReadConfirm(account, listener, "tribe" + tid, readTime, timeoutMs);
	}

	/** Confirms that the P2P conversation with peer is read up to readTime; the peer gets the read time. */
	public void sendReadConfirm(Account account, CallbackListener listener, String peer, long readTime,
			int timeoutMs) {
		TimestampedPacket request = new TimestampedPacket();
		request.setKey(peer);
		request.setTimestamp(readTime);
		sendRequest(account, CMD_READ_CONFIRM, request.packData(), timeoutMs > 0 ? timeoutMs : MESSAGE_TIMEOUT_MS,
				new EmptyPacket(), listener);
	}

	/** Tells the peer conversationId that the user types (or stopped). */
	public void sendInputStatus(Account account, CallbackListener listener, WXType.WXInpuState state,
			String conversationId, int timeoutSeconds) {
		NameValuePacket request = new NameValuePacket();
		request.setCode(state.getValue());
		request.setName(conversationId);
		sendRequest(account, CMD_INPUT_STATUS, request.packData(), timeoutSeconds * 1000L, new EmptyPacket(),
				listener);
	}

	private void sendMessages(Account account, CallbackListener listener, int conversationType,
			List<String> receivers, ChatMessage message, JSONObject json, int atFlag, long timeoutMs) {
		ArrayList<com.alibaba.mobileim.channel.itf.mimsc.ChatMessage> records =
				new ArrayList<com.alibaba.mobileim.channel.itf.mimsc.ChatMessage>();
		byte[] payload = json.toString().getBytes(Charset.forName("UTF-8"));
		for (String receiver : receivers) {
			com.alibaba.mobileim.channel.itf.mimsc.ChatMessage record = new com.alibaba.mobileim.channel.itf.mimsc.ChatMessage();
			record.setName(receiver);
			record.setKind(message.getSubType());
			record.setLevel(atFlag);
			record.setTimestamp(message.getTime());
			record.setOffset(message.getMsgId());
			record.setPayload(payload);
			records.add(record);
		}
		KeyedListPacket request = new KeyedListPacket();
		request.setMode(conversationType);
		request.setRecords(records);
		sendRequest(account, CMD_MESSAGE, request.packData(), timeoutMs > 0 ? timeoutMs : MESSAGE_TIMEOUT_MS,
				new EmptyPacket(), listener);
	}

	/**
	 * The message JSON of a CMD_MESSAGE record: "content", "authorName", "ex" (extra info),
	 * "tid" for a tribe, "atUsers"/"atMembers", and for images and voice "preview", "width",
	 * "height", "size", "mime", "resolution", "playTime". ConnectionManager reads it back.
	 */
	static JSONObject packMessage(ChatMessage message, Long tid) {
		JSONObject json = new JSONObject();
		try {
			json.put("content", message.getContent());
			json.put("authorName", message.getAuthorName());
			json.put("ex", message.getMsgExInfo());
			json.put("tid", tid);
			if (message.getAtUserList() != null) {
				json.put("atUsers", new JSONArray(message.getAtUserList()));
			}
			if (message.getAtMemberList() != null) {
				json.put("atMembers", members(message.getAtMemberList()));
			}
			if (message instanceof BaseImageMessage) {
				BaseImageMessage image = (BaseImageMessage) message;
				json.put("preview", image.getImagePreUrl());
				json.put("width", image.getWidth());
				json.put("height", image.getHeight());
				json.put("size", image.getFileSize());
				json.put("mime", image.getMimeType());
				json.put("resolution", image.getSendImageResolutionType());
			}
			if (message instanceof AudioMessage) {
				AudioMessage audio = (AudioMessage) message;
				json.put("size", audio.getFileSize());
				json.put("mime", audio.getMimeType());
				json.put("playTime", audio.getPlayTime());
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}

	private static JSONArray members(List<HashMap<String, String>> atMembers) {
		JSONArray members = new JSONArray();
		for (HashMap<String, String> member : atMembers) {
			members.put(new JSONObject(member));
		}
		return members;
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
			boolean dropped = !closed.get() && account.isConnected();
			close();
			if (connections.remove(account, this)) {
				account.setConnected(false);
				account.setOnlineState(WXOnlineState.offline);
				account.setLoginState(WXLoginState.idle);
				if (dropped) {
					// the server dropped a live connection: the login goes back to idle
					manager.onLoginFail(ERROR_NETWORK);
				}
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
