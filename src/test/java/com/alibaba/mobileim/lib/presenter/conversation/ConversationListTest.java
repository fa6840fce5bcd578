/*
 * Drives a logged-in receiver's conversation list end to end under Robolectric. setUp starts a
 * local IM server and HTTP service, logs a fresh bob in through the kit session and waits for the
 * login callback, logs alice in as a channel peer, then loads the list. Each test has alice act
 * over the channel (send, type, confirm reads), then polls the list, the ConversationManager's
 * unread count or callback answers until the effect shows or WAIT_MS passes. find scans the list's
 * current conversations by id, and reload reloads from storage and drains the worker and main
 * looper, so later finds see the stored state.
 */
package com.alibaba.mobileim.lib.presenter.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.mobileim.UserSession;
import com.alibaba.mobileim.p;
import com.alibaba.mobileim.w;
import com.alibaba.mobileim.y;
import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ImTestPeers;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.captcha.MessageSender;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.InputStatusListener;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.lib.model.conversation.ConversationModel;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.utility.PreferenceUtils;
import com.alibaba.wxlib.util.SysUtil;
import com.dramedor.auto.ui.activity.Screens;
import com.dramedor.standin.im.ImHttpStandIn;
import com.dramedor.standin.im.ImServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Bob's conversation list as the kit keeps it (his login presenter's ConversationManager and its
 * ConversationListModel), while alice writes to him through the IM server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest {

	private ImServerStandIn server;
	private ImHttpStandIn http;
	private Account alice;
	private TribePresenter bob;
	private ConversationManager store;
	private ConversationService list;
	/**
	 * Static so it lives across test instances, and pre-incremented in setUp, which gives bob1,
	 * bob2 and so on, so no two tests in a run share a user id.
	 */
	private static int run;
	/** alice's long id: her user id with the app key's prefix. */
	private static final String ALICE = "cnhhupanalice";
	/** How long the list may take to show what happened. */
	private static final long WAIT_MS = 10000;

	@Before
	public void setUp() throws Exception {
		String bobId = "bob" + (++run);
		Map<String, String> users = new HashMap<String, String>();
		users.put("alice", "pw-a");
		users.put(bobId, "pw-b");
		server = new ImServerStandIn(users);
		server.start();
		// the app key's user id prefix, as the prefix-rule service gives it
		http = new ImHttpStandIn().start().useServer(server).addApp("dramedor_im", "cnhhupan", "1");
		SysUtil.setAppContext(RuntimeEnvironment.getApplication());
		p.a(RuntimeEnvironment.getApplication(), "dramedor_im");
		// Saves the local server's address under login_success_address before the session is made,
		// so the login below can reach it.
		PreferenceUtils.saveString(ChannelConfig.getContext(), "login_success_address", server.getAddress());
		UserSession session = ((w) p.b(bobId, "dramedor_im")).a();
		// The latch only opens in onSuccess, and onError does nothing, so a failed login is not
		// reported here: the latch stays at 1 and only the WAIT_MS timeout ends the wait.
		final CountDownLatch loggedIn = new CountDownLatch(1);
		session.a(y.a(bobId, "pw-b"), new CallbackListener() {
			public void onSuccess(Object... result) {
				loggedIn.countDown();
			}
			public void onError(int code, String info) {}
			public void onProgress(int progress) {}
		});
		Screens.waitFor(WAIT_MS, () -> loggedIn.getCount() == 0);
		bob = session.getPresenter();
		// Cast to ConversationManager so the tests can read the total unread count straight from
		// the store.
		store = (ConversationManager) bob.getPresenterStore();
		// alice is a bare channel account, not a kit session, so she only sends, types and
		// confirms reads; her long id ALICE, not "alice", names her conversation in bob's list.
		alice = ImTestPeers.login(server.getAddress(), ALICE, "pw-a");
		list = ConversationService.of(bob, ChannelConfig.getContext());
		// Loads before any test runs, so the list starts from what storage holds.
		reload();
	}

	@After
	public void tearDown() {
		ChannelDispatcher.getInstance().logout(alice);
		bob.sendPacket(null);
		http.stop();
		server.stop();
	}

	@Test
	public void incomingMessageMakesAnUnreadConversationThatReadAndDeleteClear() throws Exception {
		MessageItem text = ImTestPeers.text(2001L, "hi bob", 1700000000L);
		// Sent P2P to bob's session id; on bob's side the conversation shows up under alice's long
		// id.
		MessageSender.sendMessage(alice, null, text, bob.getSessionId(), YWConversationType.P2P.getValue());

		ConversationPresenter conversation = (ConversationPresenter) waitForConversation(ALICE);
		assertEquals(YWConversationType.P2P, conversation.getType());
		assertEquals(1, conversation.getMessageCount());
		assertEquals("hi bob", conversation.getModel().getContent());
		// The unread total is read only after the worker is drained; the single message gives 1.
		Screens.drainWorker();
		assertEquals(1, store.getUnreadCount());

		// markAsRead zeroes the conversation's own message count at once, as the next assert
		// shows, while the store's total again needs the worker drained.
		list.markAsRead(conversation);
		assertEquals(0, conversation.getMessageCount());
		Screens.drainWorker();
		assertEquals(0, store.getUnreadCount());

		list.deleteConversation(conversation);
		assertNull(find(ALICE));
		// Reloading from storage shows the delete reached the store, not only the in-memory list.
		reload();
		assertNull(find(ALICE));
	}

	@Test
	public void tribeAndCustomConversationsShowInTheList() throws Exception {
		// Membership is set on the server before alice sends, so bob is a member the tribe message
		// reaches.
		server.setTribeMembers(42L, Arrays.asList("alice", bob.getSessionId()));
		MessageItem text = ImTestPeers.text(2002L, "hi all", 1700000001L);
		MessageSender.sendMessageByTid(alice, null, text, 42L, YWConversationType.Tribe.getValue());
		// A tribe conversation is listed under "tribe" followed by the tribe id, here tribe42.
		Conversation tribe = waitForConversation("tribe42");
		// Fully qualified because the imported TribePresenter is the config presenter, a different
		// class.
		assertTrue(tribe instanceof com.alibaba.mobileim.lib.presenter.conversation.TribePresenter);
		assertEquals(42L, ((TribeConversation) tribe).getTimestamp());
		assertEquals(1, ((ConversationPresenter) tribe).getMessageCount());

		ConversationModel model = new ConversationModel("custom_news", bob);
		model.setType(YWConversationType.Custom);
		model.setContent("welcome");
		model.setMessageTime(1700000002L);
		// Saving and then reloading shows the custom conversation is stored and read back with its
		// type and content.
		new CustomConversation(bob, null, model, ChannelConfig.getContext()).saveConversation();
		reload();

		assertTrue(find("tribe42") instanceof TribeConversation);
		Conversation custom = find("custom_news");
		assertTrue(custom instanceof CustomConversation);
		assertEquals("welcome", ((ConversationPresenter) custom).getModel().getContent());
		// The body's identity is the id after its "custom" prefix: "custom_news" gives "_news".
		assertEquals("_news", ((com.alibaba.mobileim.conversation.CustomConversationBody) custom.getConversationBody()).getIdentity());
	}

	@Test
	public void aMessageSentOnceIsNotSentAgain() throws Exception {
		server.setTribeMembers(44L, Arrays.asList("alice", bob.getSessionId()));
		// Made directly, with no incoming message, so the tribe starts with an empty history.
		Conversation tribe = list.getConversationCreator().createTribeConversation(44L);
		com.alibaba.mobileim.lib.model.message.Message message = new com.alibaba.mobileim.lib.model.message.Message(3001L);
		message.setSubType(0);
		message.setContent("only once");
		final List<String> answers = new CopyOnWriteArrayList<String>();
		tribe.getMessageSender().sendMessage(message, 120, answer(answers));
		Screens.waitFor(WAIT_MS, () -> !answers.isEmpty());
		assertEquals("success", answers.get(0));

		// The same Message object is sent again; answers.get(1) is read with no wait, so the
		// "error 100" answer comes during the call, and the server's history for tribe 44 still
		// holds one message.
		tribe.getMessageSender().sendMessage(message, 120, answer(answers));
		assertEquals("error 100", answers.get(1));
		assertEquals(1, server.getHistory("44").size());
	}

	@Test
	public void thePeerTypingShowsInTheOpenConversation() throws Exception {
		ConversationPresenter conversation = (ConversationPresenter) list.getConversationCreator()
				.createConversationByUserId("alice");
		final List<Byte> states = new CopyOnWriteArrayList<Byte>();
		conversation.addInputStatusListener(new InputStatusListener() {
			public void onInputStatus(byte status) {
				states.add(status);
			}
		});
		ChannelDispatcher.getInstance().sendInputStatus(alice, null, WXType.WXInpuState.inputText,
				bob.getSessionId(), 10);
		Screens.waitFor(WAIT_MS, () -> !states.isEmpty());
		// The inputText state reaches the listener as byte 1.
		assertEquals(Byte.valueOf((byte) 1), states.get(0));
	}

	@Test
	public void readCountsOfASentTribeMessageFollowTheMembersReads() throws Exception {
		server.setTribeMembers(43L, Arrays.asList("alice", bob.getSessionId()));
		Conversation tribe = list.getConversationCreator().createTribeConversation(43L);
		final com.alibaba.mobileim.lib.model.message.Message message = new com.alibaba.mobileim.lib.model.message.Message(3002L);
		message.setSubType(0);
		message.setContent("meeting at five");
		final List<String> answers = new CopyOnWriteArrayList<String>();
		tribe.getMessageSender().sendMessage(message, 120, answer(answers));
		Screens.waitFor(WAIT_MS, () -> !answers.isEmpty());
		assertEquals("success", answers.get(0));
		// A success answer also leaves the message's send state at sended.
		assertEquals(YWMessageType.SendState.sended, message.getHasSend());

		// Cleared before each step so the next wait ends on that step's answer alone.
		answers.clear();
		// alice, the tribe's only other member, confirms the read of bob's message, so the status
		// update below finds 1 read and 0 unread.
		ChannelDispatcher.getInstance().sendReadConfirm(alice, answer(answers), 43L,
				Collections.<ChatMessage>singletonList(message), 10000);
		Screens.waitFor(WAIT_MS, () -> !answers.isEmpty());

		answers.clear();
		tribe.updateMessagesReadStatus(Collections.<YWMessage>singletonList(message), answer(answers));
		Screens.waitFor(WAIT_MS, () -> !answers.isEmpty());
		assertEquals("success", answers.get(0));
		assertEquals(1, message.getReadCount());
		assertEquals(0, message.getUnreadCount());
	}

	/** A local notice (subtype -4, mode 1) sent in alice's chat names its author as the conversation's account. */
	@Test
	public void aModeOneNoticeSetsTheAccountIdAndName() throws Exception {
		P2PConversationPresenter conversation = (P2PConversationPresenter) list.getConversationCreator()
				.createConversationByUserId("alice");
		// The anonymous subclass makes getExtraData return 1, the mode the notice is read with.
		com.alibaba.mobileim.lib.model.message.Message notice = new com.alibaba.mobileim.lib.model.message.Message(3003L) {
			@Override
			public Object getExtraData() {
				return 1;
			}
		};
		notice.setSubType(-4);
		notice.setConversationId(ALICE);
		notice.setAuthorId(ALICE);
		notice.setAuthorName("Alice");
		notice.setContent("alice was added");
		conversation.sendMessage(notice, 120, answer(new CopyOnWriteArrayList<String>()));

		// Checked right after sendMessage with no wait, so the account id and name are set during
		// the call itself.
		assertEquals(ALICE, conversation.getAccountId());
		assertEquals("Alice", conversation.getAccountName());
	}

	/** A one-to-one conversation that nobody pinned is not on top. */
	@Test
	public void anUnpinnedOneToOneConversationIsNotOnTop() throws Exception {
		ConversationItem conversation = (ConversationItem) list.getConversationCreator()
				.createConversationByUserId("alice");
		assertFalse(conversation.isTop());
	}

	/**
	 * Turns each callback into a string in answers: "success", or "error " plus the code; progress
	 * is dropped. Callers pass a CopyOnWriteArrayList so callback threads can add while the test
	 * thread reads.
	 */
	private static CallbackListener answer(final List<String> answers) {
		return new CallbackListener() {
			public void onSuccess(Object... result) {
				answers.add("success");
			}
			public void onError(int code, String info) {
				answers.add("error " + code);
			}
			public void onProgress(int progress) {}
		};
	}

	/**
	 * Linear scan of the list's current conversations; null when no id matches, which the waits
	 * poll on.
	 */
	private Conversation find(String id) {
		for (Conversation conversation : list.getConversations()) {
			if (conversation.getConversationId().equals(id)) {
				return conversation;
			}
		}
		return null;
	}

	/**
	 * Drains the worker and then runs the main looper, so work that loadConversations leaves on
	 * either is done before the caller reads the list.
	 */
	private void reload() throws Exception {
		list.loadConversations();
		Screens.drainWorker();
		idle(0);
	}

	private Conversation waitForConversation(final String id) throws Exception {
		// Polls find until it returns the conversation or WAIT_MS passes, then returns a fresh
		// find.
		Screens.waitFor(WAIT_MS, () -> find(id) != null);
		return find(id);
	}

	/**
	 * Idles the main looper, sleeps, and idles it again, so tasks that background threads post
	 * during the sleep also run.
	 */
	private static void idle(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
