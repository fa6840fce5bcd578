package com.umeng.openim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.alibaba.mobileim.channel.ChannelConfig;
import com.dramedor.standin.openim.LaunchStatsStandIn;
import com.umeng.openim.common.MetaDataReader;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app start (DvrApp.onCreate) starts the IM kit through OpenImInitializer.startIm: the device is
 * registered and, 10 s later, the launch is reported to the statistics stand-in, whose policies
 * are kept. The stand-in's package is instrumented only so that this class runs in a sandbox of its
 * own: its app start is the first of the class loader, as a device's is (the kit's singletons and
 * the server setting are made there, not by an earlier test's application).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dramedor.standin.openim")
public class LaunchReportTest {

    private static LaunchStatsStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LaunchStatsStandIn().start();
        server.setPolicies(2, 3);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(LaunchStatsStandIn.SETTING);
    }

    @Test
    public void appStartReportsLaunch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // p.a ran: the kit's channel has the application and the manifest's app key
        assertSame(app, ChannelConfig.getContext());
        assertEquals("dramedor_im", ChannelConfig.getAppKey());

        long end = System.currentTimeMillis() + 25000;
        while (server.getLaunches().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertFalse("no launch report", server.getLaunches().isEmpty());
        JSONObject launch = server.getLaunches().get(0);
        assertEquals("0123456789abcdef01234567", launch.getJSONObject("header").getString("appkey"));
        assertEquals(MetaDataReader.getUtdid(app), launch.getString("utdid"));
        assertEquals(1, server.getRegistrations().size());

        while (ConfigStore.getInstance(app).getTagPolicy() != 3 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(2, ConfigStore.getInstance(app).getLaunchPolicy());
        assertEquals(3, ConfigStore.getInstance(app).getTagPolicy());
        assertEquals(true, ConfigStore.getInstance(app).isLaunchInfoSent());
        assertEquals(true, AppStartupHelper.isRegistered(app));
    }
}
