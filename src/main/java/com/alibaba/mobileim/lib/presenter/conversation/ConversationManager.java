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
import com.alibaba.mobileim.lib.presenter.message.MessageConverter;
import com.alibaba.mobileim.lib.presenter.message.MessageManager;

import com.alibaba.mobileim.ConversationChangeListener;
import com.alibaba.mobileim.StateListener;
import com.alibaba.mobileim.SyncListener;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.ConversationEntry;
import com.alibaba.mobileim.conversation.ConversationListener;
import com.alibaba.mobileim.conversation.ConversationListener2;
import com.alibaba.mobileim.conversation.MessageProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The conversations of one logged-in account on the receiving side: every message the channel
 * delivers (P2P through ChatCallback, tribe through GroupMessageCallback) is written to the
 * account's message table, and its conversation row (latest content, time, author, unread count)
 * is created or updated in the conversation table that ConversationListModel loads.
 */
public class ConversationManager implements GroupMessageCallback, ChatCallback, MessageCallback, ContactCallback,
		PresenterStore {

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
		for (Conversation conversation : conversations) {
			if (conversationId.equals(conversation.getConversationId())) {
				conversations.remove(conversation);
			}
		}
		notifyUnreadChange();
	}

	/**
	 * The conversation was read on this device: its unread count is cleared and the read is
	 * queued on the account's MessageManager and sent for confirmation to the server.
	 */
	public void markRead(String conversationId) {
		String segment = segment();
		if (TextUtils.isEmpty(segment) || TextUtils.isEmpty(conversationId)) {
			return;
		}
		long now = account().getServerTime() / 1000;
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
			messageManager.sendPendingReads();
		}
		final Conversation conversation = findConversation(conversationId);
		if (conversation instanceof ConversationPresenter) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					((ConversationPresenter) conversation).getModel().setUnReadCount(0);
				}
			});
		}
		notifyUnreadChange();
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

	/** The channel's message as a stored Message of conversationId (MessageConverter, no sent or read marks). */
	private Message toMessage(ChatMessage chat, String conversationId) {
		Message message = new MessageConverter(context, null).convert(chat, null);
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
		final List<Message> stored = new ArrayList<Message>(rows.length);
		for (int i = 0; i < rows.length; i++) {
			ChatMessage chat = messages.get(i);
			Message message = toMessage(chat, conversationId);
			stored.add(message);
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
		deliver(conversationId, stored);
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
		if (unread > 0) {
			notifyUnreadChange();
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
	public void onUpdate(final String data, String param, final int ret, int flag, String paramStr, boolean globalState) {
		DiagnosticLog.debug(TAG, "chat update " + data + " " + ret);
		final Conversation conversation = findConversation(data);
		if ("input".equals(param) && conversation instanceof P2PConversationPresenter) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					((P2PConversationPresenter) conversation).setTypingState((byte) ret, data);
				}
			});
		}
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

	// ---- PresenterStore: the conversations of the account and their listeners ----

	private final List<Conversation> conversations = new CopyOnWriteArrayList<Conversation>();
	private final Set<ConversationEntry> items = new CopyOnWriteArraySet<ConversationEntry>();
	private final Set<ConversationListener2> conversationListeners = new CopyOnWriteArraySet<ConversationListener2>();
	private final Set<ConversationListener> members = new CopyOnWriteArraySet<ConversationListener>();
	private final Set<ConversationChangeListener> changeListeners = new CopyOnWriteArraySet<ConversationChangeListener>();
	private final Set<SyncListener> syncListeners = new CopyOnWriteArraySet<SyncListener>();
	private final Set<StateListener> stateListeners = new CopyOnWriteArraySet<StateListener>();
	private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
	private MessageProvider messageProvider;

	/** Received messages of a conversation held in memory go into its message list (main thread). */
	private void deliver(final String conversationId, final List<Message> messages) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Conversation conversation = findConversation(conversationId);
				ConversationService service = null;
				if (conversation == null && session instanceof com.alibaba.mobileim.lib.presenter.config.TribePresenter) {
					service = ConversationService.of((com.alibaba.mobileim.lib.presenter.config.TribePresenter) session, context);
					conversation = service.getConversationById(conversationId);
				}
				if (conversation instanceof ConversationItem) {
					for (Message message : messages) {
						((ConversationItem) conversation).appendMessage(message);
					}
				} else if (service != null) {
					// a new conversation: the list is read again once the rows are written
					service.loadConversations();
				}
			}
		});
	}

	private void notifyUnreadChange() {
		for (ConversationListener listener : members) {
			listener.onUnreadChange();
		}
	}

	/**
	 * Writes a conversation row given whole (a conversation's own save): it replaces the row, and
	 * what is known of the row follows it.
	 */
	void saveRow(ContentValues values) {
		String segment = segment();
		String conversationId = values.getAsString(ConversationContract.conversationIdColumn);
		if (TextUtils.isEmpty(segment) || TextUtils.isEmpty(conversationId)) {
			return;
		}
		synchronized (rows) {
			RowState state = rows.get(conversationId);
			if (state == null) {
				state = new RowState();
				rows.put(conversationId, state);
			}
			state.exists = true;
			Long time = values.getAsLong(ConversationContract.messageTimeColumn);
			state.messageTime = time != null ? time : 0;
			Integer unread = values.getAsInteger(ConversationContract.unReadCountColumn);
			state.unreadCount = unread != null ? unread : 0;
			DataBaseUtils.replaceValues(context, ConversationContract.contentUri, segment, values);
		}
	}

	/** Hands the conversations held in memory to the callback. */
	@Override
	public void loadConversations(CallbackListener cb) {
		if (cb != null) {
			cb.onSuccess(getConversations());
		}
	}

	/** The newest initSize stored messages of the account (oldest first) go to the callback. */
	@Override
	public void loadMessages(int initSize, boolean newMessage, boolean scrollBottom, CallbackListener cb) {
		List<Message> result = new ArrayList<Message>();
		String segment = segment();
		if (!TextUtils.isEmpty(segment) && initSize > 0) {
			Cursor cursor = DataBaseUtils.query2(context, MessageContract.contentUri, segment, null,
					MessageContract.deletedColumn + "=?", new String[] { "0" },
					MessageContract.timeColumn + " desc limit " + initSize);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						result.add(0, new Message(cursor));
					}
				} finally {
					cursor.close();
				}
			}
		}
		if (cb != null) {
			cb.onSuccess(result);
		}
	}

	/** Sends the read confirmations waiting on the account's MessageManager. */
	@Override
	public void sendReceipt(int type, CallbackListener cb) {
		MessageManager messageManager = session.getMessageManager();
		if (messageManager != null) {
			messageManager.sendPendingReads();
		}
		if (cb != null) {
			cb.onSuccess();
		}
	}

	@Override
	public void addConversationListener(ConversationListener2 listener) {
		if (listener != null) {
			conversationListeners.add(listener);
		}
	}

	@Override
	public void addMemberListener(ConversationListener listener) {
		if (listener != null) {
			members.add(listener);
		}
	}

	@Override
	public void setMessageProvider(MessageProvider msgProvider) {
		this.messageProvider = msgProvider;
	}

	@Override
	public void addConversation(Conversation conversation) {
		if (conversation != null && findConversation(conversation.getConversationId()) == null) {
			conversations.add(conversation);
		}
	}

	/** Clears the unread count of the conversation when asked. */
	@Override
	public void updateConversation(Conversation conversation, boolean isCleanUnreadNum, CallbackListener cb) {
		if (conversation != null && isCleanUnreadNum) {
			markRead(conversation.getConversationId());
		}
		if (cb != null) {
			cb.onSuccess(conversation);
		}
	}

	@Override
	public void addConversationChangeListener(ConversationChangeListener listener) {
		if (listener != null) {
			changeListeners.add(listener);
		}
	}

	@Override
	public void addSyncListener(SyncListener syncListener) {
		if (syncListener != null) {
			syncListeners.add(syncListener);
		}
	}

	@Override
	public void addStateListener(StateListener stateListener) {
		if (stateListener != null) {
			stateListeners.add(stateListener);
		}
	}

	@Override
	public boolean addItem(ConversationEntry item) {
		return item != null && items.add(item);
	}

	/** The conversation with the user (or, for a tribe type, the tribe) of this id. */
	@Override
	public Conversation getConversation(String targetId, int type) {
		if (TextUtils.isEmpty(targetId)) {
			return null;
		}
		YWConversationType conversationType = YWConversationType.valueOf(type);
		if (conversationType == YWConversationType.Tribe || conversationType == YWConversationType.HJTribe) {
			return findConversation(tribeConversationId(targetId));
		}
		return findConversation(targetId);
	}

	@Override
	public void removeConversationListener(ConversationListener2 listener) {
		conversationListeners.remove(listener);
	}

	@Override
	public void removeMemberListener(ConversationListener listener) {
		members.remove(listener);
	}

	/** Removes the conversation: its row and its messages are deleted. */
	@Override
	public void removeConversation(Conversation conversation) {
		if (conversation != null) {
			removeConversation(conversation.getConversationId());
		}
	}

	/** Removes the conversation with this id: its row and its messages are deleted. */
	@Override
	public void removeConversation(String conversationId) {
		String segment = segment();
		deleteConversation(conversationId);
		if (!TextUtils.isEmpty(segment) && !TextUtils.isEmpty(conversationId)) {
			DataBaseUtils.deleteValue(context, MessageContract.contentUri, segment,
					MessageContract.conversationIdColumn + "=?", new String[] { conversationId });
		}
	}

	/** A contact was blocked: the conversation with it goes. */
	@Override
	public void onBlackContactAdded(String userId) {
		removeConversation(userId);
	}

	@Override
	public void removeConversationChangeListener(ConversationChangeListener listener) {
		changeListeners.remove(listener);
	}

	@Override
	public void removeSyncListener(SyncListener syncListener) {
		syncListeners.remove(syncListener);
	}

	@Override
	public void removeStateListener(StateListener stateListener) {
		stateListeners.remove(stateListener);
	}

	@Override
	public boolean removeItem(ConversationEntry item) {
		return item != null && items.remove(item);
	}

	@Override
	public Conversation findConversation(String conversationId) {
		if (conversationId == null) {
			return null;
		}
		for (Conversation conversation : conversations) {
			if (conversationId.equals(conversation.getConversationId())) {
				return conversation;
			}
		}
		return null;
	}

	@Override
	public List<Conversation> getConversations() {
		return conversations;
	}

	/** Conversations need nothing to start: their rows follow the messages as they come. */
	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	/** The sum of the unread counts of the account's conversations. */
	@Override
	public int getUnreadCount() {
		String segment = segment();
		if (TextUtils.isEmpty(segment)) {
			return 0;
		}
		Map<String, Integer> counts = new java.util.HashMap<String, Integer>();
		Cursor cursor = DataBaseUtils.query2(context, ConversationContract.contentUri, segment,
				new String[] { ConversationContract.conversationIdColumn, ConversationContract.unReadCountColumn },
				null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					counts.put(cursor.getString(0), cursor.getInt(1));
				}
			} finally {
				cursor.close();
			}
		}
		synchronized (rows) {
			for (Map.Entry<String, RowState> entry : rows.entrySet()) {
				if (entry.getValue().exists) {
					counts.put(entry.getKey(), entry.getValue().unreadCount);
				}
			}
		}
		int total = 0;
		for (Integer count : counts.values()) {
			total += Math.max(0, count);
		}
		return total;
	}

	@Override
	public Set<ConversationListener> getMembers() {
		return members;
	}

	@Override
	public MessageProvider getMessageProvider() {
		return messageProvider;
	}
}
