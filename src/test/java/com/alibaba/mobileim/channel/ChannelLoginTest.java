/*
 * Drives login, a token request and logout through ChannelDispatcher against a server built for
 * each test that knows one user, and checks the order of MessageCallback events. Events queues
 * each callback as a short string, and next waits up to 10 seconds for the following one, so a
 * missing event fails an equality instead of hanging. setUp starts a fresh server and tearDown
 * stops it.
 */
package com.alibaba.mobileim.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.callback.MessageCallback;
import com.alibaba.mobileim.channel.constant.WXType.WXAppTokenType;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.itf.mimsc.ImRspGetToken;
import com.dramedor.standin.im.ImServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Login and logout through the kit's ChannelDispatcher, as the login presenter calls it, against
 * the IM server stand-in: the callbacks the presenter implements report what happened.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {

	private ImServerStandIn server;

	@Before
	public void setUp() throws Exception {
		// Set before any ConnectionManager is built, since the tests read it back through
		// ChannelConfig.getContext.
		ChannelConfig.setContext(RuntimeEnvironment.getApplication());
		// The only account the server accepts; the failure test tells a wrong password apart from
		// an unknown user against it.
		server = new ImServerStandIn(Collections.singletonMap("visitor01", "secret01"));
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginReportsAddressAndSuccessAndLogoutCancels() throws Exception {
		Account account = ImTestPeers.account("visitor01", "secret01");
		Events events = new Events();
		ConnectionManager manager = new ConnectionManager(account, ChannelConfig.getContext());
		manager.addCallback(events);

		// login returns before the events arrive; each next call waits for one of them.
		ChannelDispatcher.getInstance().login(account, manager, server.getAddress());
		assertEquals("ready", events.next());
		// The server's address comes back as a text event, right after ready.
		assertEquals("text " + server.getAddress(), events.next());
		assertEquals("pair visitor01", events.next());
		assertEquals("complete", events.next());
		assertEquals(WXLoginState.success, account.getLoginState());
		assertTrue(server.isLoggedIn("visitor01"));

		// A queue because the callback runs on another thread and poll waits for it; onError puts
		// an Integer code there, so the cast below would then throw ClassCastException.
		final BlockingQueue<Object> token = new LinkedBlockingQueue<Object>();
		ChannelDispatcher.getInstance().requestToken(account, new CallbackListener() {
			@Override
			public void onSuccess(Object... result) {
				token.add(result[0]);
			}

			@Override
			public void onError(int code, String info) {
				token.add(code);
			}

			@Override
			public void onProgress(int progress) {
			}
		}, WXAppTokenType.webToken, 10, null);
		ImRspGetToken reply = (ImRspGetToken) token.poll(10, TimeUnit.SECONDS);
		assertNotNull(reply);
		// The token is JSON text; only a non-empty wx_web_token field is checked.
		assertTrue(new JSONObject(reply.getToken()).getString("wx_web_token").length() > 0);

		ChannelDispatcher.getInstance().logout(account);
		// Logout reaches the manager's callbacks as onCancel.
		assertEquals("cancel", events.next());
		assertFalse(server.isLoggedIn("visitor01"));
		assertFalse(account.isConnected());
	}

	@Test
	public void wrongPasswordAndUnknownAccountFailWithTheirCodes() throws Exception {
		Events wrong = loginAndRecord(ImTestPeers.account("visitor01", "nope"));
		assertEquals("ready", wrong.next());
		// The failure codes arrive through onCount: 2 for the wrong password here, 1 for the
		// unknown user below.
		assertEquals("count 2", wrong.next());

		Events unknown = loginAndRecord(ImTestPeers.account("stranger", "secret01"));
		assertEquals("ready", unknown.next());
		assertEquals("count 1", unknown.next());
		// Neither failed attempt leaves visitor01 logged in.
		assertFalse(server.isLoggedIn("visitor01"));
	}

	@Test
	public void secondLoginOfTheUserKicksTheFirstOff() throws Exception {
		Events first = loginAndRecord(ImTestPeers.account("visitor01", "secret01"));
		assertEquals("ready", first.next());
		// The address text and pair events are skipped here; the first test checks their content.
		first.next();
		first.next();
		assertEquals("complete", first.next());

		Events second = loginAndRecord(ImTestPeers.account("visitor01", "secret01"));
		assertEquals("ready", second.next());
		// The first connection learns of the kick-off as an onMessage, while the user stays logged
		// in through the second.
		assertEquals("message logged in elsewhere", first.next());
		assertTrue(server.isLoggedIn("visitor01"));
	}

	/**
	 * Unlike ImTestPeers.login, this does not wait for onComplete, so failed logins can be
	 * recorded too.
	 */
	private Events loginAndRecord(Account account) {
		Events events = new Events();
		ConnectionManager manager = new ConnectionManager(account, ChannelConfig.getContext());
		manager.addCallback(events);
		ChannelDispatcher.getInstance().login(account, manager, server.getAddress());
		return events;
	}

	/** Records the MessageCallback calls in order. */
	private static class Events implements MessageCallback {
		private final BlockingQueue<String> queue = new LinkedBlockingQueue<String>();

		String next() throws InterruptedException {
			// After 10 seconds a readable marker comes back instead of null, so assertEquals
			// prints what was missing.
			String event = queue.poll(10, TimeUnit.SECONDS);
			return event == null ? "nothing within 10 s" : event;
		}

		@Override
		public void onReady() {
			queue.add("ready");
		}

		@Override
		public void onType(byte type) {
			queue.add("type " + type);
		}

		@Override
		public void onMessage(byte messageType, String contentType, String message) {
			// Only the text is recorded; the message type and content type are dropped.
			queue.add("message " + message);
		}

		@Override
		public void onCount(int unread) {
			queue.add("count " + unread);
		}

		@Override
		public void onRange(int backward, int forward, int response) {
			queue.add("range");
		}

		@Override
		public void onText(String message) {
			queue.add("text " + message);
		}

		@Override
		public void onPair(String id, String error) {
			// The error text is dropped, so a pair with an error looks the same as one without.
			queue.add("pair " + id);
		}

		@Override
		public void onComplete() {
			queue.add("complete");
		}

		@Override
		public void onFailure(String appKey, String receive) {
			queue.add("failure");
		}

		@Override
		public void onCancel() {
			queue.add("cancel");
		}
	}
}
