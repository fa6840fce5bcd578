package com.alibaba.mobileim.lib.presenter.conversation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.conversation.AuthCheckListener;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.InputStatusListener;
import com.alibaba.mobileim.conversation.MessageBuilder;
import com.alibaba.mobileim.conversation.MessageChangeListener;
import com.alibaba.mobileim.conversation.MessageLoader;
import com.alibaba.mobileim.conversation.MessageSender;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.ConversationTables.ConversationContract;
import com.alibaba.mobileim.lib.model.database2.DatabaseTables.MessageContract;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.presenter.contact.ContactManager;
import com.alibaba.mobileim.lib.presenter.contact.ContactPresenter;
import com.alibaba.mobileim.lib.presenter.message.ConversationMessageManager;
import com.alibaba.mobileim.lib.presenter.message.send.MessageSendStub;
import com.alibaba.mobileim.utility.AppInitializer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * One conversation of the list (base of the P2P, shop, tribe and custom presenters): its row
 * (model), its message list (messageManager), the sending of its messages and the listeners of
 * the chat screen. Changes of its messages update the row and are reported to the list model
 * (observer) on the main thread.
 */
public abstract class ConversationPresenter implements Conversation, ConversationItem, MessageSender {

	/** A chat screen's listener of the message list; also told when the account is kicked off. */
	public interface ConversationListener extends MessageChangeListener {
		void onKicked(String nick);
	}

	protected ConversationModel model;
	protected ConversationMessageManager messageManager;
	/** Sends the messages of the conversation through the channel. */
	protected MessageSendStub messageHandler = new MessageSendStub();
	protected Set<InputStatusListener> listeners = new CopyOnWriteArraySet<InputStatusListener>();
	/** The list model holding this conversation. */
	protected ConversationItem.ConversationItemListener observer;
	/** Told of every change of the message list; keeps the row in step. */
	protected MessageChangeListener listenerNotifier;
	protected String name;
	protected ContactPresenter contactPresenter;
	protected final Handler uiHandler = new Handler(Looper.getMainLooper());
	protected TribePresenter imContext;
	protected Context context;

	private final Set<AuthCheckListener> authCheckListeners = new CopyOnWriteArraySet<AuthCheckListener>();
	/** Messages whose send has not answered yet. */
	private final Set<YWMessage> sendingMessages = Collections.synchronizedSet(new HashSet<YWMessage>());
	private long sortTime;
	private boolean selected;

	protected ConversationPresenter(TribePresenter presenter, ConversationItem.ConversationItemListener listener,
			ConversationModel model, Context context) {
		this.imContext = presenter;
		this.observer = listener;
		this.model = model;
		this.context = context;
		ContactManager contactManager = presenter.getContactManager();
		if (contactManager instanceof ContactPresenter) {
			contactPresenter = (ContactPresenter) contactManager;
		}
		messageManager = new ConversationMessageManager(context, presenter, model.getConversationId(), model.getType());
		listenerNotifier = new MessageChangeListener() {
			@Override
			public void onMessageUpdated() {
			}

			@Override
			public void onMessageReceived() {
			}

			@Override
			public void onMessageChanged(byte cookie) {
				if (cookie == ConversationMessageManager.CHANGE_DELETED) {
					updateConversation(0, false, 0, 0);
				}
			}
		};
		messageManager.setNotifier(listenerNotifier);
	}

	/** Base of the callbacks of a send: the message's state follows the answer. */
	protected class SendCallback implements CallbackListener {
		protected final YWMessage message;
		protected final CallbackListener listener;

		protected SendCallback(YWMessage message, CallbackListener listener) {
			this.message = message;
			this.listener = listener;
			sendingMessages.add(message);
		}

		@Override
		public void onSuccess(final Object... result) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					sendingMessages.remove(message);
					((Message) message).setHasSend(YWMessageType.SendState.sended);
					messageManager.updateMessage(message);
					if (listener != null) {
						listener.onSuccess(result);
					}
				}
			});
		}

		@Override
		public void onError(final int code, final String info) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					sendingMessages.remove(message);
					((Message) message).setHasSend(YWMessageType.SendState.failed);
					messageManager.updateMessage(message);
					if (listener != null) {
						listener.onError(code, info);
					}
				}
			});
		}

		@Override
		public void onProgress(int code) {
			if (listener != null) {
				listener.onProgress(code);
			}
		}
	}

	public ConversationModel getModel() {
		return model;
	}

	@Override
	public String getConversationId() {
		return model.getConversationId();
	}

	@Override
	public YWConversationType getConversationType() {
		return model.getType();
	}

	@Override
	public YWConversationType getType() {
		return model.getType();
	}

	@Override
	public String getTitle() {
		if (!TextUtils.isEmpty(name)) {
			return name;
		}
		return model.getTitle() != null ? model.getTitle() : model.getConversationId();
	}

	/** The summary shown under the title: the content of the row. */
	public String getTitle2() {
		return model.getContent();
	}

	@Override
	public String[] getMemberIds() {
		return model.getUserIds();
	}

	@Override
	public long getSortTime() {
		return sortTime;
	}

	@Override
	public void setSortTime(long sortTime) {
		this.sortTime = sortTime;
	}

	@Override
	public boolean isTop() {
		return model.isTop();
	}

	/** The list's selection mark of the entry. */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public YWMessage getLastMessage() {
		YWMessage last = messageManager.getLastMessage();
		return last != null ? last : model.getLatestMessage();
	}

	@Override
	public long getLastTime() {
		return model.getMessageTime();
	}

	/** The row keeps no draft. */
	@Override
	public boolean hasDraft() {
		return false;
	}

	/** The unread count of the conversation. */
	@Override
	public int getMessageCount() {
		return model.getUnReadCount();
	}

	@Override
	public MessageLoader getMessageLoader() {
		return messageManager;
	}

	@Override
	public MessageSender getMessageSender() {
		return this;
	}

	@Override
	public void addAuthCheckListener(AuthCheckListener listener) {
		if (listener != null) {
			authCheckListeners.add(listener);
		}
	}

	@Override
	public void removeAuthCheckListener(AuthCheckListener listener) {
		authCheckListeners.remove(listener);
	}

	public void addInputStatusListener(InputStatusListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeInputStatusListener(InputStatusListener listener) {
		listeners.remove(listener);
	}

	/** Whether a send of this message is still waiting for its answer. */
	public boolean isSending(YWMessage message) {
		return sendingMessages.contains(message);
	}

	// ---- messages ----

	/** Fills what a new message of this conversation lacks: conversation, author, time, state. */
	protected void initMessage(YWMessage message) {
		Message msg = (Message) message;
		msg.setConversationId(model.getConversationId());
		if (TextUtils.isEmpty(msg.getAuthorId())) {
			Account account = imContext.getChannelSession();
			msg.setAuthorId(account != null ? account.getLongUserId() : imContext.getUserId());
		}
		if (msg.getTime() <= 0) {
			msg.setTime(imContext.getServerTime() / 1000);
		}
		msg.setHasRead(YWMessageType.ReadState.read);
	}

	/** Stores the message in the message table (it is not put in the list). */
	protected void saveMessage(Message message) {
		if (message.getConversationId() == null) {
			message.setConversationId(model.getConversationId());
		}
		String segment = segment();
		if (segment != null) {
			DataBaseUtils.replaceValues(context, MessageContract.contentUri, segment, message.getContentValues());
		}
	}

	/**
	 * The part of a send common to all conversations: the message is filled, shown as sending and
	 * stored, and the conversation moves to it. The subclass then sends it.
	 */
	@Override
	public void sendMessage(YWMessage message, long timeout, CallbackListener listener) {
		initMessage(message);
		((Message) message).setHasSend(YWMessageType.SendState.sending);
		messageManager.addMessage(message, true);
		updateConversation(0, false, 0, 0);
	}

	@Override
	public void sendMessage(String content, CallbackListener listener) {
		sendMessageWithExtra(content, null, listener);
	}

	/** Sends a text message (sub type 0) with the given content. */
	@Override
	public void sendMessageWithExtra(String content, Object extra, CallbackListener listener) {
		sendMessage(MessageBuilder.createTextMessage(content), 120, listener);
	}

	/** Tells the peer that the user types (or stopped), as setInputState does. */
	@Override
	public void setTyping(boolean typing, CallbackListener listener) {
		setInputState(typing ? WXType.WXInpuState.inputText : WXType.WXInpuState.stopInput);
		if (listener != null) {
			listener.onSuccess();
		}
	}

	/** A message of this conversation, stored and put in the list; the row follows it. */
	@Override
	public void addMessage(Message message, boolean notify) {
		messageManager.addMessage(message, notify);
		updateConversation(0, false, 0, 0);
	}

	/**
	 * A message received for this conversation: it goes into the list, and it counts as unread
	 * unless it is the user's own or the conversation is open on screen.
	 */
	@Override
	public void appendMessage(YWMessage message) {
		Message msg = (Message) message;
		boolean own = isOwn(msg);
		boolean open = TextUtils.equals(AccountManager.getInstance().getCurrentConversationId(),
				model.getConversationId());
		msg.setHasRead(own || open ? YWMessageType.ReadState.read : YWMessageType.ReadState.unread);
		messageManager.addMessage(msg, true);
		updateConversation(own || open ? 0 : 1, true, 0, 0);
	}

	private boolean isOwn(YWMessage message) {
		Account account = imContext.getChannelSession();
		return account != null && message.getAuthorId() != null
				&& ImUtils.isSameUser(message.getAuthorId(), account.getLongUserId());
	}

	/**
	 * Brings the row up to the newest message of the list: its summary, time and author; newCount
	 * received messages are added to the unread count (when load is set). The row is saved and the
	 * list model told. Returns the newest message.
	 */
	protected ChatMessage updateConversation(int newCount, boolean load, int beginIndex, int endIndex) {
		YWMessage last = messageManager.getLastMessage();
		if (last != null && last.getTime() >= model.getMessageTime()) {
			model.setLatestMessage(last);
			model.setLatestAuthorId(last.getAuthorId());
			model.setContent(AppInitializer.getMessageSummary(last, imContext.getUserId(), getType()));
			model.setMessageTime(last.getTime());
		}
		if (load && newCount > 0) {
			model.setUnReadCount(model.getUnReadCount() + newCount);
		}
		notifyConversationUpdated();
		return (ChatMessage) last;
	}

	/** Saves the row and tells the list model, on the main thread. */
	protected void notifyConversationUpdated() {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (observer != null) {
					observer.onConversationUpdated(ConversationPresenter.this);
				} else {
					saveConversation();
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			uiHandler.post(task);
		}
	}

	// ---- the row ----

	/** Writes the row of the conversation (insert or replace). */
	public void saveConversation() {
		ConversationManager store = store();
		if (store != null) {
			store.saveRow(model.toContentValues());
			return;
		}
		String segment = segment();
		if (segment != null) {
			DataBaseUtils.replaceValues(context, ConversationContract.contentUri, segment, model.toContentValues());
		}
	}

	/** Deletes the row of the conversation. */
	public void deleteConversationData() {
		ConversationManager store = store();
		if (store != null) {
			store.deleteConversation(model.getConversationId());
			return;
		}
		String segment = segment();
		if (segment != null) {
			DataBaseUtils.deleteValue(context, ConversationContract.contentUri, segment,
					ConversationContract.conversationIdColumn + "=?", new String[]{model.getConversationId()});
		}
	}

	/**
	 * The conversation is new to the list: the rows of its messages deleted (marked) before go,
	 * and its own row is written.
	 */
	public void deleteMessages() {
		String segment = segment();
		if (segment != null) {
			DataBaseUtils.deleteValue(context, MessageContract.contentUri, segment,
					MessageContract.conversationIdColumn + "=? and " + MessageContract.deletedColumn + "=?",
					new String[]{model.getConversationId(), "1"});
		}
		saveConversation();
	}

	/** Clears the unread count of the row; the read is queued for confirmation to the server. */
	public void markRead() {
		model.setUnReadCount(0);
		ConversationManager store = store();
		if (store != null) {
			store.markRead(model.getConversationId());
		}
		notifyConversationUpdated();
	}

	private ConversationManager store() {
		Object store = imContext.getPresenterStore();
		return store instanceof ConversationManager ? (ConversationManager) store : null;
	}

	private String segment() {
		Account account = imContext.getChannelSession();
		return account != null ? account.getAccountId() : null;
	}

	// ---- read state ----

	/** The @-messages the user sent in this conversation (count 0: all). */
	@Override
	public List<YWMessage> loadMessages(String conversationId, int count) {
		return atMessages(conversationId, count, true);
	}

	/** The newest @-messages the user received in this conversation. */
	@Override
	public List<YWMessage> loadRecentMessages(String conversationId, int count) {
		return atMessages(conversationId, count, false);
	}

	/** The stored @-messages of the conversation sent by the user (own) or by others, newest first. */
	private List<YWMessage> atMessages(String conversationId, int count, boolean own) {
		List<YWMessage> result = new ArrayList<YWMessage>();
		String segment = segment();
		Account account = imContext.getChannelSession();
		if (segment == null || account == null || conversationId == null) {
			return result;
		}
		String selection = MessageContract.conversationIdColumn + "=? and " + MessageContract.deletedColumn + "=? and "
				// atFlag is a column without type: a text parameter would not compare as a number
				+ MessageContract.atFlagColumn + ">0 and " + MessageContract.sendIdColumn + (own ? "=?" : "<>?");
		String order = MessageContract.timeColumn + " desc" + (count > 0 ? " limit " + count : "");
		android.database.Cursor cursor = DataBaseUtils.query2(context, MessageContract.contentUri, segment, null,
				selection, new String[]{conversationId, "0", account.getLongUserId()}, order);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					result.add(new Message(cursor));
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * The messages are marked read and saved, the unread count is cleared, and the read is
	 * reported (onMessagesUpdated); the callback gets Boolean true when a message changed.
	 */
	@Override
	public void markMessagesRead(List<YWMessage> messages, CallbackListener callback) {
		List<YWMessage> changed = new ArrayList<YWMessage>();
		if (messages != null) {
			for (YWMessage message : messages) {
				Message msg = (Message) message;
				if (msg.getHasRead() != YWMessageType.ReadState.read) {
					msg.setHasRead(YWMessageType.ReadState.read);
					messageManager.updateMessage(msg);
					changed.add(msg);
				}
			}
		}
		markRead();
		if (changed.isEmpty()) {
			if (callback != null) {
				callback.onSuccess(Boolean.FALSE);
			}
			return;
		}
		onMessagesUpdated(changed, callback);
	}

	@Override
	public void updateMessagesReadStatus(List<YWMessage> messages, CallbackListener callback) {
		onMessagesRead(messages, callback);
	}

	@Override
	public void sendAtMessageReadAck(YWMessage message, CallbackListener callback) {
		onMessageUpdated(message, callback);
	}

	/** The message was read here: the read is reported. */
	public void onMessageUpdated(YWMessage message, CallbackListener callback) {
		List<YWMessage> messages = new ArrayList<YWMessage>();
		messages.add(message);
		onMessagesUpdated(messages, callback);
	}

	/**
	 * Reports that the messages were read; the conversation's read is already queued for the
	 * server (markRead), so the callback gets Boolean true.
	 */
	public void onMessagesUpdated(List<YWMessage> messages, CallbackListener callback) {
		if (callback != null) {
			callback.onSuccess(Boolean.TRUE);
		}
	}

	/** Refreshes the read counts of the messages; here they are kept as they are. */
	public void onMessagesRead(List<YWMessage> messages, CallbackListener callback) {
		if (callback != null) {
			callback.onSuccess(messages);
		}
	}
}
