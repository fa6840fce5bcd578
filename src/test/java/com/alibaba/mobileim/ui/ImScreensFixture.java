package com.alibaba.mobileim.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ImTestPeers;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.login.YWLoginState;
import com.alibaba.mobileim.utility.PreferenceUtils;
import com.alibaba.wxlib.util.SysUtil;
import com.dramedor.auto.R;
import com.dramedor.auto.ui.activity.IMActivity;
import com.dramedor.auto.ui.activity.Screens;
import com.dramedor.standin.im.ImHttpStandIn;
import com.dramedor.standin.im.ImServerStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;

/**
 * The IM server stand-ins with visitor01 (IMActivity's visitor), visitor02 to visitor04 and the
 * app key's prefix rule, IMActivity logged in as visitor01, and a peer on a plain channel
 * connection to send from (with an inbox of what reaches it). The kit's objects outlive a test
 * (IMActivity's kit is kept by p), so each test talks with its own peer.
 */
class ImScreensFixture {
	static final String PASSWORD = "YOUR_PASSWORD";
	/** The user id prefix of IMActivity's app key (the prefix-rule stand-in's rule); the peer logs in with it. */
	static final String PREFIX = "cnhhupan";

	ImServerStandIn server;
	ImHttpStandIn http;
	IMActivity imActivity;
	Account peer;
	/** What reaches the peer. */
	final ImTestPeers.Inbox peerInbox = new ImTestPeers.Inbox();

	void start(String peerId) throws Exception {
		if (server == null) {
			startServers();
		}
		imActivity = Robolectric.buildActivity(IMActivity.class).setup().get();
		imActivity.findViewById(R.id.btn_login).performClick();
		Screens.waitFor(() -> AccountManager.getInstance().getLoginState() == YWLoginState.success);
		peer = ImTestPeers.login(server.getAddress(), PREFIX + peerId, peerId.equals("visitor02") ? "pw02" : "pw03",
				peerInbox);
	}

	/** The stand-ins alone (start logs in when they run already). */
	void startServers() throws Exception {
		// what the kit's init (OpenImInitializer, part 5) sets before the kit is used
		SysUtil.setAppContext(RuntimeEnvironment.getApplication());
		ChannelConfig.setContext(RuntimeEnvironment.getApplication());
		Map<String, String> users = new HashMap<String, String>();
		users.put("visitor01", PASSWORD);
		users.put("visitor02", "pw02");
		users.put("visitor03", "pw03");
		users.put("visitor04", "pw04");
		server = new ImServerStandIn(users);
		server.start();
		http = new ImHttpStandIn().start().useServer(server)
				.addApp(RuntimeEnvironment.getApplication().getString(R.string.app_key), PREFIX, "1");
		PreferenceUtils.saveString(RuntimeEnvironment.getApplication(), "login_success_address", server.getAddress());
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

	/** A text message of now, with a new id (as a client makes it). */
	static MessageItem text(String content) {
		return text(content, System.currentTimeMillis() / 1000);
	}

	/** A text message of the given second, with a new id (as a client makes it). */
	static MessageItem text(String content, long time) {
		return ImTestPeers.text(ChannelUtil.newMsgId(), content, time);
	}

	/** The peer sends text to visitor01; returns when the server took it. */
	void peerSends(String text) throws Exception {
		peerSends(text(text), "visitor01");
	}

	/** The peer sends item to the user named to; returns when the server took it. */
	void peerSends(MessageItem item, String to) throws Exception {
		ImTestPeers.send(peer, item, to);
	}

	/** The peer sends item to the tribe tid; returns when the server took it. */
	void peerSendsToTribe(MessageItem item, long tid) throws Exception {
		ImTestPeers.sendToTribe(peer, item, tid);
	}

	/** Taps IMActivity's button; the intent of the screen it started. */
	Intent open(int button) {
		imActivity.findViewById(button).performClick();
		return Shadows.shadowOf(imActivity).getNextStartedActivity();
	}

	/** IMActivity's conversation list: taps the row showing content; the intent of the screen it started. */
	Intent openRow(String content) throws Exception {
		WxConversationActivity conversations = Robolectric.buildActivity(WxConversationActivity.class,
				open(R.id.btn_open_conversation)).setup().get();
		final ListView rows = (ListView) conversations.findViewById(conversations.getResources()
				.getIdentifier("aliwx_conversation_list", "id", conversations.getPackageName()));
		Screens.waitFor(() -> position(rows, content) >= 0);
		int position = position(rows, content);
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		return Shadows.shadowOf(conversations).getNextStartedActivity();
	}

	/** The position of the conversation list's row showing content, or -1. */
	static int position(ListView list, String content) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = (TextView) row.findViewById(row.getResources().getIdentifier("aliwx_content", "id",
					row.getContext().getPackageName()));
			if (content.equals(text.getText().toString())) {
				return i;
			}
		}
		return -1;
	}
}
