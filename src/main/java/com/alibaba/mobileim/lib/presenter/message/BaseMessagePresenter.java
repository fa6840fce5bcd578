package com.alibaba.mobileim.lib.presenter.message;

import android.content.Context;
import android.database.Cursor;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.database.DataBaseUtils;
import com.alibaba.mobileim.lib.model.database2.DatabaseTables;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.roaming.CloudMessageService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the roaming message presenters (CloudMessageManager, TribeConversationPresenter): the
 * logged-in account and one conversation, and the reads of that conversation's stored messages
 * (the account's message table). Times are the messages' send times in seconds.
 */
public abstract class BaseMessagePresenter implements CloudMessageService {

	protected Context baseContext;
	protected TribePresenter presenter;
	protected Account account;
	/** The account's (long) user id: the segment of its database tables. */
	protected String accountId;
	protected String conversationId;
	protected YWConversationType conversationType;
	protected long tribeId;

	public BaseMessagePresenter(Context context, TribePresenter presenter) {
		this.baseContext = context;
		this.presenter = presenter;
		this.account = presenter.getChannelSession();
		this.accountId = account.getUserId();
	}

	public BaseMessagePresenter(Context context, TribePresenter presenter, String conversationId,
			YWConversationType conversationType, long tribeId) {
		this(context, presenter);
		this.conversationId = conversationId;
		this.conversationType = conversationType;
		this.tribeId = tribeId;
	}

	/**
	 * Up to count messages of the conversation sent at or before offsetTime (no bound when 0),
	 * oldest first. boundary holds what was already delivered at the page boundary (its first
	 * entry is a marker carrying only the boundary time); those messages are left out.
	 */
	protected List<Message> queryLocalMessages(long offsetTime, List<Message> boundary, int count) {
		Set<Long> skip = new HashSet<Long>();
		if (boundary != null) {
			for (int i = 1; i < boundary.size(); i++) {
				skip.add(boundary.get(i).getMsgId());
			}
		}
		return query(offsetTime, false, skip, 0, count);
	}

	protected List<Message> queryLocalMessages(int limit) {
		return queryLocalMessages(0, null, limit);
	}

	/** The page a presenter shows first: the newest limit messages. */
	protected List<Message> queryMessages(int limit) {
		return queryLocalMessages(limit);
	}

	/** Up to size messages sent after since, oldest first, leaving out those in pending. */
	protected List<Message> loadMessagesSince(long since, List<Message> pending, int size) {
		Set<Long> skip = new HashSet<Long>();
		if (pending != null) {
			for (Message m : pending) {
				skip.add(m.getMsgId());
			}
		}
		return query(since, true, skip, 0, size);
	}

	/**
	 * The limit messages older than those shown (shown is newest first) and reports them to
	 * callback.
	 */
	protected List<Message> loadLocalMessages(CallbackListener callback, List<YWMessage> shown,
			int limit) {
		long offset = 0;
		Set<Long> skip = new HashSet<Long>();
		if (shown != null && !shown.isEmpty() && shown.get(shown.size() - 1) != null) {
			offset = shown.get(shown.size() - 1).getTime();
			for (YWMessage m : shown) {
				if (m != null) {
					skip.add(m.getMsgId());
				}
			}
		}
		List<Message> result = query(offset, false, skip, 0, limit);
		if (callback != null) {
			callback.onSuccess(result);
		}
		return result;
	}

	/**
	 * The limit messages that follow the newest startIndex ones of the conversation, reported to
	 * callback; tips (newest first) are left out.
	 */
	protected List<Message> loadLocalMessagesWithLimit(CallbackListener callback,
			List<YWMessage> tips, int startIndex, int limit) {
		Set<Long> skip = new HashSet<Long>();
		if (tips != null) {
			for (YWMessage m : tips) {
				if (m != null) {
					skip.add(m.getMsgId());
				}
			}
		}
		List<Message> result = query(0, false, skip, startIndex, limit);
		if (callback != null) {
			callback.onSuccess(result);
		}
		return result;
	}

	/** Stores one message of the conversation. */
	protected void addMessage(Message msg) {
		if (msg.getConversationId() == null) {
			msg.setConversationId(conversationId);
		}
		DataBaseUtils.replaceModel(baseContext, DatabaseTables.MessageContract.contentUri, accountId, msg);
	}

	/** Tells the observers of the message table that the conversation's messages changed. */
	protected void refreshMessages() {
		baseContext.getContentResolver().notifyChange(DatabaseTables.MessageContract.contentUri, null);
	}

	/** The database segment of an account; the session key when the account has none. */
	protected String resolveKey(String accountKey, String sessionKey) {
		return accountKey != null ? accountKey : sessionKey;
	}

	private List<Message> query(long time, boolean after, Set<Long> skip, int offset, int count) {
		List<Message> result = new ArrayList<Message>();
		if (conversationId == null || count <= 0) {
			return result;
		}
		String selection = DatabaseTables.MessageContract.conversationIdColumn + "=? and "
				+ DatabaseTables.MessageContract.deletedColumn + "=0";
		String[] args;
		if (time > 0) {
			selection += " and " + DatabaseTables.MessageContract.timeColumn + (after ? ">?" : "<=?");
			args = new String[] {conversationId, String.valueOf(time)};
		} else {
			args = new String[] {conversationId};
		}
		String order = DatabaseTables.MessageContract.timeColumn + (after ? " asc, " : " desc, ")
				+ DatabaseTables.MessageContract.messageIdColumn + (after ? " asc" : " desc");
		Cursor cursor = DataBaseUtils.query2(baseContext, DatabaseTables.MessageContract.contentUri,
				resolveKey(accountId, conversationId), null, selection, args, order);
		if (cursor == null) {
			return result;
		}
		try {
			int index = 0;
			while (cursor.moveToNext() && result.size() < count) {
				Message msg = new Message(cursor);
				if (skip.contains(msg.getMsgId()) || index++ < offset) {
					continue;
				}
				result.add(msg);
			}
		} finally {
			cursor.close();
		}
		if (!after) {
			Collections.reverse(result);
		}
		return result;
	}
}
