/*
 * Checks how template messages from the peer are drawn in visitor01's chat. setUp logs in with
 * visitor02 as the peer, opens the chat through IMActivity's chatting button and keeps its list.
 * peerSendsTemplate records the row count, sends a JSON body from the peer as a template message,
 * waits for exactly one new row and renders that new last row freshly. Each test then finds views
 * in the row by resource name through id and text. Some tests first prepare the environment, such
 * as a resolvable browser activity or media info for a downloaded clip, because the row's click or
 * playback depends on it.
 */
package com.alibaba.mobileim.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.extra.xblink.webview.XBHybridWebView;
import com.alibaba.mobileim.lib.model.message.DownloadableMessage;
import com.alibaba.mobileim.utility.MediaPaths;
import com.alibaba.mobileim.utility.ResourceUtil;
import com.dramedor.auto.R;
import com.dramedor.auto.ui.activity.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A template message (subtype 65, the body TemplateParser reads) from the peer, in the chat as
 * IMActivity opens it: ChattingListAdapter routes it by its template id to a kit/audio view
 * manager.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateMessageScreenTest {
	/**
	 * A new fixture for each test instance, so each test has its own servers and peer.
	 */
	private final ImScreensFixture im = new ImScreensFixture();
	/**
	 * Set in setUp; id resolves names against it, so id works only after setUp.
	 */
	private WxChattingActvity chat;
	/**
	 * The chat's message list; every template row under test is read from its adapter.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		im.start("visitor02");
		// im.open taps IMActivity's button and returns the intent it started; building the chat
		// from that intent opens the chat with IMActivity's own extras.
		chat = Robolectric.buildActivity(WxChattingActvity.class, im.open(R.id.btn_open_chatting)).setup().get();
		list = (ListView) chat.findViewById(id("aliwx_chatting_list"));
	}

	@After
	public void tearDown() {
		im.stop();
	}

	private int id(String name) {
		// Resolves a kit view id by name at runtime through ResourceUtil.
		return ResourceUtil.getIdentifier(chat, "id", name);
	}

	/** The peer sends a template body; returns the row the list shows for it. */
	private View peerSendsTemplate(String body) throws Exception {
		// Final so the wait lambda can read it; it is also the index the new row will take.
		final int before = list.getAdapter().getCount();
		// The JSON goes in as an ordinary text content with a fresh id, and the subtype change on
		// the next line makes it a template.
		MessageItem item = ImScreensFixture.text(body);
		item.setSubType(65);
		// peerSends returns once the server has taken the message, not once the chat shows it,
		// hence the wait below.
		im.peerSends(item, "visitor01");
		// Waits for exactly one more row than before, so each test sends only messages that add
		// one row to this chat.
		Screens.waitFor(() -> list.getAdapter().getCount() == before + 1);
		// Passes no convertView, so the row is built anew and reflects only this message. With 4
		// rows before sending, the new one is index 4.
		return list.getAdapter().getView(before, null, list);
	}

	@Test
	public void showsATextTemplate() throws Exception {
		// Template id 20003 carries plain text and a side layout.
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
		// Template id 29999 matches no view manager.
		View row = peerSendsTemplate("{\"tmpid\":29999,\"tmp\":{\"text\":\"no view for this\"}}");
		assertEquals(View.VISIBLE, row.findViewById(id("left_content_layout")).getVisibility());
	}

	/** A web template shows a web view: 20001 loads the page its text names, 20002 its HTML text. */
	@Test
	public void showsAWebTemplate() throws Exception {
		View row = peerSendsTemplate("{\"tmpid\":20001,\"layout\":\"side\",\"tmp\":"
				+ "{\"text\":\"https://shop.example/notice.html\",\"from\":\"the shop\"}}");
		WebView web = (WebView) row.findViewById(id("webview"));
		assertEquals(View.VISIBLE, web.getVisibility());
		// The shadow web view records the last URL it was asked to load, so the page is checked
		// without loading it.
		assertEquals("https://shop.example/notice.html", Shadows.shadowOf(web).getLastLoadedUrl());
		assertEquals("the shop", ((TextView) row.findViewById(id("left_name"))).getText().toString());

		// A second message adds a second row; row and web now point at the new last row.
		row = peerSendsTemplate("{\"tmpid\":20002,\"layout\":\"side\",\"tmp\":{\"text\":\"<b>opens at nine</b>\"}}");
		web = (WebView) row.findViewById(id("webview"));
		assertEquals(View.VISIBLE, web.getVisibility());
		// 20002's text is loaded as HTML data, not as a URL, so it is read from the load-data
		// record.
		assertEquals("<b>opens at nine</b>", Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	/** A web template's page asks the kit's hybrid bridge for a new page (H5Page createNewPage): it opens. */
	@Test
	public void aWebTemplatesPageOpensANewPage() throws Exception {
		View row = peerSendsTemplate("{\"tmpid\":20001,\"layout\":\"side\",\"tmp\":"
				+ "{\"text\":\"https://shop.example/notice.html\"}}");
		WebView web = (WebView) row.findViewById(id("webview"));
		// The web view registers its JavaScript interface under "XBHybrid"; the test takes that
		// object and calls it directly, as the page's script would.
		XBHybridWebView.Bridge bridge = (XBHybridWebView.Bridge) Shadows.shadowOf(web).getJavascriptInterface("XBHybrid");
		// The arguments are the object name, the method, its JSON parameters and the callback id
		// "3".
		bridge.call("H5Page", "createNewPage", "{\"url\":\"https://shop.example/sale.html\"}", "3");
		// The bridge's work is posted to the main looper; idling it runs that work before the
		// started intent is read.
		ShadowLooper.idleMainLooper();
		assertEquals("https://shop.example/sale.html", Shadows.shadowOf(chat).getNextStartedActivity().getStringExtra("url"));
	}

	/** The three image-and-text kinds each show their own section with the peer's texts. */
	@Test
	public void showsImageTextTemplates() throws Exception {
		// 20010 is the horizontal kind; imageAlign right is what makes share_right_img visible,
		// and the empty image URL gives nothing to fetch.
		View row = peerSendsTemplate("{\"tmpid\":20010,\"layout\":\"side\",\"tmp\":{\"from\":\"the shop\","
				+ "\"imageAlign\":\"right\",\"image\":{\"url\":\"\"},\"multitxt\":{\"title\":{\"label\":\"New arrivals\"},"
				+ "\"description\":{\"label\":\"spring coats\"}}}}");
		View card = row.findViewById(id("horizontal_msg"));
		assertEquals(View.VISIBLE, card.getVisibility());
		assertEquals(View.GONE, row.findViewById(id("vertical_msg")).getVisibility());
		assertEquals("New arrivals", text(card, "title_text"));
		assertEquals("spring coats", text(card, "description_text"));
		assertEquals(View.VISIBLE, card.findViewById(id("share_right_img")).getVisibility());
		assertEquals("the shop", text(row, "left_from"));

		// 20011 is the vertical kind with a single button, so button2 stays gone.
		row = peerSendsTemplate("{\"tmpid\":20011,\"tmp\":{\"title\":{\"label\":\"Weekly deal\"},"
				+ "\"image\":{\"url\":\"\"},\"imageDescription\":{\"label\":\"half price\"},"
				+ "\"description\":{\"label\":\"only this week\"},\"buttons\":[{\"label\":\"Buy\",\"type\":\"2\"}]}}");
		assertEquals(View.VISIBLE, row.findViewById(id("vertical_msg")).getVisibility());
		assertEquals(View.GONE, row.findViewById(id("horizontal_msg")).getVisibility());
		assertEquals("Weekly deal", text(row, "share_title"));
		assertEquals("half price", text(row, "share_img_description"));
		assertEquals("only this week", text(row, "share_text"));
		assertEquals("Buy", text(row, "button1"));
		assertEquals(View.GONE, row.findViewById(id("button2")).getVisibility());

		// 20012 is the flow kind: a header plus two info entries, the second without a
		// description.
		row = peerSendsTemplate("{\"tmpid\":20012,\"tmp\":{\"header\":{\"title\":{\"label\":\"Top picks\"},"
				+ "\"image\":{\"url\":\"\"},\"description\":{\"label\":\"chosen for you\"}},\"info\":["
				+ "{\"multitxt\":{\"title\":{\"label\":\"Coat\"},\"description\":{\"label\":\"wool\"}},\"image\":{\"url\":\"\"}},"
				+ "{\"multitxt\":{\"title\":{\"label\":\"Scarf\"}},\"image\":{\"url\":\"\"}}]}}");
		assertEquals(View.VISIBLE, row.findViewById(id("flow_msg")).getVisibility());
		assertEquals(View.GONE, row.findViewById(id("vertical_msg")).getVisibility());
		assertEquals("Top picks", text(row, "flow_share_title"));
		assertEquals("chosen for you", text(row, "flow_vertical_text"));
		ViewGroup rows = (ViewGroup) row.findViewById(id("child_item_root"));
		assertEquals(4, rows.getChildCount()); // a divider above each entry
		// With a divider before each entry, children 1 and 3 are the entries and 0 and 2 the
		// dividers.
		assertEquals("Coat", text(rows.getChildAt(1), "title_text"));
		assertEquals("wool", text(rows.getChildAt(1), "description_text"));
		assertEquals("Scarf", text(rows.getChildAt(3), "title_text"));
	}

	/** A tap on an image-and-text card's button runs the button's action: its page opens. */
	@Test
	public void tappingAnImageTextButtonOpensItsPage() throws Exception {
		String page = "http://shop.example/deal?id=7";
		// Registers an activity for ACTION_VIEW on the page, so the package manager reports an
		// activity that can handle the button's view intent.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		Shadows.shadowOf(chat.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		// The page goes in as the first element of the button's action array.
		View row = peerSendsTemplate("{\"tmpid\":20011,\"tmp\":{\"title\":{\"label\":\"Weekly deal\"},"
				+ "\"image\":{\"url\":\"\"},\"buttons\":[{\"label\":\"Buy\",\"action\":[\"" + page + "\"]}]}}");
		row.findViewById(id("button1")).performClick();
		// The tap's result is read as the next intent the chat started.
		Intent started = Shadows.shadowOf(chat).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(page, started.getDataString());
	}

	private String text(View parent, String name) {
		// Looks up a view by resource name under parent and returns its text; the view must be a
		// TextView.
		return ((TextView) parent.findViewById(id(name))).getText().toString();
	}

	/** The clip (uploaded to the file server) is fetched once the list is idle; a tap plays it. */
	@Test
	public void playsTheAudioTemplateOnATap() throws Exception {
		// Writes a short file to the cache directory for the peer to upload; only its presence and
		// length matter here.
		File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.amr");
		FileOutputStream out = new FileOutputStream(clip);
		out.write(new byte[] { '#', '!', 'A', 'M', 'R', 10, 1, 2, 3 });
		out.close();
		// nanoTime gives this upload an id that differs from the other messages in the test.
		MessageItem upload = new MessageItem(System.nanoTime());
		upload.setSubType(1); // the peer's file goes up as fetch?id=1 (sent to visitor03, not this chat)
		upload.setContent(clip.getAbsolutePath());
		upload.setMimeType("png");
		// Five characters plus four bytes make the size 9.
		upload.setFileSize((int) clip.length());
		// Sending to visitor03 keeps the upload out of visitor01's chat, so peerSendsTemplate's
		// count of exactly one new row still holds.
		im.peerSends(upload, "visitor03");
		// The file server's fetch address for the first upload, which the template below names as
		// its audio.
		String url = im.http.getBaseUrl() + "fetch?id=1";
		// Registers 5000 ms of media info for the path the download lands at, FILE_DIR plus the
		// md5 file name of url, so the shadow player has info for that data source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaPaths.FILE_DIR + File.separator
				+ ChannelUtil.md5FileName(url)), new ShadowMediaPlayer.MediaInfo(5000, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of every player the kit creates; the last one is the one the tap
		// should start.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});

		// 20006 is the audio kind; playTime 5 is what shows as 5" below.
		View row = peerSendsTemplate("{\"tmpid\":20006,\"layout\":\"side\",\"tmp\":{\"audioUrl\":\""
				+ url + "\",\"playTime\":5}}");
		// Before the fetch the row shows download progress.
		assertEquals(View.VISIBLE, row.findViewById(id("download_audio_progress")).getVisibility());
		assertEquals("5\"", ((TextView) row.findViewById(id("audio_left_time"))).getText().toString());
		final int position = list.getAdapter().getCount() - 1;
		// Advances the main looper by 1100 ms so that the list's delayed loads are due and run.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS); // the list's deferred loads
		// Waits on the message's download state rather than on the view, which is only redrawn
		// when getView is called again.
		Screens.waitFor(() -> ((DownloadableMessage) list.getAdapter().getItem(position))
				.getDownloadState() == YWMessageType.DownloadState.success);
		// The row is rendered again so it reflects the finished download.
		row = list.getAdapter().getView(position, null, list);
		assertEquals(View.GONE, row.findViewById(id("download_audio_progress")).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(id("left_audio_notplaying")).getVisibility());

		row.findViewById(id("content_layout")).performClick();
		assertEquals(View.VISIBLE, row.findViewById(id("left_audio")).getVisibility());
		assertEquals(View.GONE, row.findViewById(id("left_audio_notplaying")).getVisibility());
		// Only the most recently created player is checked, so players created earlier in the run
		// do not matter.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
	}

	/** A cloud auto-reply from the peer: each reply row is a line of the bubble, tappable rows in blue. */
	@Test
	public void showsACloudAutoReplyTemplate() throws Exception {
		// 20013 has two items; only the second has an action.
		View row = peerSendsTemplate("{\"tmpid\":20013,\"layout\":\"side\",\"tmp\":{\"from\":\"the shop\",\"items\":["
				+ "{\"label\":\"Hello, how can we help?\"},"
				+ "{\"label\":\"Where is my parcel?\",\"action\":[\"http://127.0.0.1/parcel\"]}]}}");
		ViewGroup content = (ViewGroup) row.findViewById(id("content_layout"));
		// One text child per item, in the order of items.
		assertEquals(2, content.getChildCount());
		TextView first = (TextView) content.getChildAt(0);
		TextView second = (TextView) content.getChildAt(1);
		assertEquals("Hello, how can we help?", first.getText().toString());
		assertEquals("Where is my parcel?", second.getText().toString());
		// The row with an action is drawn in #0F93FF and gets a click listener.
		assertEquals(android.graphics.Color.parseColor("#0F93FF"), second.getCurrentTextColor());
		assertEquals(true, second.hasOnClickListeners());
		assertEquals("the shop", ((TextView) row.findViewById(id("left_from"))).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(id("left_head")).getVisibility());
	}

	/** A flex grid from the peer: its boxes are laid out in the card and the labels drawn in them. */
	@Test
	public void showsAFlexGridTemplate() throws Exception {
		// 20014 is a grid: a fix box 12 wide and 4 high holding a label, a line and a button.
		View row = peerSendsTemplate("{\"tmpid\":20014,\"layout\":\"center\",\"tmp\":{\"view\":"
				+ "{\"type\":\"fix\",\"xSpan\":\"12\",\"ySpan\":\"4\",\"xLocation\":\"0\",\"yLocation\":\"0\",\"childrenItem\":["
				+ "{\"type\":\"lbl\",\"content\":\"Order 1234 has shipped\",\"xSpan\":\"12\",\"ySpan\":\"1\",\"xLocation\":\"0\",\"yLocation\":\"0\"},"
				+ "{\"type\":\"line\",\"xLocation\":\"0\",\"yLocation\":\"1.5\",\"xLocationEnd\":\"12\",\"yLocationEnd\":\"1.5\"},"
				+ "{\"type\":\"btn\",\"content\":\"Track it\",\"buttonStyle\":\"bb\",\"xLocation\":\"8\",\"yLocation\":\"2\",\"xSpan\":\"4\",\"ySpan\":\"1\"}]}}}");
		ViewGroup content = (ViewGroup) row.findViewById(id("content_layout"));
		assertEquals(View.VISIBLE, content.getVisibility());
		ViewGroup box = (ViewGroup) content.getChildAt(0);
		// The box's children follow childrenItem's order, so the line sits at index 1 and is not
		// read as text.
		assertEquals(3, box.getChildCount());
		assertEquals("Order 1234 has shipped", ((TextView) box.getChildAt(0)).getText().toString());
		assertEquals("Track it", ((TextView) box.getChildAt(2)).getText().toString());
	}

	/** A flex box inside the grid that names no direction is laid out as a row, and the boxes after it too. */
	@Test
	public void showsANestedFlexBoxWithoutADirection() throws Exception {
		// The inner flex box names no direction and holds the label; the button follows it in the
		// same fix box.
		View row = peerSendsTemplate("{\"tmpid\":20014,\"layout\":\"center\",\"tmp\":{\"view\":"
				+ "{\"type\":\"fix\",\"xSpan\":\"12\",\"ySpan\":\"4\",\"xLocation\":\"0\",\"yLocation\":\"0\",\"childrenItem\":["
				+ "{\"type\":\"flex\",\"xSpan\":\"12\",\"ySpan\":\"1\",\"xLocation\":\"0\",\"yLocation\":\"0\",\"childrenItem\":["
				+ "{\"type\":\"lbl\",\"content\":\"Order 1234 has shipped\",\"xSpan\":\"12\",\"ySpan\":\"1\",\"xLocation\":\"0\",\"yLocation\":\"0\"}]},"
				+ "{\"type\":\"btn\",\"content\":\"Track it\",\"buttonStyle\":\"bb\",\"xLocation\":\"8\",\"yLocation\":\"2\",\"xSpan\":\"4\",\"ySpan\":\"1\"}]}}}");
		ViewGroup box = (ViewGroup) ((ViewGroup) row.findViewById(id("content_layout"))).getChildAt(0);
		// The fix box holds two children: the flex box and the button.
		assertEquals(2, box.getChildCount());
		ViewGroup flex = (ViewGroup) box.getChildAt(0);
		assertEquals("Order 1234 has shipped", ((TextView) flex.getChildAt(0)).getText().toString());
		// The button after the flex box is still drawn at index 1 of the outer box.
		assertEquals("Track it", ((TextView) box.getChildAt(1)).getText().toString());
	}
}
