package com.alibaba.mobileim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ImTestPeers;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.contact.ContactFactory;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.utility.ResourceUtil;
import com.dramedor.auto.R;
import com.dramedor.auto.ui.activity.Screens;
import com.dramedor.standin.goods.CommodityStandIn;
import com.dramedor.standin.im.ImServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The chat screen as IMActivity opens it (its "chat" button: w.a("visitor02") into
 * WxChattingActvity, ChattingFragment and ChattingListAdapter): text, a picture and a voice clip
 * sent, a failed message sent again, the peer's message, its read receipt and typing state. The
 * kit outlives a test, so the list may hold the rows of earlier tests: each test looks at the rows
 * it adds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChattingScreenTest.Microphone.class)
public class ChattingScreenTest {

	/** The phone's microphone: a recording started writes a few bytes of sound to its file. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			super.start();
			try {
				FileOutputStream out = new FileOutputStream(getOutputPath());
				out.write("#!AMR\n0123456789".getBytes("UTF-8"));
				out.close();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
	private final ImScreensFixture im = new ImScreensFixture();
	private WxChattingActvity chat;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		// a phone with its storage (pictures and voice clips are kept there)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		im.start("visitor02");
	}

	@After
	public void tearDown() {
		im.stop();
	}

	private void openChat() {
		Intent intent = im.open(R.id.btn_open_chatting);
		assertEquals(WxChattingActvity.class.getName(), intent.getComponent().getClassName());
		chat = Robolectric.buildActivity(WxChattingActvity.class, intent).setup().get();
		list = (ListView) chat.findViewById(id("id", "aliwx_chatting_list"));
	}

	private int id(String type, String name) {
		return ResourceUtil.getIdentifier(chat, type, name);
	}

	private void type(String text) {
		((EditText) chat.findViewById(id("id", "aliwx_chat_input"))).setText(text);
		chat.findViewById(id("id", "aliwx_chat_send")).performClick();
	}

	private int rows() {
		return list.getAdapter().getCount();
	}

	private YWMessage row(int position) {
		return (YWMessage) list.getAdapter().getItem(position);
	}

	/** The row of position as the list shows it. */
	private View rowView(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View row, String idName) {
		return ((TextView) row.findViewById(id("id", idName))).getText().toString();
	}

	/** Waits until the list has count rows, the last in state (any when null); its position. */
	private int waitForRows(final int count, final YWMessageType.SendState state) throws Exception {
		Screens.waitFor(() -> {
			ListAdapter a = list.getAdapter();
			return a.getCount() == count && (state == null || row(count - 1).getHasSend() == state);
		});
		return count - 1;
	}

	private ImServerStandIn.Message lastSent() {
		List<ImServerStandIn.Message> history = im.server.getHistory("visitor01");
		ImServerStandIn.Message sent = history.get(history.size() - 1);
		assertEquals(ImScreensFixture.PREFIX + "visitor01", sent.sender);
		return sent;
	}

	/** visitor02 was never added as a contact: the text reaches it all the same. */
	@Test
	public void sendsText() throws Exception {
		openChat();
		int before = rows();
		type("hello visitor02");
		View row = rowView(waitForRows(before + 1, YWMessageType.SendState.sended));
		assertEquals("hello visitor02", text(row, "right_text"));
		assertEquals(View.VISIBLE, row.findViewById(id("id", "right_content_layout")).getVisibility());
		assertTrue(new String(lastSent().record.getPayload(), "UTF-8").contains("hello visitor02"));
		assertEquals("hello visitor02", im.peerInbox.received.poll(10, TimeUnit.SECONDS).getContent());
		assertEquals("", ((EditText) chat.findViewById(id("id", "aliwx_chat_input"))).getText().toString());
	}

	@Test
	public void emptyTextIsNotSent() throws Exception {
		openChat();
		int before = rows();
		int sent = im.server.getHistory("visitor01").size();
		type("   ");
		assertEquals(before, rows());
		assertEquals(sent, im.server.getHistory("visitor01").size());
	}

	@Test
	public void sendsAPictureFromTheAlbum() throws Exception {
		openChat();
		int before = rows();
		pickPicture("picked.png");

		int position = waitForRows(before + 1, YWMessageType.SendState.sended);
		assertEquals(1, row(position).getSubType());
		View rowView = rowView(position);
		assertEquals(View.VISIBLE, rowView.findViewById(id("id", "right_gif")).getVisibility());
		assertTrue(im.http.getRequests().toString().contains("upload"));
		lastSent();
	}

	@Test
	public void sendsAVoiceClip() throws Exception {
		openChat();
		int before = rows();
		holdToTalk();

		int position = waitForRows(before + 1, YWMessageType.SendState.sended);
		assertEquals(2, row(position).getSubType());
		View rowView = rowView(position);
		assertEquals(View.VISIBLE, rowView.findViewById(id("id", "right_audio_layout")).getVisibility());
		lastSent();
	}

	/** Picks picture in the album screen the chat opened. */
	private void pickPicture(String name) throws Exception {
		chat.findViewById(id("id", "aliwx_chat_album")).performClick();
		Intent pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	/** Holds the talk button for a second and lets go. */
	private void holdToTalk() throws InterruptedException {
		View button = chat.findViewById(id("id", "aliwx_record_button"));
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(1200);
		button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** A 2 s clip from the peer's phone (uploaded there) shows its length. */
	@Test
	public void showsTheLengthOfThePeersVoiceClip() throws Exception {
		openChat();
		int before = rows();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two-seconds.amr");
		FileOutputStream out = new FileOutputStream(file);
		out.write("#!AMR\n0123456789".getBytes("UTF-8"));
		out.close();
		MessageItem clip = ImScreensFixture.text(file.getAbsolutePath());
		clip.setSubType(2);
		clip.setMimeType("amr");
		clip.setFileSize((int) file.length());
		clip.setPlayTime(2);
		im.peerSends(clip, "visitor01");
		assertEquals("2\"", text(rowView(waitForRows(before + 1, null)), "audio_left_time"));
	}

	/** Delete in a row's long-press menu takes the message off the rows that the list lays out. */
	@Test
	public void aMessageDeletedFromItsMenuLeavesTheScreen() throws Exception {
		openChat();
		int before = rows();
		type("Meet me at the north gate");
		waitForRows(before + 1, YWMessageType.SendState.sended);
		type("Bring the 64 GB card");
		waitForRows(before + 2, YWMessageType.SendState.sended);
		ShadowLooper.idleMainLooper();
		int shown = laidOut().indexOf("Meet me at the north gate");
		list.getChildAt(shown).findViewById(id("id", "right_text")).performLongClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Delete
		ShadowLooper.idleMainLooper();
		assertEquals(before + 1, rows());
		List<String> texts = laidOut();
		assertFalse(texts.contains("Meet me at the north gate"));
		assertEquals(1, Collections.frequency(texts, "Bring the 64 GB card"));
	}

	/** The texts of my rows that the list lays out, by child. */
	private List<String> laidOut() {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View text = list.getChildAt(i).findViewById(id("id", "right_text"));
			texts.add(text != null && text.isShown() ? ((TextView) text).getText().toString() : null);
		}
		return texts;
	}

	@Test
	public void resendsAFailedMessage() throws Exception {
		openChat();
		int before = rows();
		int sent = im.server.getHistory("visitor01").size();
		// the file server cannot be reached: the voice clip's upload fails
		im.http.stop();
		holdToTalk();
		int position = waitForRows(before + 1, YWMessageType.SendState.failed);
		assertEquals(sent, im.server.getHistory("visitor01").size());
		View failed = rowView(position).findViewById(id("id", "send_state"));
		assertEquals(View.VISIBLE, failed.getVisibility());

		// back again: the failed clip is sent again from its row
		im.http.start();
		failed.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForRows(before + 1, YWMessageType.SendState.sended);
		assertEquals(sent + 1, im.server.getHistory("visitor01").size());
		assertTrue(im.http.getRequests().toString().contains("upload"));
	}

	@Test
	public void showsThePeersMessage() throws Exception {
		openChat();
		int before = rows();
		im.peerSends("hi visitor01");
		View row = rowView(waitForRows(before + 1, null));
		assertEquals("hi visitor01", text(row, "left_text"));
		assertEquals(View.VISIBLE, row.findViewById(id("id", "left_content_layout")).getVisibility());
	}

	@Test
	public void thePeerLearnsThatItsMessageWasRead() throws Exception {
		openChat();
		int before = rows();
		im.peerSends("read me");
		long sent = row(waitForRows(before + 1, null)).getTime();
		// read times are in seconds, as the message times: one reaches the message, none is after now
		Screens.waitFor(() -> im.peerInbox.events.stream().anyMatch(read -> readTime(read) >= sent));
		for (String read : im.peerInbox.events) {
			assertTrue(read, read.matches("read " + ImScreensFixture.PREFIX + "visitor01 \\d+")
					&& readTime(read) <= System.currentTimeMillis() / 1000);
		}
	}

	private static long readTime(String read) {
		return Long.parseLong(read.substring(read.lastIndexOf(' ') + 1));
	}

	/**
	 * A chat with a Taobao user (the id the kit sets a hupan user's receive flag under), opened from
	 * its row: the flag set, the chat still hears the peer.
	 */
	@Test
	public void theChatStillHearsThePeerAfterItsReceiveFlagIsSet() throws Exception {
		Account taobao = ImTestPeers.login(im.server.getAddress(), "cntaobaovisitor03", "pw03");
		try {
			ImTestPeers.send(taobao, ImScreensFixture.text("set my flag"), "visitor01");
			chat = Robolectric.buildActivity(WxChattingActvity.class, im.openRow("set my flag")).setup().get();
			list = (ListView) chat.findViewById(id("id", "aliwx_chatting_list"));
			int before = rows();

			ImTestPeers.Replies flagged = new ImTestPeers.Replies();
			AccountManager.getInstance().getSession().getContactProvider().refreshContact(
					ContactFactory.create("visitor03", chat.getString(R.string.app_key)), 1, 10000, flagged);
			assertEquals("success", flagged.nextEvent());
			ImTestPeers.send(taobao, ImScreensFixture.text("flag set"), "visitor01");
			assertEquals("flag set", row(waitForRows(before + 1, null)).getContent());
		} finally {
			ChannelDispatcher.getInstance().logout(taobao);
		}
	}

	@Test
	public void showsTheReadReceipt() throws Exception {
		openChat();
		int before = rows();
		type("did you read this");
		final int position = waitForRows(before + 1, YWMessageType.SendState.sended);
		assertEquals("未读", text(rowView(position), "msg_unread_count"));

		ChannelDispatcher.getInstance().sendReadConfirm(im.peer, null, "visitor01",
				row(position).getTime() + 1, 10000);
		Screens.waitFor(() -> row(position).getMsgReadStatus() == 1);
		assertEquals("已读", text(rowView(position), "msg_unread_count"));
	}

	/** An item link from the peer (the item rule of aliwx_itemmatch) turns into the item's card. */
	@Test
	public void showsTheCardOfAGoodsLink() throws Exception {
		CommodityStandIn shop = new CommodityStandIn().start();
		try {
			Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.PNG, 100, png);
			shop.putItem("44", "Red cup", 1, "9.50", "12.00", "0.00", 3, png.toByteArray());
			openChat();
			int before = rows();
			String link = "http://detail.taobao.com/item.htm?id=44";
			im.peerSends(link);
			final int position = waitForRows(before + 1, null);
			Screens.waitFor(() -> {
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the list's deferred loads
				Spanned text = (Spanned) linkText(rowView(position), link).getText();
				return text.getSpans(0, text.length(), ImageSpan.class).length == 1;
			});
		} finally {
			shop.stop();
			System.clearProperty(CommodityStandIn.SETTING);
		}
	}

	/** A text of words and a web link shows the link in a view of its own. */
	@Test
	public void splitsThePeersTextAtItsLink() throws Exception {
		openChat();
		int before = rows();
		im.peerSends("see http://www.example.com/road now");
		View row = rowView(waitForRows(before + 1, null));
		assertNotNull(linkText(row, "http://www.example.com/road"));
	}

	/** The text view of a row showing text. */
	private static TextView linkText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = linkText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void showsThatThePeerTypes() throws Exception {
		openChat();
		final View typing = chat.findViewById(id("id", "aliwx_chat_typing"));
		assertEquals(View.GONE, typing.getVisibility());
		ChannelDispatcher.getInstance().sendInputStatus(im.peer, null, WXType.WXInpuState.inputText,
				"visitor01", 10);
		Screens.waitFor(() -> typing.getVisibility() == View.VISIBLE);
		ChannelDispatcher.getInstance().sendInputStatus(im.peer, null, WXType.WXInpuState.stopInput,
				"visitor01", 10);
		Screens.waitFor(() -> typing.getVisibility() == View.GONE);
	}
}
