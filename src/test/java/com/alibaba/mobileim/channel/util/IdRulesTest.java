package com.alibaba.mobileim.channel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.wxlib.util.WxStringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The id and name rules the IM kit relies on: wire form of ids and names (WxStringUtil), local
 * message ids, file ids and the cloud decryption key (ChannelUtil).
 */
@RunWith(RobolectricTestRunner.class)
public class IdRulesTest {

    @Test
    public void wireFormKeepsAsciiIdsAndRoundTripsNames() {
        assertEquals("cntaobaovisitor02", WxStringUtil.toServerId("cntaobaovisitor02"));
        String nick = "cntaobao张三 a+b";
        String wire = WxStringUtil.encode(nick);
        assertTrue(wire.matches("[A-Za-z0-9%+._*-]+"));
        assertEquals(nick, WxStringUtil.decode(wire));
        assertEquals(nick, WxStringUtil.toLocalId(WxStringUtil.toServerId(nick)));
        // Cloud replies are decoded, trimmed and lower-cased.
        assertEquals("cntaobao张三", WxStringUtil.normalizeId(" CnTaobao%E5%BC%A0%E4%B8%89 "));
        // Sub-account ids reduce to their main account.
        assertEquals("cntaobaoshop", WxStringUtil.convertUserId("cntaobaoshop:staff1"));
        assertEquals("cntaobaoshop", WxStringUtil.convertUserId("cntaobaoshop"));
    }

    @Test
    public void localIdsAndFileNames() {
        long first = ChannelUtil.newMsgId();
        long second = ChannelUtil.generateUuid();
        assertTrue(first > 0 && second > first);

        assertEquals("abc123", ChannelUtil.getFileId("http://files.example/fetch?type=1&fileId=abc123"));
        String noId = "http://files.example/a.jpg";
        assertEquals(ChannelUtil.md5(noId), ChannelUtil.getFileId(noId));
        assertEquals("http___files.example_a.jpg", ChannelUtil.sanitizeFileName(noId));
    }

    @Test
    public void cloudKeyIsTheMd5HexOfTheToken() {
        // BaseCloudRequest builds its AES key from exactly 32 characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ChannelUtil.deriveKey("abc"));
        assertNotEquals(ChannelUtil.deriveKey("token-1"), ChannelUtil.deriveKey("token-2"));
    }
}
