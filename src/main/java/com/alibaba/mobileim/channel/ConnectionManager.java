package com.alibaba.mobileim.channel;

import android.content.Context;

import com.alibaba.mobileim.channel.callback.ChatCallback;
import com.alibaba.mobileim.channel.callback.ContactCallback;
import com.alibaba.mobileim.channel.callback.GroupMessageCallback;
import com.alibaba.mobileim.channel.callback.MessageCallback;
import com.alibaba.mobileim.channel.callback.MessageFilterCallback;
import com.alibaba.mobileim.channel.callback.NotifyPluginCallback;
import com.alibaba.mobileim.channel.callback.OrderStatusCallback;
import com.alibaba.mobileim.channel.callback.ReadTimeCallback;
import com.alibaba.mobileim.channel.callback.RoomCallback;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.itf.mimsc.NameValuePacket;
import com.alibaba.mobileim.channel.itf.mimsc.KeyedListPacket;
import com.alibaba.mobileim.channel.itf.mimsc.TimestampedPacket;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.ReadTimeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.alibaba.mobileim.channel.util.DiagnosticLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receiving side of one account's channel: the callbacks registered for the account, and the
 * frames its connection receives. ChannelDispatcher reports the login and logout of the account
 * here, and hands over every frame the server sends on its own (sequence 0). Such frames are held
 * until the owner is ready for them (flushPending); a kick-off is reported at once.
 */
public class ConnectionManager {

	private static final String TAG = "ConnectionManager";

	private final Account account;
	private final Context context;

	private final List<MessageCallback> messageCallbacks = new CopyOnWriteArrayList<MessageCallback>();
	private final List<GroupMessageCallback> groupMessageCallbacks = new CopyOnWriteArrayList<GroupMessageCallback>();
	private final List<ContactCallback> contactCallbacks = new CopyOnWriteArrayList<ContactCallback>();
	private final List<NotifyPluginCallback> notifyPluginCallbacks = new CopyOnWriteArrayList<NotifyPluginCallback>();
	private final List<MessageFilterCallback> messageFilterCallbacks = new CopyOnWriteArrayList<MessageFilterCallback>();
	private final List<RoomCallback> roomCallbacks = new CopyOnWriteArrayList<RoomCallback>();
	private final List<OrderStatusCallback> orderStatusCallbacks = new CopyOnWriteArrayList<OrderStatusCallback>();
	private final List<ChatCallback> chatCallbacks = new CopyOnWriteArrayList<ChatCallback>();
	private final List<ReadTimeCallback> readTimeCallbacks = new CopyOnWriteArrayList<ReadTimeCallback>();

	/** Frames received since the login, kept until flushPending. */
	private final List<ChannelDispatcher.Frame> pending = new ArrayList<ChannelDispatcher.Frame>();
	/** True from flushPending until the next login or logout: frames are dispatched as they come. */
	private boolean ready;

	public ConnectionManager(Account account, Context context) {
		this.account = account;
		this.context = context;
	}

	public Account getAccount() {
		return account;
	}

	public Context getContext() {
		return context;
	}

	/** Login progress and result, logout and kick-off. */
	public void addCallback(MessageCallback callback) {
		add(messageCallbacks, callback);
	}

	public void addCallback(GroupMessageCallback callback) {
		add(groupMessageCallbacks, callback);
	}

	public void addCallback(ContactCallback callback) {
		add(contactCallbacks, callback);
	}

	public void addCallback(NotifyPluginCallback callback) {
		add(notifyPluginCallbacks, callback);
	}

	public void addCallback(MessageFilterCallback callback) {
		add(messageFilterCallbacks, callback);
	}

	public void addCallback(RoomCallback callback) {
		add(roomCallbacks, callback);
	}

	public void addCallback(OrderStatusCallback callback) {
		add(orderStatusCallbacks, callback);
	}

	/** P2P messages and their changes. */
	public void addCallback(ChatCallback callback) {
		add(chatCallbacks, callback);
	}

	/** Read times of the account's conversations. */
	public void addCallback(ReadTimeCallback callback) {
		add(readTimeCallbacks, callback);
	}

	private static <T> void add(List<T> list, T callback) {
		if (callback != null && !list.contains(callback)) {
			list.add(callback);
		}
	}

	/**
	 * Dispatches the frames held since the login, in the order they came, and every later frame at
	 * once. The owner calls it when its managers are ready after a login.
	 */
	public void flushPending() {
		while (true) {
			List<ChannelDispatcher.Frame> frames;
			synchronized (pending) {
				if (pending.isEmpty()) {
					ready = true;
					return;
				}
				frames = new ArrayList<ChannelDispatcher.Frame>(pending);
				pending.clear();
			}
			for (ChannelDispatcher.Frame frame : frames) {
				dispatch(frame);
			}
		}
	}

	/** A login attempt started: onReady. */
	void onLoggingIn() {
		synchronized (pending) {
			ready = false;
			pending.clear();
		}
		for (MessageCallback callback : messageCallbacks) {
			callback.onReady();
		}
	}

	/**
	 * The login succeeded: onText with the address the connection reached, onPair with the user id
	 * and nick the server confirmed, then onComplete.
	 */
	void onLoginSuccess(String address, String userId, String nick) {
		for (MessageCallback callback : messageCallbacks) {
			callback.onText(address);
		}
		for (MessageCallback callback : messageCallbacks) {
			callback.onPair(userId, nick);
		}
		for (MessageCallback callback : messageCallbacks) {
			callback.onComplete();
		}
	}

	/** The login failed with code (see ChannelDispatcher): onCount(code). */
	void onLoginFail(int code) {
		for (MessageCallback callback : messageCallbacks) {
			callback.onCount(code);
		}
	}

	/** The account logged out: held frames are dropped, then onCancel. */
	void onLoggedOut() {
		synchronized (pending) {
			ready = false;
			pending.clear();
		}
		for (MessageCallback callback : messageCallbacks) {
			callback.onCancel();
		}
	}

	/** A frame the server sent on its own over the account's connection. */
	void onPush(ChannelDispatcher.Frame frame) {
		if (frame.command == ChannelDispatcher.CMD_KICKOFF) {
			onKickOff(frame);
			return;
		}
		synchronized (pending) {
			if (!ready) {
				pending.add(frame);
				return;
			}
		}
		dispatch(frame);
	}

	/**
	 * Another login of the account replaced this one: the account is logged out and onMessage
	 * reports the reason code and text the server sent.
	 */
	private void onKickOff(ChannelDispatcher.Frame frame) {
		NameValuePacket reason = new NameValuePacket();
		if (reason.unpackData(frame.body) != 0) {
			reason.setCode(0);
			reason.setName("");
		}
		account.setLoginState(WXLoginState.idle);
		account.setConnected(false);
		synchronized (pending) {
			ready = false;
			pending.clear();
		}
		for (MessageCallback callback : messageCallbacks) {
			callback.onMessage((byte) reason.getCode(), String.valueOf(reason.getCode()), reason.getName());
		}
	}

	/**
	 * Hands a frame to the callbacks of its command; commands without a route are dropped.
	 * CMD_MESSAGE: P2P messages go to ChatCallback.onBatchItems(items, false), tribe messages
	 * (session = the tribe id) to GroupMessageCallback.onGroup(items, true); CMD_READ_CONFIRM to
	 * ReadTimeCallback.onItem (conversation = the reader, or "tribe" and the tribe id);
	 * CMD_INPUT_STATUS to ChatCallback.onUpdate(typist id, "input", WXInpuState value, 0, "", false).
	 */
	private void dispatch(ChannelDispatcher.Frame frame) {
		switch (frame.command) {
		case ChannelDispatcher.CMD_MESSAGE:
			onMessages(frame);
			break;
		case ChannelDispatcher.CMD_READ_CONFIRM:
			TimestampedPacket read = new TimestampedPacket();
			if (read.unpackData(frame.body) == 0) {
				for (ReadTimeCallback callback : readTimeCallbacks) {
					callback.onItem(new ReadTimeItem(read.getKey(), read.getTimestamp()));
				}
			}
			break;
		case ChannelDispatcher.CMD_INPUT_STATUS:
			NameValuePacket input = new NameValuePacket();
			if (input.unpackData(frame.body) == 0) {
				for (ChatCallback callback : chatCallbacks) {
					callback.onUpdate(input.getName(), "input", input.getCode(), 0, "", false);
				}
			}
			break;
		default:
			DiagnosticLog.warn(TAG, "no route for command " + frame.command + " of " + account.getAccountName());
			break;
		}
	}

	/** Messages others sent to the account (ChannelDispatcher.packMessage gives the payload). */
	private void onMessages(ChannelDispatcher.Frame frame) {
		KeyedListPacket packet = new KeyedListPacket();
		if (packet.unpackData(frame.body) != 0 || packet.getRecords() == null) {
			DiagnosticLog.warn(TAG, "message frame does not read");
			return;
		}
		List<MessageItem> p2p = new ArrayList<MessageItem>();
		List<MessageItem> tribe = new ArrayList<MessageItem>();
		for (com.alibaba.mobileim.channel.itf.mimsc.ChatMessage record : packet.getRecords()) {
			MessageItem item = new MessageItem(record.getOffset());
			item.setSubType(record.getKind());
			item.setAtFlag(record.getLevel());
			item.setTime(record.getTimestamp());
			item.setAuthorId(record.getName());
			item.setFrom(record.getName());
			try {
				JSONObject json = new JSONObject(new String(record.getPayload(), "UTF-8"));
				item.setContent(json.optString("content", null));
				item.setAuthorName(json.optString("authorName", null));
				item.setMsgExInfo(json.optString("ex", null));
				item.setPreviewUrl(json.optString("preview", null));
				item.setWidth(json.optInt("width"));
				item.setHeight(json.optInt("height"));
				item.setFileSize(json.optInt("size"));
				item.setMimeType(json.optString("mime", null));
				item.setPlayTime(json.optInt("playTime"));
				if (json.has("resolution")) {
					item.setSendImageResolutionType(YWEnum.SendImageResolutionType.valueOf(json.getString("resolution")));
				}
				JSONArray atUsers = json.optJSONArray("atUsers");
				if (atUsers != null) {
					List<String> users = new ArrayList<String>();
					for (int i = 0; i < atUsers.length(); i++) {
						users.add(atUsers.getString(i));
					}
					item.setAtUserList(users);
				}
				JSONArray atMembers = json.optJSONArray("atMembers");
				if (atMembers != null) {
					List<java.util.HashMap<String, String>> members = new ArrayList<java.util.HashMap<String, String>>();
					for (int i = 0; i < atMembers.length(); i++) {
						JSONObject member = atMembers.getJSONObject(i);
						java.util.HashMap<String, String> fields = new java.util.HashMap<String, String>();
						for (java.util.Iterator<String> keys = member.keys(); keys.hasNext();) {
							String key = keys.next();
							fields.put(key, member.getString(key));
						}
						members.add(fields);
					}
					item.setAtMembers(members);
				}
				if (json.has("tid")) {
					item.setSessionId(json.getString("tid"));
					tribe.add(item);
				} else {
					p2p.add(item);
				}
			} catch (JSONException e) {
				DiagnosticLog.warn(TAG, "message " + record.getOffset() + " does not read: " + e);
			} catch (java.io.UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		if (!p2p.isEmpty()) {
			for (ChatCallback callback : chatCallbacks) {
				callback.onBatchItems(p2p, false);
			}
		}
		if (!tribe.isEmpty()) {
			for (GroupMessageCallback callback : groupMessageCallbacks) {
				callback.onGroup(tribe, true);
			}
		}
	}
}
