package com.alibaba.mobileim.ui;

import static org.junit.Assert.assertEquals;

import com.alibaba.mobileim.AccountManager;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.dispatch.Notifier;
import com.dramedor.auto.ui.activity.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The chat's notifier (AccountManager.getNotifier(), what BaseChatPresenter.sendText uses): the
 * text the chat sends is checked as the account's roaming password by the cloud; a wrong one fails
 * (the kit's code 5).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatRoamingPasswordTest {
	private final ImScreensFixture im = new ImScreensFixture();

	@Before
	public void setUp() throws Exception {
		im.start("visitor03");
		im.server.cloud().setRoamingPassword("visitor01", "secret7");
	}

	@After
	public void tearDown() {
		im.stop();
	}

	private String check(Notifier notifier, String text) throws Exception {
		final String[] outcome = new String[1];
		notifier.relogin(text, new CallbackListener() {
			public void onSuccess(Object... r) {
				outcome[0] = "success";
			}

			public void onError(int code, String info) {
				outcome[0] = "error " + code;
			}

			public void onProgress(int progress) {
			}
		});
		Screens.waitFor(() -> outcome[0] != null);
		return outcome[0];
	}

	@Test
	public void roamingPasswordChecked() throws Exception {
		Notifier notifier = AccountManager.getInstance().getNotifier();
		// the server's 51100 (CloudStandIn.CODE_WRONG_PASSWORD) reaches the chat as 5 (QPwdAuthTask)
		assertEquals("error 5", check(notifier, "guess"));
		assertEquals("success", check(notifier, "secret7"));
	}
}
