package com.alibaba.mobileim.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.IMConfig;
import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ImTestPeers;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.contact.ContactFactory;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.utility.ResourceUtil;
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
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * Older messages in the chat as IMActivity opens it: visitor01 (on another phone) and visitor02
 * exchanged 24 messages before this phone logged in, so only the server's cloud history holds
 * them; a pull at the top of the list pages them in (ConversationMessageManager through the
 * conversation's CloudMessageManager), none while the kit is local-only. visitor04 sent visitor01's
 * other phone five texts in one second (second), which the cloud alone holds. visitor01 has a roaming
 * password, so the first page asks for it (ChattingFragment.onLoadFailed's dialog): a wrong one is
 * refused, the right one loads the page. (The kit's conversation and its cloud loader outlive a
 * test, so visitor02's cloud history is paged by this one test.)
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryScreenTest {
	private final ImScreensFixture im = new ImScreensFixture();
	private final long second = System.currentTimeMillis() / 1000;

	@Before
	public void setUp() throws Exception {
		im.startServers();
		Account otherPhone = ImTestPeers.login(im.server.getAddress(), "visitor01", ImScreensFixture.PASSWORD);
		Account peer = ImTestPeers.login(im.server.getAddress(), "visitor02", "pw02");
		long start = System.currentTimeMillis() / 1000 - 100;
		for (int i = 1; i <= 24; i++) {
			ImTestPeers.send(i % 2 == 1 ? otherPhone : peer, ImTestPeers.text(9000 + i, "old " + i, start + i),
					i % 2 == 1 ? "visitor02" : "visitor01");
		}
		Account visitor04 = ImTestPeers.login(im.server.getAddress(), "visitor04", "pw04");
		for (int i = 1; i <= 5; i++) {
			ImTestPeers.send(visitor04, ImScreensFixture.text("page " + i, second), "visitor01");
		}
		ChannelDispatcher.getInstance().logout(visitor04);
		ChannelDispatcher.getInstance().logout(otherPhone);
		ChannelDispatcher.getInstance().logout(peer);
		im.server.cloud().setRoamingPassword("visitor01", "pass25");
		im.start("visitor02");
		// the kit outlives a test: earlier tests' messages in the phone's chat with visitor02 go
		AccountManager.getInstance().getConversationManager().getConversationCreator().createConversationByContact(
				ContactFactory.create("visitor02", im.imActivity.getString(R.string.app_key))).getMessageLoader()
				.deleteAllMessages();
	}

	@After
	public void tearDown() {
		IMConfig.getInstance().setLocalOnly(false);
		im.stop();
	}

	@Test
	public void pullingAtTheTopPagesInTheCloudHistory() throws Exception {
		WxChattingActvity chat = Robolectric.buildActivity(WxChattingActvity.class, im.open(R.id.btn_open_chatting))
				.setup().get();
		final ListView list = (ListView) chat.findViewById(ResourceUtil.getIdentifier(chat, "id", "aliwx_chatting_list"));
		View pull = chat.findViewById(ResourceUtil.getIdentifier(chat, "id", "aliwx_chatting_refresh"));
		final int before = list.getAdapter().getCount();

		IMConfig.getInstance().setLocalOnly(true);
		pullDown(pull);
		settle();
		assertEquals(before, list.getAdapter().getCount());

		IMConfig.getInstance().setLocalOnly(false);
		pullDown(pull);
		enterPassword("guess");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(chat.getString(R.string.aliwx_password_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals(before, list.getAdapter().getCount());
		enterPassword("pass25");
		waitFor(() -> list.getAdapter().getCount() == before + 20);
		pullDown(pull);
		waitFor(() -> list.getAdapter().getCount() == before + 24);
		for (int i = 0; i < 24; i++) {
			assertEquals("old " + (i + 1), ((YWMessage) list.getAdapter().getItem(i)).getContent());
		}
	}

	/**
	 * A pull whose page the phone's table fills only in part (visitor03's chat: 21 messages, the
	 * screen shows 20 from a web card on): the table's row is shown above the card while the cloud
	 * loader is still asked (the list was laid out grown before it was told, and a text's view was
	 * recycled for the card: ClassCastException).
	 */
	@Test
	public void aPullShowsTheTablesRowsWhileTheCloudIsAsked() throws Exception {
		Account visitor03 = ImTestPeers.login(im.server.getAddress(), ImScreensFixture.PREFIX + "visitor03", "pw03");
		// IMActivity's chat, with visitor03, shows the messages as they come: the first, a second
		// older than the rest (a pull pages by time), then a web card and 19 texts
		Intent intent = im.open(R.id.btn_open_chatting).putExtra("extraUserId", "visitor03");
		long now = System.currentTimeMillis() / 1000;
		ImTestPeers.send(visitor03, ImScreensFixture.text("stored 1", now - 1), "visitor01");
		ActivityController<WxChattingActvity> open = Robolectric.buildActivity(WxChattingActvity.class, intent).setup();
		final ListView coming = (ListView) open.get().findViewById(ResourceUtil.getIdentifier(open.get(), "id", "aliwx_chatting_list"));
		waitForLast(coming, "stored 1");
		MessageItem card = ImScreensFixture.text("{\"tmpid\":20002,\"tmp\":{\"text\":\"nine\"}}", now);
		card.setSubType(65);
		ImTestPeers.send(visitor03, card, "visitor01");
		for (int i = 3; i <= 21; i++) {
			ImTestPeers.send(visitor03, ImScreensFixture.text("stored " + i, now), "visitor01");
		}
		waitForLast(coming, "stored 21");
		// opened again, it shows the table's newest 20
		open.pause().stop().destroy();
		open = Robolectric.buildActivity(WxChattingActvity.class, intent).setup();
		WxChattingActvity chat = open.get();
		ListView list = (ListView) chat.findViewById(ResourceUtil.getIdentifier(chat, "id", "aliwx_chatting_list"));
		IMConfig.getInstance().setLocalOnly(true);
		pullDown(chat.findViewById(ResourceUtil.getIdentifier(chat, "id", "aliwx_chatting_refresh")));
		settle();
		assertEquals("stored 1", ((YWMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 21)).getContent());
		// closed, so visitor03's chat is no longer the one shown (later tests' messages count as unread)
		open.pause().stop().destroy();
		ChannelDispatcher.getInstance().logout(visitor03);
	}

	/**
	 * visitor04 sends 25 more texts in the same second, while the chat is closed: the chat shows the
	 * newest 20, and pulls at the top page in the table's 5 older ones of that second, then the
	 * cloud's 5, each once, in the order sent (the table's order: time, then message id).
	 */
	@Test
	public void pullsBringTheTextsOfOneSecondInTheOrderSent() throws Exception {
		Account visitor04 = ImTestPeers.login(im.server.getAddress(), ImScreensFixture.PREFIX + "visitor04", "pw04");
		for (int i = 6; i <= 30; i++) {
			ImTestPeers.send(visitor04, ImScreensFixture.text("page " + i, second), "visitor01");
		}
		Intent intent = im.open(R.id.btn_open_chatting).putExtra("extraUserId", "visitor04");
		// until the phone stored the last one
		waitFor(() -> {
			ActivityController<WxChattingActvity> open = Robolectric.buildActivity(WxChattingActvity.class, intent).setup();
			ListView shown = (ListView) open.get().findViewById(ResourceUtil.getIdentifier(open.get(), "id", "aliwx_chatting_list"));
			boolean last = lastIs(shown, "page 30");
			open.pause().stop().destroy();
			return last;
		});
		WxChattingActvity chat = Robolectric.buildActivity(WxChattingActvity.class, intent).setup().get();
		final ListView list = (ListView) chat.findViewById(ResourceUtil.getIdentifier(chat, "id", "aliwx_chatting_list"));
		assertPages(list, 11);
		View pull = chat.findViewById(ResourceUtil.getIdentifier(chat, "id", "aliwx_chatting_refresh"));
		// scrolled to the top, a pull: the table's 5, then the cloud's newest page (all shown already),
		// after which the list keeps the row that was on top in view (row 1)
		list.setSelection(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		pullDown(pull);
		enterPassword("pass25");
		waitFor(() -> list.getFirstVisiblePosition() == 1);
		assertPages(list, 6);
		// the next pull: the cloud's next page, whose 5 texts the table lacks
		list.setSelection(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		pullDown(pull);
		waitFor(() -> list.getAdapter().getCount() == 30);
		settle();
		assertPages(list, 1);
		ChannelDispatcher.getInstance().logout(visitor04);
	}

	/** The list shows "page first" to "page 30", in order. */
	private static void assertPages(ListView list, int first) {
		assertEquals(31 - first, list.getAdapter().getCount());
		for (int i = first; i <= 30; i++) {
			assertEquals("page " + i, ((YWMessage) list.getAdapter().getItem(i - first)).getContent());
		}
	}

	/** Waits until the list's last row is the message with content. */
	private static void waitForLast(final ListView list, final String content) throws Exception {
		Screens.waitFor(() -> lastIs(list, content));
	}

	/** Whether the list's last row is the message with content. */
	private static boolean lastIs(ListView list, String content) {
		return list.getAdapter().getCount() > 0 && content.equals(
				((YWMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getContent());
	}

	/** Waits for the roaming password dialog, enters password and confirms. */
	private static void enterPassword(String password) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		((EditText) Shadows.shadowOf(dialog).getView()).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * A finger drawn down over the view from its top; the spinner's animation then ends as the next
	 * frame would end it (Robolectric draws no frames).
	 */
	private static void pullDown(View view) throws Exception {
		long down = SystemClock.uptimeMillis();
		float step = 100 * view.getResources().getDisplayMetrics().density;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 3; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, 10, 10 + step * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 10, 10 + step * 3, 0));
		Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		ViewGroup layout = (ViewGroup) view;
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i).getAnimation() != null) {
				end.invoke(layout.getChildAt(i));
			}
		}
	}

	/** Waits while the main looper's clock runs on (the roaming loader holds a page back 500 ms). */
	private static void waitFor(final java.util.concurrent.Callable<Boolean> condition) throws Exception {
		Screens.waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return condition.call();
		});
	}

	private static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}
}
