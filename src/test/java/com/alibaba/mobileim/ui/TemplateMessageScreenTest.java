package com.alibaba.mobileim.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.captcha.MessageSender;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.utility.ResourceUtil;
import com.dramedor.auto.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A template message (subtype 65, the body TemplateParser reads) from the peer, in the chat as
 * IMActivity opens it: ChattingListAdapter routes it by its template id to a kit/audio view
 * manager.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateMessageScreenTest {
	private final ImScreensFixture im = new ImScreensFixture();
	private WxChattingActvity chat;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		im.start("visitor02");
		im.imActivity.findViewById(R.id.btn_open_chatting).performClick();
		Intent intent = Shadows.shadowOf(im.imActivity).getNextStartedActivity();
		chat = Robolectric.buildActivity(WxChattingActvity.class, intent).setup().get();
		list = (ListView) chat.findViewById(id("aliwx_chatting_list"));
	}

	@After
	public void tearDown() {
		im.stop();
	}

	private int id(String name) {
		return ResourceUtil.getIdentifier(chat, "id", name);
	}

	/** The peer sends a template body; returns the row the list shows for it. */
	private View peerSendsTemplate(String body) throws Exception {
		final int before = list.getAdapter().getCount();
		MessageItem item = new MessageItem(System.nanoTime());
		item.setSubType(65);
		item.setContent(body);
		item.setTime(System.currentTimeMillis() / 1000);
		final BlockingQueue<String> result = new LinkedBlockingQueue<String>();
		MessageSender.sendMessage(im.peer, new CallbackListener() {
			public void onSuccess(Object... r) {
				result.add("success");
			}

			public void onError(int code, String info) {
				result.add("error " + code);
			}

			public void onProgress(int progress) {
			}
		}, item, "visitor01", YWConversationType.P2P.getValue());
		assertEquals("success", result.poll(15, TimeUnit.SECONDS));
		ImScreensFixture.waitFor(new ImScreensFixture.Condition() {
			public boolean holds() {
				return list.getAdapter().getCount() == before + 1;
			}
		});
		return list.getAdapter().getView(before, null, list);
	}

	@Test
	public void showsATextTemplate() throws Exception {
		View row = peerSendsTemplate("{\"tmpid\":20003,\"layout\":\"side\",\"title\":\"Notice\","
				+ "\"summary\":\"shop notice\",\"tmp\":{\"text\":\"the shop opens at nine\",\"from\":\"the shop\"}}");
		TextView content = (TextView) row.findViewById(id("content"));
		assertEquals("the shop opens at nine", content.getText().toString());
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(id("left_head")).getVisibility());
	}

	/** A template id no view manager draws falls through to the plain message row. */
	@Test
	public void anUnknownTemplateShowsAsAPlainRow() throws Exception {
		View row = peerSendsTemplate("{\"tmpid\":29999,\"tmp\":{\"text\":\"no view for this\"}}");
		assertEquals(View.VISIBLE, row.findViewById(id("left_content_layout")).getVisibility());
	}
}
