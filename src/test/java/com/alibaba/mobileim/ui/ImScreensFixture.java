package com.alibaba.mobileim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ImTestPeers;
import com.alibaba.mobileim.channel.captcha.MessageSender;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.PreferenceUtils;
import com.alibaba.wxlib.util.SysUtil;
import com.dramedor.auto.R;
import com.dramedor.auto.ui.activity.IMActivity;
import com.dramedor.standin.im.ImHttpStandIn;
import com.dramedor.standin.im.ImServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/**
 * The IM server stand-ins with visitor01 (IMActivity's visitor), visitor02 and visitor03,
 * IMActivity logged in as visitor01, and a peer on a plain channel connection to send from. The
 * kit's objects outlive a test (IMActivity's kit is kept by p), so each test talks with its own
 * peer.
 */
class ImScreensFixture {
	static final String PASSWORD = "YOUR_PASSWORD";

	ImServerStandIn server;
	ImHttpStandIn http;
	IMActivity imActivity;
	Account peer;

	void start(String peerId) throws Exception {
		// what the kit's init (OpenImInitializer, part 5) sets before the kit is used
		SysUtil.setAppContext(RuntimeEnvironment.getApplication());
		ChannelConfig.setContext(RuntimeEnvironment.getApplication());
		Map<String, String> users = new HashMap<String, String>();
		users.put("visitor01", PASSWORD);
		users.put("visitor02", "pw02");
		users.put("visitor03", "pw03");
		server = new ImServerStandIn(users);
		server.start();
		http = new ImHttpStandIn().start().useServer(server);
		System.setProperty(ImHttpStandIn.SETTING, http.getBaseUrl());
		PreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "login_success_address", server.getAddress());
		imActivity = Robolectric.buildActivity(IMActivity.class).setup().get();
		imActivity.findViewById(R.id.btn_login).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return AccountManager.getInstance().getLoginState() == YWLoginState.success;
			}
		});
		peer = loginPeer(peerId, peerId.equals("visitor02") ? "pw02" : "pw03");
	}

	void stop() {
		// visitor01 logs out through the kit (its login presenter), as the kit's logout does
		if (AccountManager.getInstance().getSession() != null) {
			AccountManager.getInstance().getSession().getPresenter().sendPacket(null);
		}
		if (peer != null) {
			ChannelDispatcher.getInstance().logout(peer);
		}
		http.stop();
		server.stop();
		System.clearProperty(ImHttpStandIn.SETTING);
	}

	/** The peer sends text to visitor01; returns when the server took it. */
	void peerSends(String text) throws Exception {
		MessageItem item = new MessageItem(System.nanoTime());
		item.setSubType(0);
		item.setContent(text);
		item.setTime(System.currentTimeMillis() / 1000);
		peerSends(item, "visitor01");
	}

	/** The peer sends item to the user named to; returns when the server took it. */
	void peerSends(MessageItem item, String to) throws Exception {
		ImTestPeers.Replies sent = new ImTestPeers.Replies();
		MessageSender.sendMessage(peer, sent, item, to, YWConversationType.P2P.getValue());
		assertEquals("success", sent.nextEvent());
	}

	/** The peer sends item to the tribe tid; returns when the server took it. */
	void peerSendsToTribe(MessageItem item, long tid) throws Exception {
		ImTestPeers.Replies sent = new ImTestPeers.Replies();
		MessageSender.sendMessageByTid(peer, sent, item, tid, YWConversationType.Tribe.getValue());
		assertEquals("success", sent.nextEvent());
	}

	private Account loginPeer(String userId, String password) throws Exception {
		return ImTestPeers.login(server.getAddress(), userId, password);
	}

	interface Condition {
		boolean holds();
	}

	/** Runs the main looper until the condition holds (at most 15 s). */
	static void waitFor(Condition condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
