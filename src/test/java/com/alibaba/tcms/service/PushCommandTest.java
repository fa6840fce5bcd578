/*
 * Starts a PushServerStandIn, then runs TCMSService under Robolectric, and waits until the
 * service's device connection reaches the server before any test runs. Each test sends a command
 * with sendCommand, which returns a sequence number. It then waits up to 10 s for the reply with
 * that number and checks the result code and the JSON data. The first test also checks the
 * server's client record, the client id kept in the app and the broadcast that announced it.
 */
package com.alibaba.tcms.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.tcms.client.ClientUtil;
import com.alibaba.wxlib.util.SysUtil;
import com.dramedor.standin.tcms.PushServerStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The push server's commands reach the push service's handlers over its connection, and their
 * replies go back, against the push server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushCommandTest {

	private PushServerStandIn server;
	private ServiceController<TCMSService> service;

	@Before
	public void setUp() throws Exception {
		server = new PushServerStandIn().start();
		// Creates the service and delivers one start command with flags 0 and start id 1.
		service = Robolectric.buildService(TCMSService.class).create().startCommand(0, 1);
		// Commands sent before the device has connected would have no connection to travel over.
		assertTrue(server.awaitDevice(10000));
	}

	@After
	public void tearDown() throws Exception {
		// The service is destroyed before the server stops.
		service.destroy();
		server.stop();
		System.clearProperty(PushServerStandIn.SETTING);
	}

	@Test
	public void setTagOfANewAppGetsAClientIdThenTheTag() throws Exception {
		// The server knows no client of this app key yet: the handler gets a client id, tells the
		// app (broadcast) and sets the tag again.
		int seq = server.sendCommand("setTag", "{\"appKey\":\"dramedor_im\",\"str1\":\"driver\"}");
		PushServerStandIn.Reply reply = server.awaitReply(seq, 10000);
		// awaitReply returns null when no reply with that sequence number arrives in time.
		assertNotNull(reply);
		assertEquals(0, reply.resultCode);
		JSONObject data = new JSONObject(reply.data);
		assertEquals(0, data.getInt("code"));
		// A successful handler answers with code 0 and data true.
		assertTrue(data.getBoolean("data"));

		// The server keeps client records by channel id and app key.
		PushServerStandIn.Client client = server.getClient(SysUtil.getChannelId(), "dramedor_im");
		assertEquals("driver", client.tag);
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(client.clientId, ClientUtil.getClientId(app, app.getPackageName()));
		// Takes the first broadcast sent since setup, which must be the client id update.
		Intent update = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.alibaba.tcms.CLIENTID_UPDATE", update.getStringExtra("xpush_type"));
		assertEquals(client.clientId, update.getStringExtra("xpush_data"));
	}

	@Test
	public void registerWithoutAppKeyIsRefused() throws Exception {
		int seq = server.sendCommand("register", "{\"bool1\":true}");
		PushServerStandIn.Reply reply = server.awaitReply(seq, 10000);
		// A register carrying only bool1 gets result code -1, with code 2 in its data.
		assertEquals(-1, reply.resultCode);
		assertEquals(2, new JSONObject(reply.data).getInt("code"));
	}
}
