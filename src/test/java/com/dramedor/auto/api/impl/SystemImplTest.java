/*
 * Starts a CommunityServerStandIn for each test and calls the SystemImpl singleton with a Calls
 * listener, then waits on it and reads its result fields. loadLocalInfo is checked twice: once for
 * what it stores (channels, both kinds of advertisements, the other app keys and the share URL),
 * and once for what the caller can see when the answer arrives. checkVersions is checked against a
 * version published on the server, and parseJsonResponse against a body that is not JSON.
 */
package com.dramedor.auto.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.dramedor.auto.R;
import com.dramedor.auto.dao.AdvertisementDao;
import com.dramedor.auto.dao.ChannelDao;
import com.dramedor.auto.dao.OtherAppKeyDao;
import com.dramedor.auto.model.Advertisement;
import com.dramedor.auto.model.Channel;
import com.dramedor.auto.model.OtherAppKey;
import com.dramedor.auto.net.response.CheckVersionsRsp;
import com.dramedor.auto.net.response.LoadLocalInfoRsp;
import com.dramedor.auto.utils.PreferenceUtils;
import com.dramedor.standin.community.CommunityServerStandIn;
import com.vallator.tdraccount.sdk.entity.PhoneData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Start-up config and version checks through SystemImpl against the community stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemImplTest {

    private CommunityServerStandIn server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new CommunityServerStandIn().start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void localInfoIsStoredForTheScreens() {
        Calls call = new Calls();
        SystemImpl.getInstance().loadLocalInfo(context, null, null, "860000000000001", new PhoneData(), call);
        assertTrue(call.await().success);
        // The answer itself carries four channels.
        assertEquals(4, ((LoadLocalInfoRsp) call.result).getChannels().size());

        // The test waits until the stored key row has a wx app id before reading the other tables.
        Calls.waitFor(new Calls.Condition() {
            @Override
            public boolean met() {
                OtherAppKey keys = OtherAppKeyDao.getInstance().getOtherAppKey(context);
                return keys != null && keys.getWxAppId() != null;
            }
        });
        List<Channel> channels = ChannelDao.getInstance().getChannels(context);
        assertEquals(4, channels.size());
        List<Advertisement> covers = AdvertisementDao.getInstance().getTypeOne(context);
        List<Advertisement> slides = AdvertisementDao.getInstance().getTypeTwo(context);
        // Type one holds one cover and type two holds two slides.
        assertEquals(1, covers.size());
        assertEquals(2, slides.size());
        // Picture addresses point at the server's storage endpoint, and the share URL is the base
        // URL followed by share.
        assertTrue(covers.get(0).getPic().startsWith(server.getStorageEndpoint()));
        assertEquals(server.getBaseUrl() + "share", PreferenceUtils.getValue(context, "share_url", ""));
    }

    @Test
    public void theCallerHearsOfLocalInfoOnceItIsFilledAndStored() {
        final List<Object> atAnswer = new ArrayList<>();
        // Records what holds at the moment of the answer, then lets the base class record the
        // result as usual.
        Calls call = new Calls() {
            @Override
            public void onSuccess(Object result) {
                atAnswer.add(((LoadLocalInfoRsp) result).getChannels());
                atAnswer.add(ChannelDao.getInstance().getChannels(context).size());
                atAnswer.add(Looper.myLooper() == Looper.getMainLooper());
                super.onSuccess(result);
            }
        };
        SystemImpl.getInstance().loadLocalInfo(context, null, null, "860000000000001", new PhoneData(), call);
        assertTrue(call.await().success);

        assertNotNull(atAnswer.get(0));
        assertEquals(4, ((List<?>) atAnswer.get(0)).size());
        // The channels are already stored when the callback runs, four of them.
        assertEquals(4, atAnswer.get(1));
        // The callback runs on the main thread.
        assertEquals(true, atAnswer.get(2));
    }

    @Test
    public void versionCheckReturnsTheReleasedVersion() {
        // Publishes version 12, named 1.2, with its APK address and notes. A caller at version 10
        // is then told about 12.
        server.publishVersion("com.dramedor.auto", 12, "1.2", server.getStorageEndpoint() + "/apk/app.apk", "fixes");
        Calls call = new Calls();
        SystemImpl.getInstance().checkVersions(context, "com.dramedor.auto", 10, call);
        assertTrue(call.await().success);
        assertEquals(12, ((CheckVersionsRsp) call.result).getVersionsNo());
    }

    @Test
    public void aReplyThatDoesNotParseIsAFailure() {
        Calls call = new Calls();
        ((SystemImpl) SystemImpl.getInstance()).parseJsonResponse(context, "<html>502</html>", "checkVersions", call);
        assertTrue(call.failed);
        // A body that does not parse is reported with the app's failure string and an empty code.
        assertEquals(context.getString(R.string.failure), call.message);
        assertEquals("", call.code);
    }
}
