/*
 * Keeps the tribes of one account in an in-memory map backed by the account's tribe table, plus
 * member lists fetched from the server in a second map that is never written to the table.
 * loadTribes() fills the map from the table. Most request methods go through request or simple,
 * which send one ChannelDispatcher tribe request and, on success, update local state through
 * saveTribe or quitTribe. Those two in turn tell every registered TribeListener. Forward passes
 * server errors to the caller's callback unchanged; of the pushed notices, only onNotify and
 * onDetail touch state.
 */
package com.alibaba.mobileim.gingko.presenter.tribe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.UserSession;
import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.callback.GroupMessageCallback;
import com.alibaba.mobileim.channel.itf.MessageParser;
import com.alibaba.mobileim.channel.itf.json.CreateTribePacket;
import com.alibaba.mobileim.channel.itf.json.TribeIdPacket;
import com.alibaba.mobileim.channel.itf.json.TribeInfoPacket;
import com.alibaba.mobileim.channel.itf.json.TribeInvitePacket;
import com.alibaba.mobileim.channel.itf.json.TribeJoinPacket;
import com.alibaba.mobileim.channel.itf.json.TribeMemberLevelPacket;
import com.alibaba.mobileim.channel.itf.json.TribeMembersPacket;
import com.alibaba.mobileim.channel.itf.json.TribeModifyPacket;
import com.alibaba.mobileim.channel.itf.json.TribeMsgData;
import com.alibaba.mobileim.channel.itf.json.TribeNickPacket;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspTribe;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.tribe.TribeResponseHandler;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.Tribe;
import com.alibaba.mobileim.gingko.model.tribe.TribeMember;
import com.alibaba.mobileim.gingko.model.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeCheckMode;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.gingko.presenter.tribe.callback.TribeListCallback;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.TribeContracts.TribeDbColumns;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.utility.GlobalCache;
import com.alibaba.wxlib.util.WxStringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The tribes (group chats) of one logged-in account: kept in memory and in the account's tribe
 * table, changed through the tribe requests of ChannelDispatcher (requestTribe), and told to
 * TribeListeners. Registered on the account's ConnectionManager for the tribe notices the server
 * pushes (GroupMessageCallback).
 */
public class TribeManager2 implements TribeService, GroupMessageCallback {

	private final Account account;
	private final Context context;
	/**
	 * session supplies the presenter that TribeListCallback is built with in loadTribes(callback).
	 */
	private final UserSession session;

	/**
	 * Guarded by synchronizing on the map itself; LinkedHashMap keeps the order in which tribes
	 * were first put, and getTribes returns them in that order.
	 */
	private final Map<Long, TribeMember> tribes = new LinkedHashMap<Long, TribeMember>();
	/**
	 * Member lists by tribe id, filled only by fetchMembers and removed by quitTribe or reset.
	 */
	private final Map<Long, List<WXTribeMember>> members = new ConcurrentHashMap<Long, List<WXTribeMember>>();
	/**
	 * A set, so adding the same listener twice registers it once; iteration works on a snapshot,
	 * so a listener may remove itself while being told.
	 */
	private final CopyOnWriteArraySet<TribeListener> listeners = new CopyOnWriteArraySet<TribeListener>();

	public TribeManager2(Account account, Context context, UserSession session) {
		this.account = account;
		this.context = context;
		this.session = session;
	}

	private String segment() {
		// The account's long user id selects the account's part of the tribe table in every
		// DataBaseUtils call; when it is empty, loadTribes reads nothing.
		return account.getLongUserId();
	}

	// ---- local state ----

	@Override
	public void loadTribes() {
		if (TextUtils.isEmpty(segment())) {
			return;
		}
		Cursor cursor = DataBaseUtils.query2(context, TribeDbColumns.contentUri, segment(), null, null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			// Rows are added over what the map already holds, so a row replaces an entry with the
			// same id while entries without a row stay; listeners are not told here.
			synchronized (tribes) {
				while (cursor.moveToNext()) {
					TribeMember tribe = new TribeMember();
					tribe.setFromCursor(cursor);
					tribes.put(tribe.getTribeId(), tribe);
				}
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	public List<Tribe> getTribes() {
		synchronized (tribes) {
			// A copy, so callers can iterate over it while requests change the map.
			return new ArrayList<Tribe>(tribes.values());
		}
	}

	@Override
	public Tribe getTribe(long tribeId) {
		synchronized (tribes) {
			return tribes.get(tribeId);
		}
	}

	@Override
	public String getMemberDisplayName(long tribeId, String userId, String defaultName) {
		List<WXTribeMember> list = members.get(tribeId);
		if (list != null) {
			for (WXTribeMember m : list) {
				// The tribe nick wins only when set; an empty nick falls through to defaultName,
				// and an empty defaultName falls through to the short form of userId.
				if (TextUtils.equals(m.getUserId(), userId) && !TextUtils.isEmpty(m.getTribeNick())) {
					return m.getTribeNick();
				}
			}
		}
		return TextUtils.isEmpty(defaultName) ? ImUtils.getShortUserId(userId) : defaultName;
	}

	@Override
	public void fetchTribeMembers(long tribeId, List<String> userIds, CallbackListener callback) {
		List<WXTribeMember> result = new ArrayList<WXTribeMember>();
		List<WXTribeMember> list = members.get(tribeId);
		if (list != null) {
			for (WXTribeMember m : list) {
				// Null or empty userIds means all cached members; a tribe whose members were never
				// fetched gives an empty list, not an error.
				if (userIds == null || userIds.isEmpty() || userIds.contains(m.getUserId())) {
					result.add(m);
				}
			}
		}
		if (callback != null) {
			callback.onSuccess(result);
		}
	}

	@Override
	public void quitTribe(long tribeId) {
		// Memory first, then the table, then the listeners, so a listener that calls getTribe
		// already finds the tribe gone.
		synchronized (tribes) {
			tribes.remove(tribeId);
		}
		members.remove(tribeId);
		DataBaseUtils.deleteValue(context, TribeDbColumns.contentUri, segment(), TribeDbColumns.tribeIdColumn + "=?",
				new String[] { String.valueOf(tribeId) });
		for (TribeListener l : listeners) {
			l.onTribeRemoved(tribeId);
		}
	}

	@Override
	public void addTribeListener(TribeListener listener) {
		addListener(listener);
	}

	@Override
	public void removeTribeListener(TribeListener listener) {
		removeListener(listener);
	}

	@Override
	public void addListener(TribeListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(TribeListener listener) {
		listeners.remove(listener);
	}

	/** Keeps the tribe in memory and in the tribe table, and tells the listeners. */
	private TribeMember saveTribe(long tid, String name, String icon, int tribeType, int recType) {
		TribeMember tribe;
		synchronized (tribes) {
			tribe = tribes.get(tid);
			// An unknown id gets a new entry, so saving also adds tribes that were not in memory
			// before.
			if (tribe == null) {
				tribe = new TribeMember();
				tribe.setTribeId(tid);
				tribes.put(tid, tribe);
			}
		}
		// A null name or icon keeps the stored value; onNotify, renameTribe and createTribe rely
		// on this to change only some fields.
		if (name != null) {
			tribe.setName(name);
		}
		if (icon != null) {
			tribe.setTribeIcon(icon);
		}
		tribe.setTribeType(tribeType == 1 ? YWTribeType.CHATTING_GROUP : YWTribeType.CHATTING_TRIBE);
		// recType splits into the flag (low 8 bits) and the category (the rest); e.g. 770 gives
		// flag 2 and category 3, the inverse of TribeMember.getRecType.
		tribe.setRecFlag(recType & 0xff);
		tribe.setRecCategory(recType >> 8);
		tribe.setState(1);
		ContentValues values = new ContentValues();
		values.put(TribeDbColumns.tribeIdColumn, tid);
		values.put(TribeDbColumns.tribeNameColumn, tribe.getName());
		values.put(TribeDbColumns.tribeIconColumn, tribe.getTribeIcon());
		// The row stores tribeType and recType as given, while the in-memory tribe keeps only
		// whether tribeType is 1.
		values.put(TribeDbColumns.tribeTypeColumn, tribeType);
		values.put(TribeDbColumns.recTypeColumn, recType);
		// Replace writes the whole row, so it uses the merged name and icon rather than the
		// possibly null arguments.
		DataBaseUtils.replaceValues(context, TribeDbColumns.contentUri, segment(), values);
		for (TribeListener l : listeners) {
			l.onTribeInfoUpdated(tribe);
		}
		return tribe;
	}

	// ---- requests ----

	/**
	 * Sends one tribe request; callback gets onSuccess(the reply's JSON text) or onError with the
	 * server's code and message.
	 */
	private void request(int op, MessageParser packet, final CallbackListener callback) {
		ChannelDispatcher.getInstance().requestTribe(account, op, packet.packData(), 0,
				new TribeResponseHandler(new Forward(callback) {
					@Override
					public void onSuccess(Object... result) {
						// The reply's data string reaches the callback as it is; each caller
						// unpacks it with the packet type it sent.
						String data = ((ImRspTribe) result[0]).getRspData();
						if (callback != null) {
							callback.onSuccess(data);
						}
					}
				}));
	}

	/** A request whose reply carries nothing the caller reads: then runs done, and reports success. */
	private void simple(int op, MessageParser packet, final Runnable done, final CallbackListener callback) {
		request(op, packet, new Forward(callback) {
			@Override
			public void onSuccess(Object... result) {
				// done runs before the caller hears of success, so local state is already updated
				// when the callback fires.
				if (done != null) {
					done.run();
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	/**
	 * Passes errors to the wrapped callback unchanged and drops progress, so subclasses supply
	 * only onSuccess; a null callback is allowed throughout.
	 */
	private abstract static class Forward implements CallbackListener {
		final CallbackListener callback;

		Forward(CallbackListener callback) {
			this.callback = callback;
		}

		@Override
		public void onError(int code, String info) {
			if (callback != null) {
				callback.onError(code, info);
			}
		}

		@Override
		public void onProgress(int progress) {
		}
	}

	@Override
	public void loadTribes(final CallbackListener callback) {
		ChannelDispatcher.getInstance().requestTribe(account, ChannelDispatcher.TRIBE_LIST, "{\"lastModified\":0}", 0,
				new TribeListCallback(session.getPresenter(), new TribeListCallback.ResultListener() {
					@Override
					public void onResult(boolean ok, List<TribeMsgData> infos, int code, String msg) {
						if (!ok) {
							if (callback != null) {
								callback.onError(code, msg);
							}
							return;
						}
						List<Tribe> list = new ArrayList<Tribe>();
						// Each listed tribe is saved and told to listeners one by one; tribes
						// missing from the list are not removed.
						for (TribeMsgData data : infos) {
							// Count goes into the category bits and kind into the flag bits: count
							// 3 and kind 2 give 3 << 8 | 2 = 770.
							list.add(saveTribe(data.getId(), data.getText(), data.getUrl(), data.getFlag(),
									(data.getCount() << 8) | data.getKind()));
						}
						if (callback != null) {
							callback.onSuccess(list);
						}
					}
				}));
	}

	@Override
	public void fetchTribe(final long tribeId, final CallbackListener callback) {
		TribeMsgData data = new TribeMsgData();
		data.setId(tribeId);
		TribeInfoPacket packet = new TribeInfoPacket();
		packet.setTribe(data);
		request(ChannelDispatcher.TRIBE_INFO, packet, new Forward(callback) {
			@Override
			public void onSuccess(Object... result) {
				TribeInfoPacket reply = new TribeInfoPacket();
				// A non-zero unpack result is treated as failure and reported through Forward's
				// onError with code -1.
				if (reply.unpackData((String) result[0]) != 0) {
					onError(-1, "tribe info unreadable");
					return;
				}
				TribeMsgData t = reply.getTribe();
				TribeMember known = (TribeMember) getTribe(tribeId);
				// The info reply is not read for type or recommendation, so a known tribe keeps
				// its values; an unknown tribe is stored as a plain tribe with recType 0.
				int type = known != null ? known.getMemberType() : 0;
				int rec = known != null ? known.getRecType() : 0;
				Tribe tribe = saveTribe(t.getId(), t.getText(), t.getUrl(), type, rec);
				if (callback != null) {
					callback.onSuccess(tribe);
				}
			}
		});
	}

	@Override
	public void refreshTribe(long tribeId, CallbackListener callback) {
		fetchTribe(tribeId, callback);
	}

	@Override
	public void getTribeDetail(long tribeId, CallbackListener callback) {
		fetchTribe(tribeId, callback);
	}

	@Override
	public void fetchMembers(final long tribeId, final CallbackListener callback) {
		TribeMembersPacket packet = new TribeMembersPacket();
		packet.setTid(tribeId);
		request(ChannelDispatcher.TRIBE_MEMBERS, packet, new Forward(callback) {
			@Override
			public void onSuccess(Object... result) {
				TribeMembersPacket reply = new TribeMembersPacket();
				if (reply.unpackData((String) result[0]) != 0) {
					onError(-1, "tribe members unreadable");
					return;
				}
				List<WXTribeMember> list = new ArrayList<WXTribeMember>();
				for (com.alibaba.mobileim.channel.itf.json.TribeMember m : reply.getMembers()) {
					WXTribeMember member = new WXTribeMember(WxStringUtil.convertUserId(m.getUid()));
					member.setTribeNick(m.getNick());
					member.setRole(m.getRole());
					list.add(member);
				}
				// A fetch replaces the whole cached list for the tribe, and later loadMembers
				// calls then serve that list without a request.
				members.put(tribeId, list);
				if (callback != null) {
					callback.onSuccess(list);
				}
			}
		});
	}

	@Override
	public void loadMembers(long tribeId, CallbackListener callback) {
		// Cached members are served locally, even an empty list; only a tribe never fetched
		// triggers a request.
		if (members.containsKey(tribeId)) {
			fetchTribeMembers(tribeId, null, callback);
		} else {
			fetchMembers(tribeId, callback);
		}
	}

	@Override
	public void searchMembers(Account account, final CallbackListener callback, final Long tribeId,
			final String keyword) {
		loadMembers(tribeId, new Forward(callback) {
			@Override
			public void onSuccess(Object... result) {
				List<WXTribeMember> found = new ArrayList<WXTribeMember>();
				for (Object o : (List<?>) result[0]) {
					WXTribeMember m = (WXTribeMember) o;
					// A null keyword matches every member; otherwise the keyword must occur,
					// case-sensitively, in the user id or the tribe nick.
					if (keyword == null || m.getUserId().contains(keyword)
							|| (m.getTribeNick() != null && m.getTribeNick().contains(keyword))) {
						found.add(m);
					}
				}
				if (callback != null) {
					callback.onSuccess(found);
				}
			}
		});
	}

	@Override
	public void createTribe(final CallbackListener callback, String name, String notice, List<String> userIds,
			final int tribeType) {
		CreateTribePacket packet = new CreateTribePacket();
		packet.setName(name);
		packet.setBulletin(notice);
		packet.setTribeType(tribeType);
		packet.setMembers(userIds);
		request(ChannelDispatcher.TRIBE_CREATE, packet, new Forward(callback) {
			@Override
			public void onSuccess(Object... result) {
				CreateTribePacket reply = new CreateTribePacket();
				if (reply.unpackData((String) result[0]) != 0) {
					onError(-1, "no tribe id in the reply");
					return;
				}
				// The reply carries no icon or recommendation, so the tribe is saved with a null
				// icon and recType 0; tribeType is stored as requested, with 1 meaning a group.
				Tribe tribe = saveTribe(reply.getTid(), reply.getTribeName(), null, tribeType, 0);
				if (callback != null) {
					callback.onSuccess(tribe);
				}
			}
		});
	}

	@Override
	public void createGroupTribe(CallbackListener callback, String name, String notice, List<String> userIds) {
		// 1 is the tribeType that saveTribe stores as CHATTING_GROUP.
		createTribe(callback, name, notice, userIds, 1);
	}

	@Override
	public void joinTribe(final long tribeId, YWTribeCheckMode mode, String reason, final CallbackListener callback) {
		TribeJoinPacket packet = new TribeJoinPacket();
		packet.setTid(tribeId);
		packet.setValidateCode(reason);
		packet.setResult(mode.type);
		request(ChannelDispatcher.TRIBE_JOIN, packet, new Forward(callback) {
			@Override
			public void onSuccess(Object... result) {
				// the tribe's name and icon come with its info
				fetchTribe(tribeId, callback);
			}
		});
	}

	@Override
	public void requestJoinTribe(Account account, CallbackListener callback, long tribeId, String reason) {
		// Joining on request always asks for verification, while acceptInvite uses NO_VERIFICATION
		// with an empty reason.
		joinTribe(tribeId, YWTribeCheckMode.NEED_VERIFICATION, reason, callback);
	}

	@Override
	public void inviteMembers(long tribeId, List<String> userIds, CallbackListener callback) {
		// Sent through TribeOperationMgr, so the member cache and the listeners are not updated
		// here.
		TribeOperationMgr.inviteMembers(account, callback, tribeId, userIds);
	}

	@Override
	public void setMemberNick(final long tribeId, final String userId, final String nick, CallbackListener callback) {
		TribeNickPacket packet = new TribeNickPacket();
		packet.setTid(tribeId);
		packet.setUid(userId);
		packet.setNick(nick);
		simple(ChannelDispatcher.TRIBE_NICK, packet, new Runnable() {
			@Override
			public void run() {
				List<WXTribeMember> list = members.get(tribeId);
				if (list != null) {
					for (WXTribeMember m : list) {
						// User ids match ignoring case here; a member not in the cache is changed
						// on the server only.
						if (m.getUserId().equalsIgnoreCase(userId)) {
							m.setTribeNick(nick);
						}
					}
				}
			}
		}, callback);
	}

	@Override
	public void setCheckMode(long tribeId, int mode, String reason, CallbackListener callback) {
		TribeModifyPacket packet = new TribeModifyPacket();
		packet.setTid(tribeId);
		packet.setCheckMode(mode);
		// No local state holds the check mode or the member level, so this method and
		// updateMemberSetting only report the server's answer.
		simple(ChannelDispatcher.TRIBE_MODIFY, packet, null, callback);
	}

	@Override
	public void updateMemberSetting(long tribeId, String userId, int type, CallbackListener callback) {
		TribeMemberLevelPacket packet = new TribeMemberLevelPacket();
		packet.setTid(tribeId);
		packet.setMember(userId);
		packet.setLevel(type);
		simple(ChannelDispatcher.TRIBE_MEMBER_LEVEL, packet, null, callback);
	}

	@Override
	public void renameTribe(final long tribeId, final String name, String reason, CallbackListener callback) {
		TribeModifyPacket packet = new TribeModifyPacket();
		packet.setTid(tribeId);
		packet.setName(name);
		simple(ChannelDispatcher.TRIBE_MODIFY, packet, new Runnable() {
			@Override
			public void run() {
				TribeMember tribe = (TribeMember) getTribe(tribeId);
				// A tribe not in memory is renamed on the server only; a known one keeps its type
				// and recType and gets the new name.
				if (tribe != null) {
					saveTribe(tribeId, name, null, tribe.getMemberType(), tribe.getRecType());
				}
			}
		}, callback);
	}

	@Override
	public void updateTribe(Tribe tribe, CallbackListener callback) {
		// Only the tribe's name is sent; other changed fields of the object are not.
		renameTribe(tribe.getTribeId(), tribe.getName(), null, callback);
	}

	@Override
	public void dismissTribe(final long tribeId, CallbackListener callback) {
		TribeIdPacket packet = new TribeIdPacket();
		packet.setTid(tribeId);
		// Dismissing and leaving both end in quitTribe, so the tribe leaves memory, the table and
		// the member cache before the callback hears of success.
		simple(ChannelDispatcher.TRIBE_DISMISS, packet, new Runnable() {
			@Override
			public void run() {
				quitTribe(tribeId);
			}
		}, callback);
	}

	@Override
	public void disbandTribe(Tribe tribe, CallbackListener callback) {
		dismissTribe(tribe.getTribeId(), callback);
	}

	@Override
	public void leaveTribe(final Tribe tribe, CallbackListener callback) {
		TribeIdPacket packet = new TribeIdPacket();
		packet.setTid(tribe.getTribeId());
		simple(ChannelDispatcher.TRIBE_QUIT, packet, new Runnable() {
			@Override
			public void run() {
				quitTribe(tribe.getTribeId());
			}
		}, callback);
	}

	@Override
	public void activateTribe(Tribe tribe, CallbackListener callback) {
		fetchTribe(tribe.getTribeId(), callback);
	}

	@Override
	public void acceptInvite(Tribe tribe, CallbackListener callback) {
		joinTribe(tribe.getTribeId(), YWTribeCheckMode.NO_VERIFICATION, "", callback);
	}

	@Override
	public void loadSettings(CallbackListener callback, TribePresenter presenter) {
		// Settings are asked for only for tribes currently in memory, so before loadTribes the id
		// list is empty.
		List<Long> ids = new ArrayList<Long>();
		for (Tribe t : getTribes()) {
			ids.add(t.getTribeId());
		}
		GlobalCache.getInstance().queryTribeSettings(presenter, ids, 0, callback);
	}

	/** Sends the message to the tribe its conversation id names (the digits of the id). */
	@Override
	public void sendMessage(YWMessage message) {
		// Every non-digit is stripped, e.g. "abc123" becomes "123", which is sent as the tribe id;
		// an id with no digits, or a message that is not a ChatMessage, sends nothing.
		String digits = message.getConversationId() == null ? "" : message.getConversationId().replaceAll("\\D", "");
		if (digits.isEmpty() || !(message instanceof ChatMessage)) {
			return;
		}
		ChannelDispatcher.getInstance().dispatch(account, null, Long.parseLong(digits), (ChatMessage) message,
				YWConversationType.Tribe.getValue());
	}

	@Override
	public void reset() {
		// Clears memory only; the tribe table and the listeners stay, so loadTribes() can restore
		// the tribes.
		synchronized (tribes) {
			tribes.clear();
		}
		members.clear();
	}

	// ---- tribe notices the server pushes ----

	@Override
	public void onNotify(long groupId, String content) {
		// The notice text is not used, and a null title keeps the name, so this only rewrites the
		// row and tells the listeners.
		onDetail(groupId, null, content);
	}

	/** The tribe's name (title) changed; a tribe the account is not in is dropped. */
	@Override
	public void onDetail(long groupId, String title, String content) {
		TribeMember tribe = (TribeMember) getTribe(groupId);
		if (tribe != null) {
			saveTribe(groupId, title, null, tribe.getMemberType(), tribe.getRecType());
		}
	}

	/**
	 * The remaining GroupMessageCallback methods do nothing: tribe messages, counts and tags
	 * change no state here.
	 */
	@Override
	public void onStatus(byte opType, String status) {
	}

	@Override
	public void onBatch(long msgid, String lastId, List<String> idList, int count) {
	}

	@Override
	public void onCountChange(String msgId, int num) {
	}

	@Override
	public void onSingle(String groupId, ChatMessage msg, boolean recordRead) {
	}

	@Override
	public void onMessageList(List<ChatMessage> list, String groupId) {
	}

	@Override
	public boolean checkMessages(String groupId, List<ChatMessage> list, boolean send) {
		return false;
	}

	@Override
	public boolean checkMessageMap(Map<String, List<ChatMessage>> map, boolean send) {
		return false;
	}

	@Override
	public void onTag(String tag) {
	}

	@Override
	public void onGroup(List<MessageItem> list, boolean bMainAccount) {
	}
}
