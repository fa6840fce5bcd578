/*
 * Exercises roaming requests end to end against a local IM server. setUp starts ImServerStandIn
 * with two accounts and connects ImHttpStandIn to it. It logs both accounts in and has alice and
 * bob swap one text each, two minutes and one minute before now. Each test asks for that shared
 * data through ChannelClient or a request object and reads the answer from an ImTestPeers.Replies
 * callback. tearDown logs both accounts out through ChannelDispatcher before stopping the HTTP
 * side and then the socket server.
 */
package com.alibaba.mobileim.channel.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ImTestPeers;
import com.alibaba.mobileim.channel.ImTestPeers.Replies;
import com.alibaba.mobileim.channel.cloud.contact.ContactItem;
import com.alibaba.mobileim.channel.cloud.contact.LatestContactRequest;
import com.alibaba.mobileim.channel.cloud.sync.BinaryP2pSyncTask;
import com.alibaba.mobileim.channel.message.ChatMessage;
import com.dramedor.standin.im.ImHttpStandIn;
import com.dramedor.standin.im.ImServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Roaming (cloud) requests of the kit against the IM server stand-in, after alice and bob sent
 * each other messages: a conversation's history over the socket and over HTTP (encrypted reply),
 * the recent contacts, and a wrong roaming password.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudHistoryTest {

	private ImServerStandIn server;
	private ImHttpStandIn http;
	private Account alice;
	private Account bob;
	/**
	 * Kept in seconds, like the message times and the history window, so now - 120 and now - 60
	 * are the two send times the assertions check.
	 */
	private long now;

	@Before
	public void setUp() throws Exception {
		ChannelConfig.setContext(RuntimeEnvironment.getApplication());
		Map<String, String> users = new HashMap<String, String>();
		users.put("alice", "pw-a");
		users.put("bob", "pw-b");
		server = new ImServerStandIn(users);
		server.start();
		// The HTTP history test reads the same two messages the socket test does, so the HTTP side
		// must be tied to this server before anything is sent.
		http = new ImHttpStandIn().start().useServer(server);
		alice = ImTestPeers.login(server.getAddress(), "alice", "pw-a");
		bob = ImTestPeers.login(server.getAddress(), "bob", "pw-b");
		now = System.currentTimeMillis() / 1000;
		// Message ids 2001 and 2002 are the ones the history assertions look for.
		ImTestPeers.send(alice, ImTestPeers.text(2001L, "hello bob", now - 120), "bob");
		ImTestPeers.send(bob, ImTestPeers.text(2002L, "hi alice", now - 60), "alice");
	}

	@After
	public void tearDown() {
		// ChannelDispatcher is reached through getInstance(), so the sessions opened in setUp are
		// ended here, before the servers they talk to are stopped.
		ChannelDispatcher.getInstance().logout(alice);
		ChannelDispatcher.getInstance().logout(bob);
		http.stop();
		server.stop();
	}

	@Test
	public void historyOfTheConversationLoadsOverSocketAndHttp() throws Exception {
		Replies socket = new Replies();
		// The window runs from now back to now - 3600, so both messages fall inside it, and a
		// count of 20 is more than the 2 stored, so one page holds both, newest first.
		ChannelClient.getInstance().syncP2PMessages(bob, "alice", now, now - 3600, 20, null, true, socket);
		Object[] page = socket.next();
		List<ChatMessage> messages = (List<ChatMessage>) page[0];
		assertEquals(2, messages.size());
		assertEquals("hi alice", messages.get(0).getContent());
		assertEquals(2002L, messages.get(0).getMsgId());
		assertEquals("hello bob", messages.get(1).getContent());
		assertEquals(now - 120, messages.get(1).getTime());

		Replies overHttp = new Replies();
		// A page size of 1 lets only the newest message (bob's, at now - 60) into the first page,
		// so first[1] must carry the key for the page still left.
		BinaryP2pSyncTask task = new BinaryP2pSyncTask(alice, 0, overHttp, "bob", now, now - 3600, 1, null, true);
		// With socket mode off, refreshCloud goes over HTTP, which the last assertion checks
		// through the path of the latest request.
		task.setSocketMode(false);
		task.refreshCloud();
		Object[] first = overHttp.next();
		List<ChatMessage> newest = (List<ChatMessage>) first[0];
		assertEquals(1, newest.size());
		assertEquals("hi alice", newest.get(0).getContent());
		assertNotNull("a second page is left", first[1]);
		assertTrue(http.getRequests().get(http.getRequests().size() - 1).contains("imcloud/chat/log/binaryex"));
	}

	@Test
	public void recentContactsListThePeer() throws Exception {
		Replies result = new Replies();
		// Alice's only peer is bob, and his timestamp is expected to be the later message, bob's
		// reply at now - 60, not alice's own at now - 120.
		new LatestContactRequest(alice, 10, true, 0, 0, null, result).refreshCloud();
		Object[] reply = result.next();
		List<ContactItem> contacts = (List<ContactItem>) reply[0];
		assertEquals(1, contacts.size());
		assertEquals("bob", contacts.get(0).getLabel());
		assertEquals(now - 60, contacts.get(0).getTimestamp());
	}

	@Test
	public void wrongRoamingPasswordIsRefused() throws Exception {
		// The roaming password is set on the server side; the wrong guess must end in error 5, and
		// only the right one stores a cloud token in alice's token store.
		server.cloud().setRoamingPassword("alice", "open sesame");
		Replies wrong = new Replies();
		ChannelClient.getInstance().verifyCloudPassword(alice, "guess", wrong);
		assertEquals("error 5", wrong.nextEvent());

		Replies right = new Replies();
		ChannelClient.getInstance().verifyCloudPassword(alice, "open sesame", right);
		assertEquals("success", right.nextEvent());
		assertNotNull(alice.getTokenStore().getCloudQToken());
	}
}
