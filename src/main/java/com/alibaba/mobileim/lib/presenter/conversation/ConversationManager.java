package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.ChatCallback;
import com.alibaba.mobileim.channel.callback.ContactCallback;
import com.alibaba.mobileim.channel.callback.GroupMessageCallback;
import com.alibaba.mobileim.channel.callback.MessageCallback;
import com.alibaba.mobileim.channel.itf.mimsc.FriendRecommendItem;
import com.alibaba.mobileim.channel.itf.mimsc.UserChggroup;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.message.MessageChange;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.conversation.ContactProvider;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.conversation.ConversationTypes;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ConversationTables.ConversationContract;
import com.alibaba.mobileim.lib.model.database2.DatabaseTables.MessageContract;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.config.AccountSession;
import com.alibaba.mobileim.lib.presenter.contact.ContactManager;
import com.alibaba.mobileim.lib.presenter.message.MessageManager;

import java.util.List;
import java.util.Map;

/**
 * The conversations of one logged-in account on the receiving side: every message the channel
 * delivers (P2P through ChatCallback, tribe through GroupMessageCallback) is written to the
 * account's message table, and its conversation row (latest content, time, author, unread count)
 * is created or updated in the conversation table that ConversationListModel loads.
 */
public class ConversationManager implements GroupMessageCallback, ChatCallback, MessageCallback, ContactCallback {

	private static final String TAG = "ConversationManager";

	private final AccountSession session;
	private final Context context;
	private ContactProvider contactProvider;

	/**
	 * contactManager is the account's ContactManager2; the receive path does not need it (contact
	 * names are not copied into conversation rows).
	 */
	public ConversationManager(AccountSession session, Context context, ContactManager contactManager) {
		this.session = session;
		this.context = context;
	}

	public void setContactProvider(ContactProvider contactProvider) {
		this.contactProvider = contactProvider;
	}

	public ContactProvider getContactProvider() {
		return contactProvider;
	}

	private Account account() {
		return session.getChannelSession();
	}

	private String segment() {
		Account account = account();
		return account != null ? account.getAccountId() : null;
	}

	/** Deletes the conversation row with this id (its messages stay). */
	public void deleteConversation(String conversationId) {
		String segment = segment();
		if (TextUtils.isEmpty(segment) || TextUtils.isEmpty(conversationId)) {
			return;
		}
		synchronized (rows) {
			rows.remove(conversationId);
			DataBaseUtils.deleteValue(context, ConversationContract.contentUri, segment,
					ConversationContract.conversationIdColumn + "=?", new String[] { conversationId });
		}
	}

	/**
	 * The conversation was read on this device: its unread count is cleared and the read is
	 * queued on the account's MessageManager for confirmation to the server.
	 */
	public void markRead(String conversationId) {
		String segment = segment();
		if (TextUtils.isEmpty(segment) || TextUtils.isEmpty(conversationId)) {
			return;
		}
		long now = account().getServerTime();
		ContentValues values = new ContentValues();
		values.put(ConversationContract.unReadCountColumn, 0);
		values.put(ConversationContract.readTimestampColumn, now);
		synchronized (rows) {
			RowState state = rows.get(conversationId);
			if (state != null) {
				state.unreadCount = 0;
			}
			DataBaseUtils.updateValue(context, ConversationContract.contentUri, segment,
					ConversationContract.conversationIdColumn + "=?", new String[] { conversationId }, values);
		}
		MessageManager messageManager = session.getMessageManager();
		if (messageManager != null) {
			messageManager.addPendingRead(conversationId, now);
		}
	}

	// ---- storing received messages ----

	/** The conversation id of a tribe: "tribe" and the tribe id. */
	static String tribeConversationId(String groupId) {
		return groupId.startsWith(ConversationTypes.tribeId) ? groupId : ConversationTypes.tribeId + groupId;
	}

	/** The conversation a P2P message belongs to: its session, else the peer (author or sender). */
	private String p2pConversationId(ChatMessage message) {
		if (message instanceof MessageItem && !TextUtils.isEmpty(((MessageItem) message).getSessionId())) {
			return ((MessageItem) message).getSessionId();
		}
		if (!isOwn(message)) {
			return message.getAuthorId();
		}
		return message.getFrom();
	}

	private boolean isOwn(ChatMessage message) {
		Account account = account();
		return account != null && message.getAuthorId() != null
				&& ImUtils.isSameUser(message.getAuthorId(), account.getAccountId());
	}

	private static Message toMessage(ChatMessage chat, String conversationId) {
		Message message;
		if (chat instanceof Message) {
			message = (Message) chat;
		} else {
			message = new Message(chat.getMsgId());
			message.setSubType(chat.getSubType());
			message.setTime(chat.getTime());
			message.setContent(chat.getContent());
			message.setAuthorId(chat.getAuthorId());
			message.setAuthorName(chat.getAuthorName());
			message.setFrom(chat.getFrom());
			message.setDirection(chat.getDirection());
			message.setAtFlag(chat.getAtFlag());
			message.setAtUserList(chat.getAtUserList());
			message.setAtMemberList(chat.getAtMemberList());
			message.setMsgExInfo(chat.getMsgExInfo());
		}
		message.setConversationId(conversationId);
		return message;
	}

	/**
	 * Writes the messages of one conversation and creates or updates its row: the latest message
	 * gives content, time and author; received messages not read add to the unread count.
	 */
	void storeMessages(String conversationId, YWConversationType type, List<? extends ChatMessage> messages,
			boolean read) {
		String segment = segment();
		if (TextUtils.isEmpty(segment) || TextUtils.isEmpty(conversationId) || messages == null || messages.isEmpty()) {
			return;
		}
		ChatMessage latest = null;
		int unread = 0;
		ContentValues[] rows = new ContentValues[messages.size()];
		for (int i = 0; i < rows.length; i++) {
			ChatMessage chat = messages.get(i);
			Message message = toMessage(chat, conversationId);
			boolean own = isOwn(chat);
			message.setHasRead(read || own ? YWMessageType.ReadState.read : YWMessageType.ReadState.unread);
			rows[i] = message.getContentValues();
			if (!read && !own) {
				unread++;
			}
			if (latest == null || chat.getTime() >= latest.getTime()) {
				latest = chat;
			}
		}
		DataBaseUtils.replaceValuesArray(context, MessageContract.contentUri, segment, rows);
		updateConversationRow(segment, conversationId, type, latest, unread);
	}

	/** What is known of a conversation row: whether it exists, its message time and unread count. */
	private static final class RowState {
		boolean exists;
		long messageTime;
		int unreadCount;
	}

	/**
	 * Row states by conversation id, read from the table once and then kept here, because the
	 * table writes run later on the database thread and a query could miss a row just inserted.
	 */
	private final Map<String, RowState> rows = new java.util.HashMap<String, RowState>();

	private RowState rowState(String segment, String conversationId) {
		RowState state = rows.get(conversationId);
		if (state != null) {
			return state;
		}
		state = new RowState();
		Cursor cursor = DataBaseUtils.query2(context, ConversationContract.contentUri, segment,
				new String[] { ConversationContract.messageTimeColumn, ConversationContract.unReadCountColumn },
				ConversationContract.conversationIdColumn + "=?", new String[] { conversationId }, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					state.exists = true;
					state.messageTime = cursor.getLong(0);
					state.unreadCount = cursor.getInt(1);
				}
			} finally {
				cursor.close();
			}
		}
		rows.put(conversationId, state);
		return state;
	}

	private void updateConversationRow(String segment, String conversationId, YWConversationType type,
			ChatMessage latest, int unread) {
		synchronized (rows) {
			RowState state = rowState(segment, conversationId);
			state.unreadCount += unread;
			ContentValues values = new ContentValues();
			values.put(ConversationContract.unReadCountColumn, state.unreadCount);
			if (latest.getTime() >= state.messageTime) {
				state.messageTime = latest.getTime();
				values.put(ConversationContract.contentColumn, latest.getContent());
				values.put(ConversationContract.messageTimeColumn, latest.getTime());
				values.put(ConversationContract.latestAuthorIdColumn, latest.getAuthorId());
			}
			if (state.exists) {
				DataBaseUtils.updateValue(context, ConversationContract.contentUri, segment,
						ConversationContract.conversationIdColumn + "=?", new String[] { conversationId }, values);
			} else {
				state.exists = true;
				values.put(ConversationContract.conversationIdColumn, conversationId);
				values.put(ConversationContract.typeColumn, type.getValue());
				DataBaseUtils.insertValue(context, ConversationContract.contentUri, segment, values);
			}
		}
	}

	/** Splits P2P messages by conversation and stores each group. */
	private void storeP2PMessages(List<? extends ChatMessage> messages, boolean read) {
		if (messages == null) {
			return;
		}
		Map<String, List<ChatMessage>> byConversation = new java.util.LinkedHashMap<String, List<ChatMessage>>();
		for (ChatMessage message : messages) {
			String conversationId = p2pConversationId(message);
			if (TextUtils.isEmpty(conversationId)) {
				continue;
			}
			List<ChatMessage> list = byConversation.get(conversationId);
			if (list == null) {
				list = new java.util.ArrayList<ChatMessage>();
				byConversation.put(conversationId, list);
			}
			list.add(message);
		}
		for (Map.Entry<String, List<ChatMessage>> entry : byConversation.entrySet()) {
			storeMessages(entry.getKey(), YWConversationType.P2P, entry.getValue(), read);
		}
	}

	// ---- GroupMessageCallback: tribe messages ----

	@Override
	public void onSingle(String groupId, ChatMessage msg, boolean recordRead) {
		if (TextUtils.isEmpty(groupId) || msg == null) {
			return;
		}
		storeMessages(tribeConversationId(groupId), YWConversationType.Tribe,
				java.util.Collections.singletonList(msg), recordRead);
	}

	@Override
	public void onMessageList(List<ChatMessage> list, String groupId) {
		if (!TextUtils.isEmpty(groupId)) {
			storeMessages(tribeConversationId(groupId), YWConversationType.Tribe, list, false);
		}
	}

	/** Accepts every batch of a named group; storing follows through onMessageList. */
	@Override
	public boolean checkMessages(String groupId, List<ChatMessage> list, boolean send) {
		return !TextUtils.isEmpty(groupId);
	}

	/** Accepts the batches of every named group. */
	@Override
	public boolean checkMessageMap(Map<String, List<ChatMessage>> map, boolean send) {
		return map != null && !map.isEmpty();
	}

	/** Tribe message items, each stored under its session (the tribe conversation). */
	@Override
	public void onGroup(List<MessageItem> list, boolean bMainAccount) {
		if (list == null) {
			return;
		}
		for (MessageItem item : list) {
			if (!TextUtils.isEmpty(item.getSessionId())) {
				storeMessages(tribeConversationId(item.getSessionId()), YWConversationType.Tribe,
						java.util.Collections.singletonList(item), false);
			}
		}
	}

	/** The text of a tribe notice becomes the conversation's latest content. */
	@Override
	public void onNotify(long groupId, String content) {
		updateTribeContent(groupId, content);
	}

	@Override
	public void onDetail(long groupId, String title, String content) {
		updateTribeContent(groupId, content);
	}

	private void updateTribeContent(long groupId, String content) {
		String segment = segment();
		if (TextUtils.isEmpty(segment) || content == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(ConversationContract.contentColumn, content);
		DataBaseUtils.updateValue(context, ConversationContract.contentUri, segment,
				ConversationContract.conversationIdColumn + "=?", new String[] { ConversationTypes.tribeId + groupId }, values);
	}

	/** Not a conversation change: logged only. */
	@Override
	public void onStatus(byte opType, String status) {
		DiagnosticLog.debug(TAG, "group status " + opType + " " + status);
	}

	/** Read counts of sent tribe messages are not kept in the conversation: logged only. */
	@Override
	public void onBatch(long msgid, String lastId, List<String> idList, int count) {
		DiagnosticLog.debug(TAG, "read batch of " + msgid + ": " + count);
	}

	@Override
	public void onCountChange(String msgId, int num) {
		DiagnosticLog.debug(TAG, "read count of " + msgId + ": " + num);
	}

	@Override
	public void onTag(String tag) {
		DiagnosticLog.debug(TAG, "group tag " + tag);
	}

	// ---- ChatCallback: P2P messages ----

	/** P2P messages; a batch of older messages (old) is stored as read. */
	@Override
	public void onBatchItems(List<MessageItem> list, boolean old) {
		storeP2PMessages(list, old);
	}

	@Override
	public boolean handleList(long list, List<ChatMessage> sendMsgStateChange, boolean isSuperTribe) {
		storeP2PMessages(sendMsgStateChange, false);
		return sendMsgStateChange != null && !sendMsgStateChange.isEmpty();
	}

	/** Message changes are not conversation content: they are not handled here. */
	@Override
	public boolean handleItems(long list, List<MessageChange> msgChange, boolean isSuperTribe) {
		return false;
	}

	@Override
	public boolean handleUpdate(long data, String param, int ret, String reason, String notifyString,
			String notifyAuthor, boolean b) {
		return false;
	}

	@Override
	public void onLongInt(long id, int value) {
		DiagnosticLog.debug(TAG, "chat value " + id + " " + value);
	}

	@Override
	public void onUpdate(String data, String param, int ret, int flag, String paramStr, boolean globalState) {
		DiagnosticLog.debug(TAG, "chat update " + data + " " + ret);
	}

	// ---- MessageCallback: login progress of the account ----
	// Conversation rows live in the account's tables and need nothing at login or logout, so
	// these events are accepted without action.

	@Override
	public void onReady() {
	}

	@Override
	public void onType(byte type) {
	}

	@Override
	public void onMessage(byte messageType, String contentType, String message) {
	}

	@Override
	public void onCount(int unread) {
	}

	@Override
	public void onRange(int backward, int forward, int response) {
	}

	@Override
	public void onText(String message) {
	}

	@Override
	public void onPair(String id, String error) {
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onFailure(String appKey, String receive) {
	}

	@Override
	public void onCancel() {
	}

	// ---- ContactCallback ----
	// Contact names and groups are not stored in conversation rows (ContactManager2 keeps them),
	// so these events are accepted without action.

	@Override
	public void onContactUpdate(byte opType, String accountId, String appKey, String showName, boolean autoReply) {
	}

	@Override
	public void onGroupChanged(int sessionId, List<UserChggroup> groupList, long relationSwitch) {
	}

	@Override
	public void onRecommendations(List<FriendRecommendItem> itemList, boolean notEmpty) {
	}
}
