package com.alibaba.mobileim.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ConnectionManager;
import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.dramedor.standin.im.ImServerStandIn;

import org.json.JSONArray;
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
 * The settings commands of ChannelDispatcher against the IM server stand-in, answered through the
 * kit's settings reply bases (TribeTask for a change, SettingsResponseHandler for a query) as the
 * settings handlers extend them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsCommandsTest {

	private ImServerStandIn server;
	private Account account;
	/**
	 * Shared by Applied, Body and recorder, so the queue's order is the order the replies arrived.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		ChannelConfig.setContext(RuntimeEnvironment.getApplication());
		server = new ImServerStandIn(Collections.singletonMap("visitor01", "secret01"));
		server.start();
		LoginParam param = new LoginParam("visitor01", "secret01");
		param.setUuid("0123456789abcdef0123456789abcdef");
		account = new Account("visitor01", param);
		// Login is asynchronous; the loop polls the server up to 100 × 100 ms = 10 s until it
		// reports the session.
		ChannelDispatcher.getInstance().login(account,
				new ConnectionManager(account, ChannelConfig.getContext()), server.getAddress());
		for (int i = 0; i < 100 && !server.isLoggedIn("visitor01"); i++) {
			Thread.sleep(100);
		}
		assertTrue(server.isLoggedIn("visitor01"));
	}

	@After
	public void tearDown() {
		// Logging out before stopping the server lets the next test's login start without an
		// existing session.
		ChannelDispatcher.getInstance().logout(account);
		server.stop();
	}

	@Test
	public void settingsSetAreAnsweredOnQuery() throws Exception {
		ChannelDispatcher.getInstance().setKeepOnline(account, 1, 5000, new Applied("keepOnline"));
		assertEquals("applied keepOnline", next());
		ChannelDispatcher.getInstance().setTribeSettings(account, 42L, 2, 1, 5000, new Applied("tribe"));
		// Each change is confirmed before the next is sent, so the queries below see both changes
		// stored.
		assertEquals("applied tribe", next());

		ChannelDispatcher.getInstance().querySettings(account, new Body(), "common", null, 5000);
		// The "common" query answers with a JSON object whose "common" member holds the common
		// settings.
		JSONObject common = new JSONObject(next()).getJSONObject("common");
		assertEquals(1, common.getInt("keepOnline"));
		// Only settings that were set come back; pushWwPcOL was never set and is absent.
		assertTrue(!common.has("pushWwPcOL"));

		ChannelDispatcher.getInstance().querySettings(account, new Body(),
				"tribe", Collections.<Object>singletonList(42L), 5000);
		JSONArray tribes = new JSONObject(next()).getJSONArray("tribe");
		assertEquals(1, tribes.length());
		assertEquals(42L, tribes.getJSONObject(0).getLong("tid"));
		// flag 2 and atFlag 1 are the values passed to setTribeSettings for tribe 42.
		assertEquals(2, tribes.getJSONObject(0).getInt("flag"));
		assertEquals(1, tribes.getJSONObject(0).getInt("atFlag"));
	}

	@Test
	public void unknownQueryTypeReachesTheDelegateAsError() throws Exception {
		ChannelDispatcher.getInstance().querySettings(account, new Body(), "bogus", null, 5000);
		assertEquals("error " + ImServerStandIn.BAD_REQUEST, next());
	}

	private String next() throws InterruptedException {
		String event = events.poll(10, TimeUnit.SECONDS);
		return event == null ? "nothing within 10 s" : event;
	}

	/** Records the delegate calls. */
	private final CallbackListener recorder = new CallbackListener() {
		@Override
		public void onSuccess(Object... result) {
		}

		@Override
		public void onError(int code, String info) {
			events.add("error " + code);
		}

		@Override
		public void onProgress(int progress) {
		}
	};

	/** A change whose apply() runs only when the reply envelope says code 0. */
	private class Applied extends TribeTask {
		private final String name;

		Applied(String name) {
			// Errors from this change go to recorder, so they show up in the queue as "error
			// <code>".
			super(recorder);
			this.name = name;
		}

		@Override
		public void apply() {
			events.add("applied " + name);
		}
	}

	/** A query handler that records the reply body the base hands on. */
	private class Body extends SettingsResponseHandler {
		Body() {
			super(recorder);
		}

		@Override
		public void onResponseBody(String body) {
			// Forwards the body unchanged to parseBody, which queues it as one event.
			parseBody(body);
		}

		@Override
		public void parseBody(String body) {
			events.add(body);
		}
	}
}
