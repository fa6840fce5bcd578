/*
 * Drives the chat's presenter without its screen: the peer sends two texts, the test waits until
 * the phone's conversation list holds the peer, then builds a ChattingPresenter from the intent
 * that IMActivity's chat button makes. loadMessages hands back a list that fills as messages
 * arrive, so each later check polls that list. A sent text is then checked twice: in that list as
 * sended, and in the server's history by its sender.
 */
package com.alibaba.mobileim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.kit.chat.presenter.ChattingPresenter;
import com.alibaba.mobileim.kit.chat.view.ChatView;
import com.alibaba.mobileim.kit.chat.view.ChatViewCallback;
import com.alibaba.mobileim.kit.common.ChatAdapter;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationService;
import com.dramedor.auto.R;
import com.dramedor.auto.ui.activity.Screens;
import com.dramedor.standin.im.ImServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The chat IMActivity opens (w.a("visitor02")), driven through its presenter: it loads the
 * message visitor02 sent, and a text typed goes to visitor02 and shows as sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ChattingPresenterTest {
	private final ImScreensFixture im = new ImScreensFixture();

	@Before
	public void setUp() throws Exception {
		im.start("visitor02");
	}

	@After
	public void tearDown() {
		im.stop();
	}

	@Test
	public void chatLoadsAndSendsText() throws Exception {
		// the kit outlives a test: visitor02's conversation may hold earlier tests' messages, so
		// the test looks at the messages it adds (its own text, the newest)
		final String hello = "hi visitor01 " + System.nanoTime();
		// two messages of one second: the chat shows them in the order they came
		long now = System.currentTimeMillis() / 1000;
		im.peerSends(ImScreensFixture.text("before " + hello, now), "visitor01");
		im.peerSends(ImScreensFixture.text(hello, now), "visitor01");
		final ConversationService conversations = ConversationService.of(
				AccountManager.getInstance().getSession().getPresenter(), RuntimeEnvironment.getApplication());
		// The conversation list is reloaded on every poll, since it is not refreshed when the
		// messages arrive; conversation ids carry the fixture's PREFIX.
		Screens.waitFor(() -> {
			conversations.loadConversations();
			for (Conversation conversation : conversations.getConversations()) {
				if ((ImScreensFixture.PREFIX + "visitor02").equals(conversation.getConversationId())) {
					return true;
				}
			}
			return false;
		});
		Intent intent = im.open(R.id.btn_open_chatting);
		assertEquals(WxChattingActvity.class.getName(), intent.getComponent().getClassName());

		// A bare Activity hosts the presenter, so no chat screen or list view is built.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ChattingPresenter presenter = new ChattingPresenter(host, intent.getExtras(), null, new Callback());
		// init must succeed before setAdapter and loadMessages.
		assertTrue(presenter.init());
		presenter.setAdapter(new Rows());
		final List<YWMessage> messages = presenter.loadMessages(new Screen());
		Screens.waitFor(() -> !messages.isEmpty() && hello.equals(messages.get(messages.size() - 1).getContent()));

		// Taken once hello is the last message, so the text sent next is expected at index count.
		final int count = messages.size();
		presenter.sendPlainText("hi visitor02");
		// A message can enter the list before its send is confirmed, so the wait also needs the
		// sended state.
		Screens.waitFor(() -> messages.size() == count + 1
				&& messages.get(count).getHasSend() == YWMessageType.SendState.sended);
		assertEquals("hi visitor02", messages.get(count).getContent());
		// The newest message in the server's history for visitor01 must come from this phone's
		// prefixed account.
		List<ImServerStandIn.Message> sent = im.server.getHistory("visitor01");
		assertEquals(ImScreensFixture.PREFIX + "visitor01", sent.get(sent.size() - 1).sender);
	}

	/**
	 * Reports no rows; the test reads messages from the presenter's list, never through this
	 * adapter.
	 */
	private static class Rows extends ChatAdapter {
		public int getCount() {
			return 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	/**
	 * Every callback is empty: loading and scroll requests are dropped.
	 */
	private static class Screen implements ChatView {
		public void showLoading() {}
		public void onLoadMoreStarted() {}
		public void onRefreshComplete() {}
		public void setNoMoreMessages(boolean noMore) {}
		public void showSyncProgress() {}
		public void hideSyncProgress() {}
		public void scrollToPosition(int position) {}
		public void scrollToBottom() {}
		public void setSelection(int position) {}
	}

	/**
	 * Failed loads and auth checks are dropped, so only the message list shows what happened.
	 */
	private static class Callback implements ChatViewCallback {
		public void onLoadFailed() {}
		public void onPreviewImage() {}
		public void onNeedAuthCheck(long msgId, String sessionId, String authKey) {}
	}
}
