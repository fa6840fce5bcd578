/*
 * Checks TribeListPacket and TribeModifyPacket with no network at all. Each request is made with
 * packData() and parsed back with org.json to read its keys. Each reply is fed to unpackData() as
 * a literal string, so the tests pin down both the key names and the return codes.
 */
package com.alibaba.mobileim.channel.itf.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The tribe JSON packets: the request a packet builds, and the reply it reads; a body that is not
 * JSON is refused with -1 and leaves the earlier result in place.
 */
public class TribeJsonPacketsTest {

	@Test
	public void tribeListRequestAndReply() throws Exception {
		TribeListPacket packet = new TribeListPacket();
		packet.setLastModified(1700);
		packet.setTribeTypes(new int[] { 1, 2 });
		JSONObject request = new JSONObject(packet.packData());
		assertEquals(1700, request.getInt("lastModified"));
		assertEquals("[1,2]", request.getJSONArray("tribeTypes").toString());

		String reply = "{\"lastModified\":1800,\"tribes\":[{\"icon\":\"http://i.example/1.png\","
				+ "\"name\":\"车友群\",\"recvFlag\":1,\"tid\":123456789012,\"sign\":\"s\",\"role\":\"host\"}]}";
		// The reply's tid becomes getId(), name becomes getText() and role becomes getNote(),
		// while lastModified moves from 1700 to 1800.
		assertEquals(0, packet.unpackData(reply));
		assertEquals(1800, packet.getLastModified());
		TribeMsgData tribe = packet.getTribes().get(0);
		assertEquals(123456789012L, tribe.getId());
		assertEquals("车友群", tribe.getText());
		assertEquals("host", tribe.getNote());

		Object kept = packet.getTribes();
		// The body is cut off inside the tribes array, so parsing fails with -1; assertSame shows
		// the list object was not replaced, and its size of 1 shows it was not cleared either.
		assertEquals(-1, packet.unpackData("{\"lastModified\":1900,\"tribes\":[{"));
		assertSame(kept, packet.getTribes());
		assertEquals(1, packet.getTribes().size());
	}

	@Test
	public void renameRequestKeepsTheCheckMode() throws Exception {
		TribeModifyPacket packet = new TribeModifyPacket();
		packet.setTid(123456789012L);
		packet.setName("车友群");
		JSONObject request = new JSONObject(packet.packData());
		assertEquals("车友群", request.getString("name"));
		// With no check mode set, the request carries no checkmode key at all rather than a
		// default value.
		assertFalse(request.has("checkmode"));
	}
}
