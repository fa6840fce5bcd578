/*
 * Runs the tribe member picker as a user would reach it, on top of the shared fixture that logs
 * visitor01 in and visitor02 in as a peer. The first test creates a tribe through the logged-in
 * kit's tribe manager, gives two members nicks, opens a tribe chat, types @, and captures the
 * picker intent the chat starts for a result. It then builds the picker from that intent, reads
 * its rows, taps one and hands the picker's result back to the chat. Answer turns each
 * asynchronous kit callback into a value the test thread polls, and setUp and tearDown bracket
 * every test with a fresh login and shutdown.
 */
package com.alibaba.mobileim.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.model.contact.TribeMember;
import com.alibaba.mobileim.gingko.model.tribe.Tribe;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeService;
import com.alibaba.mobileim.kit.chat.SelectTribeMemberActivity;
import com.alibaba.mobileim.kit.chat.chatpage.BaseChatPresenter;
import com.alibaba.mobileim.utility.ResourceUtil;
import com.dramedor.auto.ui.activity.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tribe member picker as a tribe chat opens it: an @ typed in the chat's input opens
 * SelectTribeMemberActivity, which lists the tribe's members sorted by the pinyin of their names
 * under their section letters; the member tapped goes back into the input after the @. A tribe the
 * server does not know lists nobody and says so.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectTribeMemberScreenTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own fixture, its own
	 * servers and its own peer.
	 */
	private final ImScreensFixture im = new ImScreensFixture();

	@Before
	public void setUp() throws Exception {
		// The peer id decides the peer's password in start: "visitor02" logs in with pw02.
		// visitor02 is also added to the tribe below.
		im.start("visitor02");
	}

	@After
	public void tearDown() {
		// Logs both users out and stops both servers; the next test's fixture starts new servers,
		// so these must be released.
		im.stop();
	}

	/** Records a callback's outcome. */
	private static class Answer implements CallbackListener {
		/**
		 * volatile so that a value written by a callback on another thread is seen by await's
		 * polling on the test thread.
		 */
		volatile Object result;
		volatile String outcome;

		public void onSuccess(Object... r) {
			// Keeps only the first argument, or null when none is passed; createTribe's Tribe
			// arrives here and is cast back at the tribe id lookup.
			result = r.length > 0 ? r[0] : null;
			outcome = "success";
		}

		public void onError(int code, String info) {
			// The info text is dropped, and only the code goes into the outcome: code 3 gives
			// "error 3", which await's assertion then prints.
			outcome = "error " + code;
		}

		public void onProgress(int progress) {
		}

		/**
		 * An Answer is single-use: once outcome is set, a second await returns at once with the
		 * old outcome, which is why each nick call gets a new Answer.
		 */
		void await() throws Exception {
			Screens.waitFor(() -> outcome != null);
			// A wait that ends in onError fails here with the recorded code, not later at a
			// confusing assertion.
			assertEquals("success", outcome);
		}
	}

	private int id(Activity activity, String type, String name) {
		// Kit resources are looked up by type and name at runtime through ResourceUtil rather than
		// through a generated R class.
		return ResourceUtil.getIdentifier(activity, type, name);
	}

	@Test
	public void atInATribeChatPicksAMember() throws Exception {
		TribeService tribes = AccountManager.getInstance().getTribeManager();
		Answer created = new Answer();
		// The creator visitor01 ends up listed as well, which is why the picker later waits for
		// three members, not two.
		tribes.createTribe(created, "drivers", "", Arrays.asList("visitor02", "visitor03"), 0);
		created.await();
		long tid = ((Tribe) created.result).getTribeId();
		Answer nick = new Answer();
		// Each nick is awaited before the next call, so both are on the server before the picker
		// loads its members.
		tribes.setMemberNick(tid, "visitor02", "张伟", nick);
		nick.await();
		nick = new Answer();
		tribes.setMemberNick(tid, "visitor03", "李娜", nick);
		nick.await();

		// the tribe chat, as a tribe conversation opens it
		Intent open = new Intent(im.imActivity, WxChattingActvity.class)
				.putExtra(BaseChatPresenter.EXTRA_CONVERSATION_TYPE, YWConversationType.Tribe.getValue())
				.putExtra(BaseChatPresenter.EXTRA_TRIBE_ID, tid);
		// The chat is opened straight from the tribe extras, without going through the
		// conversation list.
		WxChattingActvity chat = Robolectric.buildActivity(WxChattingActvity.class, open).setup().get();
		EditText input = (EditText) chat.findViewById(id(chat, "id", "aliwx_chat_input"));
		input.setText("hi ");
		// The @ is appended after "hi " so that it is the newly typed character; the chat answers
		// by starting the picker for a result.
		input.append("@");
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(SelectTribeMemberActivity.class.getName(), pick.intent.getComponent().getClassName());

		final SelectTribeMemberActivity picker = Robolectric.buildActivity(SelectTribeMemberActivity.class, pick.intent)
				.setup().get();
		final ListView list = (ListView) picker.findViewById(id(picker, "id", "aliwx_tribe_member_list"));
		// Members load asynchronously, so the adapter starts empty and the test waits for all
		// three.
		Screens.waitFor(() -> list.getAdapter().getCount() == 3);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView title = (TextView) row.findViewById(id(picker, "id", "aliwx_title"));
			TextView name = (TextView) row.findViewById(id(picker, "id", "aliwx_select_name"));
			// A hidden section title adds nothing, so a row reads "letter name" only when its
			// letter shows; here each member has a different letter, so every row shows one.
			rows.add((title.getVisibility() == View.VISIBLE ? title.getText() + " " : "") + name.getText());
		}
		// li na, visitor01, zhang wei
		assertEquals(Arrays.asList("L 李娜", "V visitor01", "Z 张伟"), rows);

		// Position 2 is the third sorted row, 张伟, who is visitor02; no row view is passed, only
		// the position and id.
		list.performItemClick(null, 2, 2);
		assertTrue(picker.isFinishing());
		ShadowActivity shadowPicker = Shadows.shadowOf(picker);
		assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
		Intent result = shadowPicker.getResultIntent();
		// The result carries user ids, not nicks.
		assertEquals(Arrays.asList("visitor02"), result.getStringArrayListExtra(SelectTribeMemberActivity.EXTRA_USER_IDS));

		// Delivers the picker's result to the chat as if the picker had returned. The chat turns
		// visitor02 back into the nick and inserts it after the @ with a trailing space, giving
		// "hi @" + "张伟" + " ".
		Shadows.shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, result);
		assertEquals("hi @张伟 ", input.getText().toString());
	}

	@Test
	public void unknownTribeListsNobody() throws Exception {
		// An id that no tribe was created with in this test, so the server cannot return members
		// for it.
		Intent intent = new Intent(im.imActivity, SelectTribeMemberActivity.class)
				.putExtra(SelectTribeMemberActivity.EXTRA_TRIBE_ID, 987654321L);
		final SelectTribeMemberActivity picker = Robolectric.buildActivity(SelectTribeMemberActivity.class, intent)
				.setup().get();
		final TextView state = (TextView) picker.findViewById(id(picker, "id", "aliwx_tribe_member_state"));
		// The member load fails asynchronously; the state text becomes visible only once it has.
		Screens.waitFor(() -> state.getVisibility() == View.VISIBLE);
		assertEquals("The members could not be loaded", state.getText().toString());
		ListView list = (ListView) picker.findViewById(id(picker, "id", "aliwx_tribe_member_list"));
		// Nothing from the failed load reaches the adapter.
		assertEquals(0, list.getAdapter().getCount());
	}
}
