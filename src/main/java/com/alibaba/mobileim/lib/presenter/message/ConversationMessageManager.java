package com.alibaba.mobileim.lib.presenter.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.conversation.MessageChangeListener;
import com.alibaba.mobileim.conversation.MessageLoader;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.lib.model.conversation.ConversationTypes;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.DatabaseTables.MessageContract;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.model.message.TemplateMessage;
import com.alibaba.mobileim.lib.presenter.config.AccountSession;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.roaming.CloudMessageService;
import com.alibaba.mobileim.lib.presenter.roaming.ConversationFactory;
import com.alibaba.mobileim.lib.presenter.roaming.RoamingLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The message list of one conversation: pages its messages out of the account's message table
 * (oldest first in the list), a page the table can't fill out of the conversation's cloud loader,
 * keeps added, changed and deleted messages in step with the table, and tells the chat screen's
 * listeners and the conversation's notifier of every change.
 */
public class ConversationMessageManager implements MessageLoader, RoamingLoader {

	/** Cookie of onMessageChanged: the list was (re)loaded or grew at its start. */
	public static final byte CHANGE_LOADED = 0;
	/** Cookie of the notifier's onMessageChanged: messages were removed. */
	public static final byte CHANGE_DELETED = 1;
	/** Cookie of onMessageChanged: the peer's typing state changed. */
	public static final byte CHANGE_INPUT_STATUS = 2;

	/** Sub type of a local system notice (shown centred, never sent). */
	public static final int SUBTYPE_SYSTEM = -1;

	protected final Context context;
	protected final AccountSession session;
	protected final String conversationId;
	protected final YWConversationType conversationType;
	/** Oldest first; the chat screen shows this list. */
	protected final List<YWMessage> messages = new CopyOnWriteArrayList<YWMessage>();
	private final CopyOnWriteArraySet<MessageChangeListener> listeners = new CopyOnWriteArraySet<MessageChangeListener>();
	private MessageChangeListener notifier;
	/** The contact shown as typing, or null. */
	private IWxContact typingContact;
	private long lastLocalId;
	/** The conversation's roaming history (ConversationFactory.createConversation), made when first asked. */
	private CloudMessageService cloudLoader;

	public ConversationMessageManager(Context context, AccountSession session, String conversationId,
			YWConversationType conversationType) {
		this.context = context;
		this.session = session;
		this.conversationId = conversationId;
		this.conversationType = conversationType;
	}

	/** The conversation's own listener, told after the chat screen's listeners. */
	public void setNotifier(MessageChangeListener notifier) {
		this.notifier = notifier;
	}

	@Override
	public void addMessageListener(MessageChangeListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeMessageListener(MessageChangeListener listener) {
		listeners.remove(listener);
	}

	public List<YWMessage> getMessages() {
		return messages;
	}

	/** The newest message in the list, or null. */
	public YWMessage getLastMessage() {
		int size = messages.size();
		return size > 0 ? messages.get(size - 1) : null;
	}

	/** The contact shown as typing, or null when nobody is. */
	public IWxContact getTypingContact() {
		return typingContact;
	}

	/**
	 * Replaces the list with the newest count messages of the conversation (not deleted ones) and
	 * returns it; the callback gets the list too.
	 */
	@Override
	public List<YWMessage> loadMessages(int count, final CallbackListener callback) {
		List<Message> loaded = query(null, count);
		messages.clear();
		messages.addAll(loaded);
		notifyChanged(CHANGE_LOADED);
		if (callback != null) {
			// Reported after the list is returned: the chat presenter reads the returned list in
			// its callback.
			new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(messages);
				}
			});
		}
		return messages;
	}

	/**
	 * Puts up to count messages older than the oldest in the list at its start; the callback gets
	 * the ones loaded (oldest first).
	 */
	@Override
	public void loadMoreMessages(int count, CallbackListener callback) {
		YWMessage oldest = messages.isEmpty() ? null : messages.get(0);
		List<Message> loaded = query(oldest, count);
		if (!loaded.isEmpty()) {
			messages.addAll(0, loaded);
			notifyChanged(CHANGE_LOADED);
		}
		if (loaded.size() < count && callback != null) {
			// the rest comes from the cloud loader (which reads the table only while IMConfig's
			// local-only is on); it stores the page and hands it to loadMessages below
			callback.onProgress(50);
			List<YWMessage> shown = new ArrayList<YWMessage>(messages);
			Collections.reverse(shown);
			cloudLoader(count).sendToRemote(callback, this, shown, true, null, false, true, true, false);
		} else if (callback != null) {
			callback.onSuccess(loaded);
		}
	}

	private CloudMessageService cloudLoader(int count) {
		if (cloudLoader == null) {
			boolean tribe = conversationType == YWConversationType.Tribe || conversationType == YWConversationType.HJTribe;
			cloudLoader = ConversationFactory.createConversation(conversationId, context, (TribePresenter) session,
					conversationType, tribe ? Long.parseLong(conversationId.substring(ConversationTypes.tribeId.length())) : 0,
					ImUtils.toLongUserId(conversationId), count);
		}
		return cloudLoader;
	}

	/**
	 * A page of the cloud loader (stored, oldest first): the messages not in the list go in by their
	 * time, within a second by message id (the table's order). Its code 9 (the roaming password is
	 * wanted) reaches the callback as the kit's error 5.
	 */
	@Override
	public void loadMessages(String userId, int code, List<YWMessage> page, CallbackListener callback) {
		if (code == 9) {
			callback.onError(5, userId);
			return;
		}
		List<YWMessage> added = new ArrayList<YWMessage>();
		for (int i = 0; page != null && i < page.size(); i++) {
			YWMessage message = page.get(i);
			if (indexOf((ChatMessage) message) < 0) {
				int at = 0;
				while (at < messages.size() && (messages.get(at).getTime() < message.getTime()
						|| messages.get(at).getTime() == message.getTime() && messages.get(at).getMsgId() <= message.getMsgId())) {
					at++;
				}
				messages.add(at, message);
				added.add(message);
			}
		}
		if (!added.isEmpty()) {
			notifyChanged(CHANGE_LOADED);
		}
		callback.onSuccess(added);
	}

	@Override
	public void setListener(CallbackListener listener) {
	}

	/** Newest count rows (before the given message in this order when given: older, or of its second with a smaller id), returned oldest first (within a second by message id, which a client makes from its send time). */
	private List<Message> query(YWMessage before, int count) {
		List<Message> result = new ArrayList<Message>();
		String segment = segment();
		if (segment == null || count <= 0) {
			return result;
		}
		String selection = MessageContract.conversationIdColumn + "=? and " + MessageContract.deletedColumn + "=?";
		String[] args;
		if (before != null) {
			selection += " and (" + MessageContract.timeColumn + "<? or " + MessageContract.timeColumn + "=? and "
					+ MessageContract.messageIdColumn + "<?)";
			String time = String.valueOf(before.getTime());
			args = new String[]{conversationId, "0", time, time, String.valueOf(before.getMsgId())};
		} else {
			args = new String[]{conversationId, "0"};
		}
		Cursor cursor = DataBaseUtils.query2(context, MessageContract.contentUri, segment, null, selection, args,
				MessageContract.timeColumn + " desc, " + MessageContract.messageIdColumn + " desc limit " + count);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					Message message = new Message(cursor);
					result.add(message.getSubType() == 65 ? new TemplateMessage(cursor) : message);
				}
			} finally {
				cursor.close();
			}
		}
		Collections.reverse(result);
		return result;
	}

	/**
	 * Stores the message and puts it in the list (replacing the one with the same id and author);
	 * listeners are told when notify is set.
	 */
	public void addMessage(YWMessage message, boolean notify) {
		if (message == null) {
			return;
		}
		Message msg = (Message) message;
		if (msg.getConversationId() == null) {
			msg.setConversationId(conversationId);
		}
		int index = indexOf(msg);
		if (index >= 0) {
			messages.set(index, msg);
		} else {
			messages.add(msg);
		}
		save(msg);
		if (notify) {
			notifyReceived();
		}
	}

	/** Saves the changed state of a message in the list and in the table. */
	@Override
	public void updateMessage(YWMessage message) {
		if (message == null) {
			return;
		}
		Message msg = (Message) message;
		int index = indexOf(msg);
		if (index >= 0) {
			messages.set(index, msg);
		}
		save(msg);
		notifyUpdated();
	}

	@Override
	public void deleteMessage(YWMessage message) {
		deleteMessage((ChatMessage) message, true);
	}

	/**
	 * Takes the message out of the list and marks its row deleted; listeners are told when notify
	 * is set.
	 */
	public void deleteMessage(ChatMessage message, boolean notify) {
		if (message == null) {
			return;
		}
		int index = indexOf(message);
		if (index >= 0) {
			messages.remove(index);
		}
		String segment = segment();
		if (segment != null) {
			ContentValues values = new ContentValues();
			values.put(MessageContract.deletedColumn, 1);
			DataBaseUtils.updateValue(context, MessageContract.contentUri, segment,
					MessageContract.messageIdColumn + "=? and " + MessageContract.sendIdColumn + "=? and "
							+ MessageContract.conversationIdColumn + "=?",
					new String[]{String.valueOf(message.getMsgId()), message.getAuthorId(), conversationId}, values);
		}
		if (notify) {
			notifyDeleted();
		}
	}

	/** Empties the list and deletes every message row of the conversation. */
	@Override
	public void deleteAllMessages() {
		messages.clear();
		String segment = segment();
		if (segment != null) {
			DataBaseUtils.deleteValue(context, MessageContract.contentUri, segment,
					MessageContract.conversationIdColumn + "=?", new String[]{conversationId});
		}
		notifyDeleted();
	}

	/** Shows the contact as typing. */
	public void showInputStatus(IWxContact contact) {
		typingContact = contact;
		notifyChanged(CHANGE_INPUT_STATUS);
	}

	/** Hides the typing state, if shown. */
	public void clearInputStatus() {
		if (typingContact != null) {
			typingContact = null;
			notifyChanged(CHANGE_INPUT_STATUS);
		}
	}

	/**
	 * Adds a local system notice (stored, not sent) with this text, on behalf of authorId, at the
	 * current server time.
	 */
	public void addSystemMessage(String authorId, String text) {
		Message msg = new Message(nextLocalId());
		msg.setConversationId(conversationId);
		msg.setAuthorId(authorId);
		msg.setContent(text);
		msg.setSubType(SUBTYPE_SYSTEM);
		msg.setFrom("local");
		msg.setTime(session.getServerTime() / 1000);
		msg.setHasSend(YWMessageType.SendState.sended);
		msg.setHasRead(YWMessageType.ReadState.read);
		addMessage(msg, true);
	}

	/** Local notices get negative ids, so they never clash with server message ids. */
	private synchronized long nextLocalId() {
		long id = -System.currentTimeMillis();
		if (id >= lastLocalId) {
			id = lastLocalId - 1;
		}
		lastLocalId = id;
		return id;
	}

	private int indexOf(ChatMessage message) {
		for (int i = messages.size() - 1; i >= 0; i--) {
			ChatMessage item = (ChatMessage) messages.get(i);
			if (item == message || (item.getMsgId() == message.getMsgId()
					&& equal(item.getAuthorId(), message.getAuthorId()))) {
				return i;
			}
		}
		return -1;
	}

	private static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	protected void save(Message message) {
		String segment = segment();
		if (segment != null) {
			DataBaseUtils.replaceValues(context, MessageContract.contentUri, segment, message.getContentValues());
		}
	}

	/** The table segment of the logged-in account, or null before login. */
	protected String segment() {
		Account account = session.getChannelSession();
		return account != null ? account.getAccountId() : null;
	}

	protected void notifyReceived() {
		for (MessageChangeListener listener : listeners) {
			listener.onMessageReceived();
		}
		if (notifier != null) {
			notifier.onMessageReceived();
		}
	}

	protected void notifyUpdated() {
		for (MessageChangeListener listener : listeners) {
			listener.onMessageUpdated();
		}
		if (notifier != null) {
			notifier.onMessageUpdated();
		}
	}

	/** Messages were removed: the chat's listeners redraw, the conversation's notifier hears CHANGE_DELETED. */
	protected void notifyDeleted() {
		for (MessageChangeListener listener : listeners) {
			listener.onMessageUpdated();
		}
		if (notifier != null) {
			notifier.onMessageChanged(CHANGE_DELETED);
		}
	}

	protected void notifyChanged(byte cookie) {
		for (MessageChangeListener listener : listeners) {
			listener.onMessageChanged(cookie);
		}
		if (notifier != null) {
			notifier.onMessageChanged(cookie);
		}
	}
}
