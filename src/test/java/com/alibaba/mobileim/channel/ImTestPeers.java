package com.alibaba.mobileim.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.callback.ChatCallback;
import com.alibaba.mobileim.channel.callback.MessageCallback;
import com.alibaba.mobileim.channel.callback.ReadTimeCallback;
import com.alibaba.mobileim.channel.captcha.MessageSender;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.message.MessageChange;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.ReadTimeItem;
import com.alibaba.mobileim.conversation.YWConversationType;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test code the IM-kit tests share: logging a plain peer in (with an inbox of what reaches it), a text message and
 * sending it, and a listener that keeps what it was told.
 */
public final class ImTestPeers {

	private ImTestPeers() {
	}

	/** A peer's account, with a fixed device uuid. */
	public static Account account(String user, String password) {
		LoginParam param = new LoginParam(user, password);
		param.setUuid("0123456789abcdef0123456789abcdef");
		return new Account(user, param);
	}

	/** Logs a plain peer in through ChannelDispatcher at address (the IM server stand-in). */
	public static Account login(String address, String user, String password) throws Exception {
		Account account = account(user, password);
		login(account, new ConnectionManager(account, ChannelConfig.getContext()), address);
		return account;
	}

	/** Logs a plain peer in with inbox on its connection: what reaches the peer lands there. */
	public static Account login(String address, String user, String password, Inbox inbox) throws Exception {
		Account account = account(user, password);
		ConnectionManager manager = new ConnectionManager(account, ChannelConfig.getContext());
		manager.addCallback((ChatCallback) inbox);
		manager.addCallback((ReadTimeCallback) inbox);
		login(account, manager, address);
		manager.flushPending();
		return account;
	}

	/** Logs account in with manager through ChannelDispatcher and waits (10 s) for onComplete. */
	public static void login(Account account, ConnectionManager manager, String address) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		manager.addCallback(new MessageCallback() {
			public void onReady() {}
			public void onType(byte type) {}
			public void onMessage(byte messageType, String contentType, String message) {}
			public void onCount(int unread) {}
			public void onRange(int backward, int forward, int response) {}
			public void onText(String message) {}
			public void onPair(String id, String error) {}
			public void onComplete() {
				done.countDown();
			}
			public void onFailure(String appKey, String receive) {}
			public void onCancel() {}
		});
		ChannelDispatcher.getInstance().login(account, manager, address);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** A text message (subtype 0): id, content, time in seconds. */
	public static MessageItem text(long id, String content, long time) {
		MessageItem item = new MessageItem(id);
		item.setSubType(0);
		item.setContent(content);
		item.setTime(time);
		return item;
	}

	/** from sends item to the user named to; returns when the server took it. */
	public static void send(Account from, MessageItem item, String to) throws Exception {
		Replies sent = new Replies();
		MessageSender.sendMessage(from, sent, item, to, YWConversationType.P2P.getValue());
		assertEquals("success", sent.nextEvent());
	}

	/** from sends item to the tribe tid; returns when the server took it. */
	public static void sendToTribe(Account from, MessageItem item, long tid) throws Exception {
		Replies sent = new Replies();
		MessageSender.sendMessageByTid(from, sent, item, tid, YWConversationType.Tribe.getValue());
		assertEquals("success", sent.nextEvent());
	}

	/** What a listener was told, in order: each onSuccess's results (an Object[]) or an onError. */
	public static class Replies implements CallbackListener {
		public final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

		/** The next onSuccess results; fails on an error or when nothing comes. */
		public Object[] next() throws InterruptedException {
			Object event = events.poll(15, TimeUnit.SECONDS);
			assertNotNull("no reply", event);
			assertTrue(String.valueOf(event), event instanceof Object[]);
			return (Object[]) event;
		}

		/** "success", "error CODE" or "nothing". */
		public String nextEvent() throws InterruptedException {
			Object event = events.poll(15, TimeUnit.SECONDS);
			return event == null ? "nothing" : event instanceof Failure ? event.toString() : "success";
		}

		/** "success [results]", "error CODE INFO" or "nothing". */
		public String nextInFull() throws InterruptedException {
			Object event = events.poll(15, TimeUnit.SECONDS);
			return event == null ? "nothing" : event instanceof Failure ? event + " " + ((Failure) event).info
					: "success " + Arrays.toString((Object[]) event);
		}

		public void onSuccess(Object... result) {
			events.add(result == null ? new Object[0] : result);
		}

		public void onError(int code, String info) {
			events.add(new Failure(code, info));
		}

		public void onProgress(int progress) {
		}
	}

	/** A peer's side: the P2P messages, typing states and read times delivered to its ConnectionManager. */
	public static class Inbox implements ChatCallback, ReadTimeCallback {
		public final BlockingQueue<MessageItem> received = new LinkedBlockingQueue<MessageItem>();
		/** "typing TYPIST STATE" and "read CONVERSATION TIME", in order. */
		public final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

		public void onBatchItems(List<MessageItem> list, boolean old) {
			received.addAll(list);
		}
		public void onLongInt(long id, int value) {}
		public void onUpdate(String data, String param, int ret, int flag, String paramStr, boolean globalState) {
			events.add("typing " + data + " " + ret);
		}
		public void onItem(ReadTimeItem item) {
			events.add("read " + item.getConversationId() + " " + item.getReadTime());
		}
		public void onItems(List<ReadTimeItem> itemList, int success) {}
		public void onRefresh() {}
		public boolean handleUpdate(long data, String param, int ret, String reason, String notifyString,
				String notifyAuthor, boolean b) {
			return false;
		}
		public boolean handleList(long list, List<ChatMessage> sendMsgStateChange, boolean isSuperTribe) {
			return false;
		}
		public boolean handleItems(long list, List<MessageChange> msgChange, boolean isSuperTribe) {
			return false;
		}
	}

	/** An onError: shows as "error CODE". */
	private static final class Failure {
		final int code;
		final String info;

		Failure(int code, String info) {
			this.code = code;
			this.info = info;
		}

		public String toString() {
			return "error " + code;
		}
	}
}
