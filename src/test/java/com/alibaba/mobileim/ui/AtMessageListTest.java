package com.alibaba.mobileim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.chatpage.BaseChatPresenter;
import com.alibaba.mobileim.ui.atmessage.AtMsgListActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.ui.activity.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;

/**
 * The @-messages of a tribe chat (AtMsgListActivity, ReceiveAtMessageAdapter) as the app reaches
 * them: the conversation list IMActivity opens, the tribe's row, the chat's "@ me" button. Each test
 * has its own tribe (the kit outlives a test).
 */
@RunWith(RobolectricTestRunner.class)
public class AtMessageListTest {
	private final ImScreensFixture im = new ImScreensFixture();

	@Before
	public void setUp() throws Exception {
		im.start("visitor03");
	}

	@After
	public void tearDown() {
		im.stop();
	}

	/** visitor03 sends text to the tribe; atFlag 1 mentions a member. */
	private void peerSendsToTribe(long tribe, String text, int atFlag) throws Exception {
		MessageItem item = ImScreensFixture.text(text);
		item.setAtFlag(atFlag);
		im.peerSendsToTribe(item, tribe);
	}

	@Test
	public void aReceivedAtMessageIsListed() throws Exception {
		// the list: the unread section with the @-message, not the plain one
		AtMsgListActivity atList = openAtList(71L);
		ListView list = (ListView) atList.findViewById(id(atList, "aliwx_at_msg_list"));
		assertEquals(2, list.getAdapter().getCount());
		View title = list.getAdapter().getView(0, null, list);
		assertEquals("Unread (1)", text(atList, title, "aliwx_send_at_message_item_title"));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("@visitor01 see the clip 71", text(atList, row, "aliwx_receive_at_msg_content"));
		// no contact names the sender: its (short) user id shows
		assertEquals("visitor03", text(atList, row, "aliwx_receive_at_msg_name"));
		assertEquals(View.VISIBLE, row.findViewById(id(atList, "aliwx_receive_at_msg_unread_notify")).getVisibility());

		// a click opens the chat at the message, which is then read
		View item = row.findViewById(id(atList, "aliwx_receive_at_msg_item_layout"));
		item.performClick();
		Intent intent = Shadows.shadowOf(atList).getNextStartedActivity();
		assertEquals(WxChattingActvity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getLongExtra(BaseChatPresenter.EXTRA_AT_MSG_ID, 0) != 0);
		assertEquals("Read (1)", text(atList, list.getAdapter().getView(0, null, list), "aliwx_send_at_message_item_title"));
	}

	/**
	 * visitor03 sends a plain and an @-message to the tribe; the conversation list, the tribe's row,
	 * the chat's "@ me" button open the list of @-messages.
	 */
	private AtMsgListActivity openAtList(long tribe) throws Exception {
		im.server.setTribeMembers(tribe, Arrays.asList(AccountManager.getInstance().getLongUserId(), "visitor03"));
		peerSendsToTribe(tribe, "plain words", 0);
		peerSendsToTribe(tribe, "@visitor01 see the clip " + tribe, 1);

		// the conversation list, the tribe's row
		Intent intent = im.openRow("@visitor01 see the clip " + tribe);
		assertEquals(WxChattingActvity.class.getName(), intent.getComponent().getClassName());

		// the tribe chat: its "@ me" button
		WxChattingActvity chat = Robolectric.buildActivity(WxChattingActvity.class, intent).setup().get();
		View atButton = chat.findViewById(id(chat, "aliwx_chat_at_messages"));
		assertEquals(View.VISIBLE, atButton.getVisibility());
		atButton.performClick();
		intent = Shadows.shadowOf(chat).getNextStartedActivity();
		assertEquals(AtMsgListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AtMsgListActivity.class, intent).setup().get();
	}

	/** A click on an @-message confirms its read; the chat keeps hearing the tribe after the answer. */
	@Test
	public void theChatStillHearsThePeerAfterAnAtMessageIsClicked() throws Exception {
		AtMsgListActivity atList = openAtList(73L);
		ListView list = (ListView) atList.findViewById(id(atList, "aliwx_at_msg_list"));
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(id(atList, "aliwx_receive_at_msg_item_layout")).performClick();
		WxChattingActvity chat = Robolectric.buildActivity(WxChattingActvity.class,
				Shadows.shadowOf(atList).getNextStartedActivity()).setup().get();
		final ListView messages = (ListView) chat.findViewById(id(chat, "aliwx_chatting_list"));

		Screens.waitFor(() -> shows(messages, "@visitor01 see the clip 73"));
		peerSendsToTribe(73L, "after the click", 0);
		Screens.waitFor(() -> shows(messages, "after the click"));
	}

	/** Whether the chat's list has a row of content. */
	private static boolean shows(ListView messages, String content) {
		ListAdapter rows = messages.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (content.equals(((YWMessage) rows.getItem(i)).getContent())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void anUnknownConversationClosesTheList() throws Exception {
		Intent intent = new Intent(im.imActivity, AtMsgListActivity.class);
		intent.putExtra(BaseChatPresenter.EXTRA_CONVERSATION_ID, "tribe999");
		AtMsgListActivity atList = Robolectric.buildActivity(AtMsgListActivity.class, intent).setup().get();
		assertTrue(atList.isFinishing());
	}

	private static String text(android.app.Activity screen, View row, String name) {
		TextView view = (TextView) row.findViewById(id(screen, name));
		assertNotNull(name, view);
		return view.getText().toString();
	}

	private static int id(android.app.Activity screen, String name) {
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}
}
