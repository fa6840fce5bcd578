package com.alibaba.mobileim.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.mobileim.p;
import com.dramedor.standin.im.ImHttpStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelClientTest {

    private ImHttpStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new ImHttpStandIn().start();
        p.a(RuntimeEnvironment.getApplication(), "im-key-1");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ImHttpStandIn.SETTING);
        System.clearProperty(ImHttpStandIn.PREFIX_SETTING);
    }

    @Test
    public void configRequestOfTheAppGetsTheServedConfig() throws Exception {
        server.putConfig("qrHost", "qr.test").putConfig("PublicFeedsRequestPageSize", 25);

        byte[] body = ChannelClient.getInstance().sendRequest(ChannelClient.buildConfigRequest());

        JSONObject json = new JSONObject(new String(body, "UTF-8"));
        assertEquals("qr.test", json.getString("qrHost"));
        assertEquals(25, json.getInt("PublicFeedsRequestPageSize"));
        assertTrue(server.getRequests().get(0).contains("appkey=im-key-1"));
    }

    @Test
    public void failedRequestGivesNull() {
        assertNull(ChannelClient.getInstance().sendRequest(ChannelClient.getBaseUrl() + "no/such/path"));
    }
}
