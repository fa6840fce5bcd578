package com.alibaba.mobileim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ImTestPeers;
import com.alibaba.mobileim.channel.util.ThreadUtils;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.dramedor.auto.R;
import com.dramedor.auto.ui.activity.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The conversation list IMActivity opens (w.h()) shows the conversation a message started, with
 * the peer's name, the message and its unread count; a long press deletes a conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class WxConversationActivityTest {
	private final ImScreensFixture im = new ImScreensFixture();

	@Before
	public void setUp() throws Exception {
		im.start("visitor03");
	}

	@After
	public void tearDown() {
		im.stop();
	}

	@Test
	public void aMessageShowsItsConversation() throws Exception {
		im.peerSends("hello visitor01");

		Intent intent = im.open(R.id.btn_open_conversation);
		assertEquals(WxConversationActivity.class.getName(), intent.getComponent().getClassName());
		WxConversationActivity screen = Robolectric.buildActivity(WxConversationActivity.class, intent).setup().get();
		final ListView list = (ListView) screen.findViewById(id(screen, "aliwx_conversation_list"));
		Screens.waitFor(() -> row(list, "hello visitor01") != null);

		View row = row(list, "hello visitor01");
		assertEquals("1", ((TextView) row.findViewById(id(screen, "aliwx_unread"))).getText().toString());
		// the peer's long id carries the app key's prefix: its short id shows whole
		assertEquals("visitor03", ((TextView) row.findViewById(id(screen, "aliwx_title"))).getText().toString());
	}

	/** The nick of a contact on the profile service titles its conversation row once the user logs in again. */
	@Test
	public void aContactsRowTakesTheNickFetchedAtTheLogin() throws Exception {
		Map<String, Object> profile = new HashMap<String, Object>();
		profile.put("nick", "王芳");
		im.http.putProfile(ImScreensFixture.PREFIX + "visitor02", profile);
		// visitor02, a contact of the user, writes
		AccountManager.getInstance().getSession().getContactProvider().addContact("visitor02",
				im.imActivity.getString(R.string.app_key), null, null, null);
		Account visitor02 = ImTestPeers.login(im.server.getAddress(), ImScreensFixture.PREFIX + "visitor02", "pw02");
		ImTestPeers.send(visitor02, ImScreensFixture.text("from a contact with a nick"), "visitor01");
		ChannelDispatcher.getInstance().logout(visitor02);
		ShadowLooper.idleMainLooper(); // the login's last steps
		AccountManager.getInstance().getSession().getPresenter().sendPacket(null);
		Screens.waitFor(() -> !im.server.isLoggedIn("visitor01"));

		im.imActivity.findViewById(R.id.btn_login).performClick();
		WxConversationActivity screen = Robolectric.buildActivity(WxConversationActivity.class,
				im.open(R.id.btn_open_conversation)).setup().get();
		final ListView list = (ListView) screen.findViewById(id(screen, "aliwx_conversation_list"));
		Screens.waitFor(() -> "王芳".equals(title(screen, list, "from a contact with a nick")));
	}

	@Test
	public void aTribeRowShowsAndALongPressDeletesIt() throws Exception {
		long tribe = 72L;
		im.server.setTribeMembers(tribe, Arrays.asList(AccountManager.getInstance().getLongUserId(), "visitor03"));
		im.peerSendsToTribe(ImScreensFixture.text("hello tribe72"), tribe);

		ActivityController<WxConversationActivity> controller = Robolectric.buildActivity(WxConversationActivity.class,
				im.open(R.id.btn_open_conversation)).setup();
		WxConversationActivity screen = controller.get();
		final ListView list = (ListView) screen.findViewById(id(screen, "aliwx_conversation_list"));
		Screens.waitFor(() -> row(list, "hello tribe72") != null);
		int position = ImScreensFixture.position(list, "hello tribe72");
		Conversation conversation = (Conversation) list.getAdapter().getItem(position);
		assertEquals(YWConversationType.Tribe, conversation.getConversationType());
		assertEquals("1", ((TextView) row(list, "hello tribe72").findViewById(id(screen, "aliwx_unread")))
				.getText().toString());

		// long press, then confirm
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, "hello tribe72"), position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(screen.getResources().getIdentifier("aliwx_del_conversation", "string",
				screen.getPackageName())), Shadows.shadowOf(dialog).getMessage().toString());
		// the work thread is still busy with earlier table writes when the user confirms
		final CountDownLatch confirmed = new CountDownLatch(1);
		ThreadUtils.getHandler().post(() -> {
			try {
				confirmed.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		});
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		confirmed.countDown();
		// the reads of the list the delete set off are in
		listRead();
		assertNull(row(list, "hello tribe72"));

		// the list is read again from the stored rows: the row stays gone
		controller.pause().resume();
		listRead();
		assertNull(row(list, "hello tribe72"));
	}

	/** Waits until the reads of the conversation list queued on the work thread are in. */
	private static void listRead() throws Exception {
		Screens.drainWorker();
		ShadowLooper.idleMainLooper();
	}

	/** The row of the list showing content, or null. */
	private static View row(ListView list, String content) {
		int position = ImScreensFixture.position(list, content);
		return position < 0 ? null : list.getAdapter().getView(position, null, list);
	}

	/** The title of the list's row showing content, or null. */
	private static String title(WxConversationActivity screen, ListView list, String content) {
		View row = row(list, content);
		return row == null ? null : ((TextView) row.findViewById(id(screen, "aliwx_title"))).getText().toString();
	}

	private static int id(WxConversationActivity screen, String name) {
		return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
	}
}
