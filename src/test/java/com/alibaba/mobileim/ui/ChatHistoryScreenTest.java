package com.alibaba.mobileim.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.mobileim.IMConfig;
import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ImTestPeers;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/**
 * Older messages in the chat as IMActivity opens it: visitor01 (on another phone) and visitor02
 * exchanged 24 messages before this phone logged in, so only the server's cloud history holds
 * them; a pull at the top of the list pages them in (ConversationMessageManager through the
 * conversation's CloudMessageManager), none while the kit is local-only. visitor01 has a roaming
 * password, so the first page asks for it (ChattingFragment.onLoadFailed's dialog): a wrong one is
 * refused, the right one loads the page. (The kit's conversation and its cloud loader outlive a
 * test, so visitor02's cloud history is paged by this one test.)
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryScreenTest {
	private final ImScreensFixture im = new ImScreensFixture();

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
		ChannelDispatcher.getInstance().logout(otherPhone);
		ChannelDispatcher.getInstance().logout(peer);
		im.server.cloud().setRoamingPassword("visitor01", "pass25");
		im.start("visitor02");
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
