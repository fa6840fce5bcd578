package com.alibaba.mobileim.channel.itf.mimsc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * Packets of channel.itf.mimsc through PackBuffer: what a packet packs, the same packet type reads
 * back; a reader skips fields after the ones it knows; short or mistyped data is refused with the
 * codes unpackData documents (3 length, 5 type).
 */
public class PackBufferPacketsTest {

	@Test
	public void msgAckReadsBackWhatItPacks() {
		MsgAck ack = new MsgAck();
		ack.setType((byte) 4);
		ack.setPayload("收到 ok".getBytes(StandardCharsets.UTF_8));
		ack.setFlag(MsgAck.FLAG_YES);
		byte[] data = ack.packData();
		assertEquals(0, data.length % 8);
		MsgAck read = new MsgAck();
		assertEquals(0, read.unpackData(data));
		assertEquals(4, read.getType());
		assertEquals("收到 ok", new String(read.getPayload(), StandardCharsets.UTF_8));
		assertEquals(MsgAck.FLAG_YES, read.getFlag());
	}

	@Test
	public void packetsWithNestedRecordsReadBackWhatTheyPack() {
		UserChggroup moved = new UserChggroup();
		moved.setContactId("cnhhupanbob");
		moved.setGroupId(1234567890123L);
		UserChggroupPacket groups = new UserChggroupPacket();
		groups.setItems(Arrays.asList(moved, moved));
		UserChggroupPacket readGroups = new UserChggroupPacket();
		assertEquals(0, readGroups.unpackData(groups.packData()));
		assertEquals(2, readGroups.getItems().size());
		assertEquals("cnhhupanbob", readGroups.getItems().get(1).getContactId());
		assertEquals(1234567890123L, readGroups.getItems().get(1).getGroupId());

		TokenInfo family = new TokenInfo();
		family.setStartTime(7);
		family.setEndTime(0);
		family.setLabel("家人");
		ImRspGetWwGroup wwGroups = new ImRspGetWwGroup();
		wwGroups.setTimestamp(99);
		wwGroups.setGroupList(new ArrayList<TokenInfo>(Arrays.asList(family)));
		ImRspGetWwGroup readWwGroups = new ImRspGetWwGroup();
		assertEquals(0, readWwGroups.unpackData(wwGroups.packData()));
		assertEquals(99, readWwGroups.getTimestamp());
		assertEquals(7, readWwGroups.getGroupList().get(0).getStartTime());
		assertEquals("家人", readWwGroups.getGroupList().get(0).getLabel());

		GroupChangePacket change = new GroupChangePacket();
		change.setGroupId(3);
		change.setChange(family);
		change.setSequence(-1);
		GroupChangePacket readChange = new GroupChangePacket();
		assertEquals(0, readChange.unpackData(change.packData()));
		assertEquals("家人", readChange.getChange().getLabel());
		assertEquals(-1, readChange.getSequence());
	}

	@Test
	public void replyPacketsReadBackWhatTheyPack() {
		CntRspGetblack blacklist = new CntRspGetblack();
		blacklist.setRetcode(1);
		blacklist.setTimestamp(1700000000);
		blacklist.setCount(2);
		blacklist.setContactList(new ArrayList<String>(Arrays.asList("cntaobao张三", "cnhhupanbob")));
		byte[] data = blacklist.packData();
		assertEquals(0, data.length % 8);
		CntRspGetblack readBlacklist = new CntRspGetblack();
		assertEquals(0, readBlacklist.unpackData(data));
		assertEquals(1, readBlacklist.getRetcode());
		assertEquals(1700000000, readBlacklist.getTimestamp());
		assertEquals(2, readBlacklist.getCount());
		assertEquals(Arrays.asList("cntaobao张三", "cnhhupanbob"), readBlacklist.getContactList());

		// an auth-code reply carries the AuthCodeRsp packet as its body, as CaptchaManager reads it
		AuthCodeRsp authCode = new AuthCodeRsp();
		authCode.setAuthUrl("http://captcha.example/img?id=7");
		MiscRspGetRequest misc = new MiscRspGetRequest();
		misc.setRetcode(5);
		misc.setRspData(authCode.packData());
		MiscRspGetRequest readMisc = new MiscRspGetRequest();
		assertEquals(0, readMisc.unpackData(misc.packData()));
		assertEquals(5, readMisc.getRetcode());
		assertArrayEquals(authCode.packData(), readMisc.getRspData());
		AuthCodeRsp readAuthCode = new AuthCodeRsp();
		assertEquals(0, readAuthCode.unpackData(readMisc.getRspData()));
		assertEquals("http://captcha.example/img?id=7", readAuthCode.getAuthUrl());
	}

	@Test
	public void readerSkipsFieldsAfterTheOnesItKnows() {
		// ImRspTribe is int, string, string: a two-field reader of int, string skips the last one
		ImRspTribe tribe = new ImRspTribe();
		tribe.setRetcode(0);
		tribe.setRspData("{\"tribes\":[]}");
		tribe.setErrorMessage("not read");
		CntRspAddblack added = new CntRspAddblack();
		assertEquals(0, added.unpackData(tribe.packData()));
		assertEquals("{\"tribes\":[]}", added.getContactId());

		// CntRspGetblack is int, int, int, list of strings: a one-int reader skips all the rest
		CntRspGetblack blacklist = new CntRspGetblack();
		blacklist.setRetcode(42);
		blacklist.setContactList(new ArrayList<String>(Arrays.asList("a", "bb", "ccc")));
		CntRspChgContact changed = new CntRspChgContact();
		assertEquals(0, changed.unpackData(blacklist.packData()));
		assertEquals(42, changed.getTimestamp());
	}

	@Test
	public void truncatedOrMistypedPacketIsRefused() {
		CntRspDelblack removed = new CntRspDelblack();
		removed.setRetcode(0);
		removed.setContactId("cnhhupanbob");
		byte[] data = removed.packData();

		// count 1 + int field 5 + string header 1 + length 4 = 11: cut inside the id's bytes
		byte[] truncated = Arrays.copyOf(data, 14);
		assertEquals(3, new CntRspDelblack().unpackData(truncated));
		// the first field is an int where AuthCodeRsp expects a string
		assertEquals(5, new AuthCodeRsp().unpackData(data));
	}
}
