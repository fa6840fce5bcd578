/*
 * Checks the history (roaming) presenters that ConversationFactory makes for a logged-in bob.
 * setUp starts a local IM server and HTTP service, puts alice and bob in tribe 77, logs alice in
 * over the channel and bob through the kit session, and polls until his login state is success.
 * Each test first has send put messages on the server, timed in seconds before now and each waited
 * on, then asks a P2P or tribe presenter for history. Results come back on blocking queues, and
 * await moves the main looper's clock on while it polls, since the presenters hand results over
 * late.
 */
package com.alibaba.mobileim.lib.presenter.roaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.mobileim.UserSession;
import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ImTestPeers;
import com.alibaba.mobileim.channel.ImTestPeers.Replies;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.captcha.MessageSender;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.p;
import com.alibaba.mobileim.utility.PreferenceUtils;
import com.alibaba.mobileim.w;
import com.alibaba.mobileim.y;
import com.dramedor.auto.ui.activity.Screens;
import com.dramedor.standin.im.ImHttpStandIn;
import com.dramedor.standin.im.ImServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The roaming presenters ConversationFactory makes from the login presenter of bob (logged in
 * through the kit's session), after alice and bob chatted: a P2P conversation's history comes
 * from the IM server stand-in into the local store and out to the roaming loader; a tribe
 * conversation's history reaches its listener with the read states.
 */
@RunWith(RobolectricTestRunner.class)
public class RoamingPresenterTest {

	private ImServerStandIn server;
	private ImHttpStandIn http;
	private Account alice;
	private Account bob;
	private TribePresenter presenter;
	/**
	 * Seconds since the epoch at setUp; send times are offsets from it, so now - 120 is older than
	 * now - 60.
	 */
	private long now;
	/** Each test's bob is a new user: the kit keeps one session per user for the process. */
	private static int runs;
	private String bobId;

	@Before
	public void setUp() throws Exception {
		ChannelConfig.setContext(RuntimeEnvironment.getApplication());
		Map<String, String> users = new HashMap<String, String>();
		users.put("alice", "pw-a");
		bobId = "roambob" + (++runs);
		users.put(bobId, "pw-b");
		server = new ImServerStandIn(users);
		server.start();
		// Tribe 77's members are set before anyone logs in; tribe 88 is never given members.
		server.setTribeMembers(77L, Arrays.asList("alice", bobId));
		http = new ImHttpStandIn().start().useServer(server);
		PreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "login_success_address", server.getAddress());
		alice = ImTestPeers.login(server.getAddress(), "alice", "pw-a");
		UserSession session = ((w) p.b(bobId, "dramedor_im")).a();
		presenter = session.getPresenter();
		// Login runs asynchronously; the Replies is never read, and the login state is polled
		// instead for up to 15 s, then asserted.
		session.a(y.a(bobId, "pw-b"), new Replies());
		Screens.waitFor(15000, () -> presenter.getLoginState() == WXLoginState.success);
		assertEquals(WXLoginState.success, presenter.getLoginState());
		// bob's channel account lets send act as him and lets tearDown log him out; tearDown
		// null-checks it in case setUp stopped before this line.
		bob = presenter.getChannelSession();
		now = System.currentTimeMillis() / 1000;
	}

	@After
	public void tearDown() {
		ChannelDispatcher.getInstance().logout(alice);
		if (bob != null) {
			ChannelDispatcher.getInstance().logout(bob);
		}
		http.stop();
		server.stop();
	}

	@Test
	public void p2pHistoryReachesTheLoaderOldestFirst() throws Exception {
		// alice's message is 120 s old and bob's reply 60 s, so oldest first puts "hello bob" at
		// index 0 and "hi alice" at 1.
		send(alice, 2001L, "hello bob", bobId, null, now - 120);
		send(bob, 2002L, "hi alice", "alice", null, now - 60);
		// bob's view of alice: her long id names the conversation, "alice" is the target user,
		// pages hold 20.
		CloudMessageService conversation = ConversationFactory.createConversation("cnhhupanalice",
				RuntimeEnvironment.getApplication(), presenter, YWConversationType.P2P, 0, "alice", 20);
		final BlockingQueue<List<YWMessage>> loaded = new LinkedBlockingQueue<List<YWMessage>>();
		// The loader only records each list it gets, with null swapped for an empty list, so await
		// always has an item to return.
		RoamingLoader loader = new RoamingLoader() {
			public void loadMessages(String userId, int unreadType, List<YWMessage> list, CallbackListener l) {
				loaded.add(list == null ? new ArrayList<YWMessage>() : list);
			}

			public void setListener(CallbackListener listener) {
			}
		};
		Thread.sleep(300);
		// The Replies given here is not checked; the result is what the loader receives.
		conversation.sendToRemote(new Replies(), loader, new ArrayList<YWMessage>(), true, null, false, true, true, false);
		List<YWMessage> messages = (List<YWMessage>) await(loaded);
		assertEquals(2, messages.size());
		assertEquals("hello bob", messages.get(0).getContent());
		assertEquals("hi alice", messages.get(1).getContent());
		assertEquals(2002L, messages.get(1).getMsgId());
	}

	@Test
	public void tribeHistoryReachesTheListener() throws Exception {
		send(alice, 3001L, "hello tribe", null, 77L, now - 30);
		com.alibaba.mobileim.lib.presenter.message.send.MessageSender tribe = tribe77();
		Replies result = new Replies();
		// Nothing is shown yet, so the page is the newest history: alice's one message, authored
		// by her short id.
		tribe.sendMessagesWithRoaming(result, null, new ArrayList<YWMessage>(), true, "tribe77", 1, false, false, false);
		List<ChatMessage> messages = page(result);
		assertEquals(1, messages.size());
		assertEquals("hello tribe", messages.get(0).getContent());
		assertEquals("alice", messages.get(0).getAuthorId());
	}

	@Test
	public void tribeLoadMoreBringsOlderHistory() throws Exception {
		send(alice, 3002L, "older", null, 77L, now - 120);
		send(alice, 3003L, "newer", null, 77L, now - 30);
		com.alibaba.mobileim.lib.presenter.message.send.MessageSender tribe = tribe77();
		Replies result = new Replies();
		Message newer = new Message(3003L);
		newer.setTime(now - 30);
		List<YWMessage> shown = new ArrayList<YWMessage>();
		shown.add(newer);
		// With the newer message already shown and its time set, loading more fetches history
		// before it; the page holds both messages, with "older" second.
		tribe.sendMessagesWithRoaming(result, null, shown, true, "tribe77", 1, true, true, false);
		List<ChatMessage> messages = page(result);
		assertEquals(2, messages.size());
		assertEquals("older", messages.get(1).getContent());
	}

	@Test
	public void tribeCountLoadWithNothingShownTopsUpFromTheCloud() throws Exception {
		send(alice, 3004L, "from the cloud", null, 77L, now - 30);
		// pushed to bob while he is online, and stored before he opens the tribe
		Thread.sleep(2000);
		// Runs the main looper and then the worker, so the pushed message is stored before the
		// tribe is opened.
		shadowOf(Looper.getMainLooper()).idle();
		Screens.drainWorker();
		com.alibaba.mobileim.lib.presenter.message.send.MessageSender tribe = tribe77();
		Replies result = new Replies();
		tribe.sendMessagesCount(result, new ArrayList<YWMessage>(), "tribe77", 1, false, 20);
		await(result.events); // the local page comes first
		List<ChatMessage> messages = page(result);
		assertEquals("from the cloud", messages.get(messages.size() - 1).getContent());
	}

	@Test
	public void tribeReadStatesAreTheTribesOwnWithASecondTribeOpened() throws Exception {
		send(bob, 3005L, "unread by alice", null, 77L, now - 30);
		com.alibaba.mobileim.lib.presenter.message.send.MessageSender tribe = tribe77();
		// A second tribe's cloud conversation is made before tribe 77 loads, so 77's read states
		// must still come from its own history.
		ConversationFactory.createCloudConversation("tribe88", RuntimeEnvironment.getApplication(), presenter,
				YWConversationType.Tribe, 88L, 20);
		Replies result = new Replies();
		tribe.sendMessagesWithRoaming(result, null, new ArrayList<YWMessage>(), true, "tribe77", 1, false, false, false);
		List<ChatMessage> messages = page(result);
		assertEquals("unread by alice", messages.get(0).getContent());
		// bob's own message is unread by alice, the tribe's only other member, so its unread count
		// is 1.
		assertEquals(1, ((MessageItem) messages.get(0)).getUnreadCount());
	}

	/** Tribe 77's cloud conversation as ConversationFactory makes it, with pages of 20. */
	private com.alibaba.mobileim.lib.presenter.message.send.MessageSender tribe77() {
		return ConversationFactory.createCloudConversation("tribe77", RuntimeEnvironment.getApplication(), presenter,
				YWConversationType.Tribe, 77L, 20);
	}

	/** The messages of the next success reply. */
	@SuppressWarnings("unchecked")
	private static List<ChatMessage> page(Replies result) throws InterruptedException {
		// The event is read as the Object[] of success results, whose first element is the message
		// list.
		return (List<ChatMessage>) ((Object[]) await(result.events))[0];
	}

	/**
	 * The next item of queue, running the main looper meanwhile with its clock 100 ms on at each look (150
	 * looks): the roaming presenters hold a result back for a while (CloudMessageManager: 500 ms).
	 */
	private static Object await(BlockingQueue<?> queue) throws InterruptedException {
		// 150 looks, each moving the looper clock 100 ms and then waiting up to 50 ms of real
		// time, give 15 s of looper time, as the failure message says.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// A timed poll rather than take, so the looper keeps moving between looks.
			Object item = queue.poll(50, TimeUnit.MILLISECONDS);
			if (item != null) {
				return item;
			}
		}
		throw new AssertionError("nothing within 15 s");
	}

	private void send(Account from, long id, String text, String to, Long tribeId, long time) throws Exception {
		MessageItem message = ImTestPeers.text(id, text, time);
		Replies sent = new Replies();
		// A null tribe id sends P2P to the user id in to; otherwise the message goes to the tribe
		// and to is not used.
		if (tribeId == null) {
			MessageSender.sendMessage(from, sent, message, to, YWConversationType.P2P.getValue());
		} else {
			MessageSender.sendMessageByTidWithAccount(from, null, sent, message, tribeId,
					YWConversationType.Tribe.getValue());
		}
		// Waits up to 10 s for the send's first reply, so the server has the message before the
		// test goes on.
		assertNotNull(sent.events.poll(10, TimeUnit.SECONDS));
	}
}
