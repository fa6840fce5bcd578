/*
 * Logs alice and bob in to one server, with an HTTP server linked to it and bob's Inbox getting
 * what reaches him. Each test sends through MessageSender and reads the outcome from the sender's
 * Replies and from bob's queues. The sender's reply is awaited before the peer's copy is polled.
 * tearDown logs both users out before stopping the HTTP side and then the server.
 */
package com.alibaba.mobileim.channel.captcha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ImTestPeers;
import com.alibaba.mobileim.channel.ImTestPeers.Replies;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.wxlib.util.SysUtil;
import com.dramedor.standin.im.ImHttpStandIn;
import com.dramedor.standin.im.ImServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Messages sent through the kit's MessageSender between two users logged in to the IM server
 * stand-in: text reaches the peer, an image is uploaded with the web token and downloads again,
 * typing state and read time reach the peer, and an image without content is refused before
 * anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageSendTest {

	private ImServerStandIn server;
	private ImHttpStandIn http;
	private Account alice;
	private Account bob;
	/**
	 * Built with the test object so setUp can hand it to bob's login; its queues fill on other
	 * threads.
	 */
	private final ImTestPeers.Inbox bobInbox = new ImTestPeers.Inbox();

	@Before
	public void setUp() throws Exception {
		ChannelConfig.setContext(RuntimeEnvironment.getApplication());
		SysUtil.setAppContext(RuntimeEnvironment.getApplication());
		Map<String, String> users = new HashMap<String, String>();
		users.put("alice", "pw-a");
		users.put("bob", "pw-b");
		server = new ImServerStandIn(users);
		server.start();
		http = new ImHttpStandIn().start().useServer(server);
		alice = ImTestPeers.login(server.getAddress(), "alice", "pw-a");
		// Only bob gets an Inbox; what reaches alice is not watched.
		bob = ImTestPeers.login(server.getAddress(), "bob", "pw-b", bobInbox);
	}

	@After
	public void tearDown() {
		ChannelDispatcher.getInstance().logout(alice);
		ChannelDispatcher.getInstance().logout(bob);
		http.stop();
		server.stop();
	}

	@Test
	public void textReachesThePeer() throws Exception {
		// The time is in seconds, as ImTestPeers.text takes it.
		MessageItem text = ImTestPeers.text(1001L, "hello bob", 1700000000L);
		Replies sent = new Replies();
		MessageSender.sendMessage(alice, sent, text, "bob", YWConversationType.P2P.getValue());

		assertEquals("success", sent.nextEvent());
		MessageItem got = bobInbox.received.poll(10, TimeUnit.SECONDS);
		assertEquals("hello bob", got.getContent());
		assertEquals("alice", got.getAuthorId());
		// The id the sender chose arrives unchanged.
		assertEquals(1001L, got.getMsgId());
		// Exactly one history entry for bob after this single send.
		assertEquals(1, server.getHistory("bob").size());
	}

	@Test
	public void imageGoesUpWithTheTokenAndComesDown() throws Exception {
		// Arbitrary bytes; the test only needs them to come back identical after upload and
		// download.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4 };
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(png);
		out.close();
		MessageItem image = new MessageItem(1002L);
		// Subtype 1 with a local file path as content is the image case; text uses subtype 0.
		image.setSubType(1);
		image.setContent(file.getAbsolutePath());
		image.setMimeType("png");
		image.setWidth(80);
		image.setHeight(60);
		// The size matches the 12 bytes written.
		image.setFileSize(png.length);
		Replies sent = new Replies();
		MessageSender.sendMessage(alice, sent, image, "bob", YWConversationType.P2P.getValue());

		assertEquals("success", sent.nextEvent());
		MessageItem got = bobInbox.received.poll(10, TimeUnit.SECONDS);
		assertEquals(1, got.getSubType());
		// The peer gets a download URL on the HTTP side in place of alice's local path.
		assertTrue(got.getContent(), got.getContent().startsWith(http.getBaseUrl() + "fetch?"));
		assertEquals(80, got.getWidth());
		// Both the content URL and the preview URL give back the same 12 bytes.
		assertArrayEquals(png, ChannelClient.getInstance().downloadBytes(got.getContent(), null));
		assertArrayEquals(png, ChannelClient.getInstance().downloadBytes(got.getImagePreUrl(), null));
	}

	@Test
	public void typingAndReadTimeReachThePeer() throws Exception {
		// inputText shows in bob's inbox as state 1, with alice as the typist.
		ChannelDispatcher.getInstance().sendInputStatus(alice, null, WXType.WXInpuState.inputText, "bob", 10);
		assertEquals("typing alice 1", bobInbox.events.poll(10, TimeUnit.SECONDS));
		// The read time 1700000005 arrives unchanged, with alice as the conversation id.
		ChannelDispatcher.getInstance().sendReadConfirm(alice, null, "bob", 1700000005L, 10000);
		assertEquals("read alice 1700000005", bobInbox.events.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void imageWithoutContentIsRefusedAndNotSent() throws Exception {
		// An image with empty content has no file to upload.
		MessageItem empty = new MessageItem(1003L);
		empty.setSubType(1);
		empty.setContent("");
		Replies sent = new Replies();
		// The refusal comes back as onError with code 0.
		MessageSender.sendMessageByTidWithAccount(alice, null, sent, empty, 42L,
				YWConversationType.Tribe.getValue());

		assertEquals("error 0", sent.nextEvent());
		// Nothing reached the IM server's history or the HTTP side, so the refusal happens before
		// any request.
		assertTrue(server.getHistory("alice").isEmpty());
		assertTrue(http.getRequests().isEmpty());
	}
}
