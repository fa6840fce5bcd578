/*
 * Fetches a captcha through CaptchaManager.requestCaptcha and checks a click with verifyCaptcha
 * for alice, who is logged in to the server started in setUp. CaptchaSDK gets a captcha with a
 * target given as fractions, and the server is told which check code each scene expects. A click
 * inside the target is then accepted, and one outside gets error 5.
 */
package com.alibaba.mobileim.channel.captcha;

import static org.junit.Assert.assertEquals;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ImTestPeers;
import com.alibaba.mobileim.channel.ImTestPeers.Replies;
import com.alibaba.wxlib.util.SysUtil;
import com.dramedor.standin.im.ImServerStandIn;
import com.taobao.omeo.CaptchaSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * CaptchaManager against the captcha SDK stand-in and the IM server stand-in: a captcha is fetched,
 * a click on its target earns the check code the server takes; a click beside it is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaCheckTest {

	private ImServerStandIn server;
	private Account alice;

	@Before
	public void setUp() throws Exception {
		ChannelConfig.setContext(RuntimeEnvironment.getApplication());
		// SysUtil needs the application context as well as ChannelConfig, and both are set before
		// login.
		SysUtil.setAppContext(RuntimeEnvironment.getApplication());
		server = new ImServerStandIn(Collections.singletonMap("alice", "pw-a"));
		server.start();
		alice = ImTestPeers.login(server.getAddress(), "alice", "pw-a");
	}

	@After
	public void tearDown() {
		ChannelDispatcher.getInstance().logout(alice);
		server.stop();
	}

	@Test
	public void clickOnTheTargetPassesTheServerCheck() throws Exception {
		// The four fractions place the target; the last argument is the check code a hit earns.
		CaptchaSDK.getInstance().addCaptcha("send", "http://captcha.example/1.png", "img-1",
				new String[] { "cat", "dog" }, 0.2f, 0.2f, 0.4f, 0.4f, "code-1");
		server.setAuthCode("send", "code-1", "http://captcha.example/2.png");

		Replies fetched = new Replies();
		CaptchaManager.requestCaptcha("send", fetched);
		// The results are the image URL, the image id and then the labels.
		assertEquals("success [http://captcha.example/1.png, img-1, cat, dog]", fetched.nextInFull());

		Replies checked = new Replies();
		// Taking 60,90 as the click in a 200 by 300 image gives 0.3 and 0.3, inside the fractions
		// given above.
		CaptchaManager.verifyCaptcha(alice, "send", "img-1", 60, 90, 200, 300, checked);
		// An empty result list means the server took the code the SDK handed back.
		assertEquals("success []", checked.nextInFull());
	}

	@Test
	public void clickBesideTheTargetIsRefused() throws Exception {
		CaptchaSDK.getInstance().addCaptcha("add", "http://captcha.example/3.png", "img-3",
				new String[] { "cat" }, 0.2f, 0.2f, 0.4f, 0.4f, "code-3");
		server.setAuthCode("add", "code-3", "http://captcha.example/4.png");
		Replies fetched = new Replies();
		CaptchaManager.requestCaptcha("add", fetched);
		// There is only one label, so the second slot shows as empty text.
		assertEquals("success [http://captcha.example/3.png, img-3, cat, ]", fetched.nextInFull());

		Replies checked = new Replies();
		// 150 of 200 and 250 of 300 give 0.75 and about 0.83, outside the target.
		CaptchaManager.verifyCaptcha(alice, "add", "img-3", 150, 250, 200, 300, checked);
		// The trailing space is the empty error info that nextInFull appends.
		assertEquals("error 5 ", checked.nextInFull());
	}
}
