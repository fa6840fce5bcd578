package com.alibaba.mobileim.lib.presenter.message;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.callback.ReadTimeCallback;
import com.alibaba.mobileim.channel.message.ReadTimeItem;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.PresenterStore;
import com.alibaba.mobileim.lib.presenter.config.AccountSession;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Read receipts of one logged-in account: the latest read time of each conversation read on
 * this device is kept until the server confirms it (sent when read, and again after a login). A
 * read time the server reports for a conversation (read on another device, or confirmed) settles
 * the pending read of that conversation up to that time. A peer's read time of a P2P conversation (the
 * conversation reported is the reader) marks this account's messages in it up to that time (a
 * message time) as read.
 */
public class MsgReadedHandlerMgr implements MessageManager, ReadTimeCallback {

	private static final String TAG = "MsgReadedHandlerMgr";

	private final AccountSession session;

	/** Latest read time (server seconds) of each conversation not yet confirmed, in the order read. */
	private final Map<String, Long> pendingReads = new LinkedHashMap<String, Long>();

	public MsgReadedHandlerMgr(AccountSession session) {
		this.session = session;
	}

	@Override
	public void addPendingRead(String conversationId, long readTime) {
		if (TextUtils.isEmpty(conversationId)) {
			return;
		}
		synchronized (pendingReads) {
			Long known = pendingReads.get(conversationId);
			if (known == null || known < readTime) {
				pendingReads.put(conversationId, readTime);
			}
		}
	}

	/**
	 * Sends each pending read through the channel's read confirm (ChannelDispatcher.sendReadConfirm);
	 * a confirmed read is settled, a failed one stays pending for the next send.
	 */
	@Override
	public void sendPendingReads() {
		Map<String, Long> reads;
		synchronized (pendingReads) {
			reads = new HashMap<String, Long>(pendingReads);
		}
		Account account = session.getChannelSession();
		if (reads.isEmpty() || account == null) {
			return;
		}
		for (final Map.Entry<String, Long> read : reads.entrySet()) {
			ChannelDispatcher.getInstance().sendReadConfirm(account, new CallbackListener() {
				@Override
				public void onSuccess(Object... result) {
					settle(read.getKey(), read.getValue());
				}

				@Override
				public void onError(int code, String info) {
					DiagnosticLog.debug(TAG, "read confirm of " + read.getKey() + " failed: " + code);
				}

				@Override
				public void onProgress(int progress) {
				}
			}, read.getKey(), read.getValue(), 0);
		}
	}

	/** Read times the server reports: each settles the pending read of its conversation. */
	@Override
	public void onItems(List<ReadTimeItem> itemList, int success) {
		if (itemList == null) {
			return;
		}
		for (ReadTimeItem item : itemList) {
			onItem(item);
		}
	}

	/** A pending read at or before the reported read time needs no confirmation any more. */
	@Override
	public void onItem(ReadTimeItem item) {
		if (item == null || TextUtils.isEmpty(item.getConversationId())) {
			return;
		}
		settle(item.getConversationId(), item.getReadTime());
		if (!item.getConversationId().startsWith("tribe")) {
			peerRead(ImUtils.getShortUserId(item.getConversationId()), item.getReadTime());
		}
	}

	/** The pending read of conversationId at or before readTime needs no confirmation any more. */
	private void settle(String conversationId, long readTime) {
		synchronized (pendingReads) {
			Long pending = pendingReads.get(conversationId);
			if (pending != null && pending <= readTime) {
				pendingReads.remove(conversationId);
			}
		}
	}

	/** The peer read its P2P conversation with this account up to readTime. */
	private void peerRead(final String peer, final long readTime) {
		final PresenterStore store = session.getPresenterStore();
		if (store == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Conversation conversation : store.getConversations()) {
					if (!peer.equals(ImUtils.getShortUserId(conversation.getConversationId()))
							|| !(conversation.getMessageLoader() instanceof ConversationMessageManager)) {
						continue;
					}
					ConversationMessageManager loader = (ConversationMessageManager) conversation.getMessageLoader();
					for (YWMessage message : loader.getMessages()) {
						if (message instanceof Message && message.getMsgReadStatus() == 0
								&& !peer.equals(message.getAuthorUserId()) && message.getTime() <= readTime) {
							((Message) message).setMsgReadStatus(1);
							loader.updateMessage(message);
						}
					}
				}
			}
		});
	}

	/** The server asks for the read times again: the pending reads are sent once more. */
	@Override
	public void onRefresh() {
		sendPendingReads();
	}
}
