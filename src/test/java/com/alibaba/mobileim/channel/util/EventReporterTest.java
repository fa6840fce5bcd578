/*
 * Checks what EventReporter hands to the TBS class, whose recorded hits the tests read back. setUp
 * sets the app context and app id 2 and clears the hits, so each test counts from zero; tearDown
 * clears the probe URL property and sets the app id back to 0. The network-check test points the
 * probe at a closed local port and polls for the resulting hit. The server-check test runs
 * ServerCheckTask with a fixed NetworkInfoProvider and reads the request line it logs to
 * allot.txt.
 */
package com.alibaba.mobileim.channel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.check.ServerCheckTask;
import com.alibaba.mobileim.channel.monitor.NetworkInfoProvider;
import com.alibaba.wxlib.util.SysUtil;
import com.taobao.statistic.TBS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;

/**
 * Events the kit commits through its EventReporter reach the TBS analytics stand-in with their
 * fields; with the network check on, a probe that gets no answer turns the event into the kit's
 * "probe failed" event 65141.
 */
@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

	@Before
	public void setUp() {
		SysUtil.setAppContext(RuntimeEnvironment.getApplication());
		// Commits with app id 2 reach TBS; the first test switches to 5 and sees no new hit, so
		// reporting depends on this setting.
		ChannelConfig.setAppId(2);
		TBS.clear();
	}

	@After
	public void tearDown() {
		// Cleared so no later test sends its probe to the closed port.
		System.clearProperty("dramedor.im.probe.url");
		ChannelConfig.setAppId(0);
	}

	@Test
	public void committedEventReachesTbsWithItsFields() {
		EventReporter.commitEvent(65100, "Page_Login", "loginTime=120");

		List<TBS.Hit> hits = TBS.hits();
		assertEquals(1, hits.size());
		TBS.Hit hit = hits.get(0);
		assertEquals("event", hit.kind);
		assertEquals("Page_Login", hit.name);
		assertEquals(65100, hit.eventId);
		assertNull(hit.arg1);
		assertEquals("loginTime=120", hit.arg2);

		// Same event under app id 5: the hit count stays at 1.
		ChannelConfig.setAppId(5);
		EventReporter.commitEvent(65100, "Page_Login", "loginTime=120");
		assertEquals(1, TBS.hits().size());
	}

	@Test
	public void failedProbeReportsProbeFailureEvent() throws Exception {
		int closedPort;
		// Binding to port 0 takes a free port, and closing the socket leaves nothing listening on
		// it, so a probe to it finds no server and fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("dramedor.im.probe.url", "http://127.0.0.1:" + closedPort + "/");

		// Network check on (true): the failed probe turns event 65100 into 65141, keeps arg1 and
		// arg3, and puts the original id into args as wxeventid=65100 in place of size=3.
		EventReporter.commitEventWithNetworkCheck(65100, "Page_Send", 1, true, "a1", "a2", "a3", "size=3");

		long deadline = System.currentTimeMillis() + 15000;
		// The hit arrives off the test thread, so this polls every 20 ms for up to 15 seconds.
		while (TBS.hits().isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		List<TBS.Hit> hits = TBS.hits();
		assertEquals(1, hits.size());
		TBS.Hit hit = hits.get(0);
		assertEquals("Page_Send", hit.name);
		assertEquals(65141, hit.eventId);
		assertEquals("a1", hit.arg1);
		assertEquals("a3", hit.arg3);
		assertArrayEquals(new String[] {"wxeventid=65100"}, hit.args);

		// Within the minute after a failed probe, events with the check on are dropped.
		EventReporter.commitEventWithNetworkCheck(65100, "Page_Send", 1, true, "a1", "a2", "a3", "size=3");
		// Gives any background commit time to land before checking that the count is still 1.
		Thread.sleep(300);
		assertEquals(1, TBS.hits().size());
	}

	@Test
	public void serverCheckAsksTheDispatchServerWithTheAppVersion() throws Exception {
		File dir = Files.createTempDirectory("server-check").toFile();
		// The SDK version 35 given here appears as osver=35 in the logged request.
		NetworkInfoProvider provider = new NetworkInfoProvider() {
			public boolean isNetworkAvailable() {
				return true;
			}

			public String getNetworkType() {
				return "WIFI";
			}

			public String getDeviceId() {
				return "device-check-36";
			}

			public int getSdkVersion() {
				return 35;
			}
		};
		// Read from the package manager, so the expected line holds whatever version name the
		// build sets.
		String appVersion = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;

		new ServerCheckTask(provider, "visitor-check-36", null, dir.getPath()).execute();

		// The dispatch host gives no list here, so the request line is kept in allot.txt.
		String log = new String(Files.readAllBytes(new File(dir, "allot.txt").toPath()), "UTF-8");
		assertTrue(log, log.contains("loginId=visitor-check-36&ostype=android&osver=35&ver=" + appVersion + " HTTP/1.0"));
	}
}
