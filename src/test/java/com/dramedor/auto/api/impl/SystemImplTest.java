package com.dramedor.auto.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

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
import com.dramedor.standin.account.AccountServerStandIn;
import com.dramedor.standin.community.CommunityServerStandIn;
import com.vallator.tdraccount.sdk.ApiUrls;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.database.DatabaseHelper;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.PhoneData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * Start-up config, feedback and version checks through SystemImpl against the community stand-in.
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
        assertEquals(4, ((LoadLocalInfoRsp) call.result).getChannels().size());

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
        assertEquals(1, covers.size());
        assertEquals(2, slides.size());
        assertTrue(covers.get(0).getPic().startsWith(server.getStorageEndpoint()));
        assertEquals(server.getBaseUrl() + "share", PreferenceUtils.getValue(context, "share_url", ""));
    }

    @Test
    public void feedbackReachesTheServer() {
        Calls call = new Calls();
        SystemImpl.getInstance().uploadOpinion(context, "7", "token-7", "the map is slow", "13800000000", 0, null, call);
        assertTrue(call.await().success);
        List<Map<String, Object>> received = server.feedback();
        assertEquals(1, received.size());
        assertEquals("the map is slow", received.get(0).get("content"));
        assertEquals("7", received.get(0).get("userId"));
    }

    @Test
    public void onlyTheAccountServersSessionsAreTaken() throws Exception {
        AccountServerStandIn accounts = new AccountServerStandIn().start();
        try {
            System.setProperty(ApiUrls.BASE_URL_PROPERTY, accounts.getBaseUrl());
            server.useAccounts(CommunityServerStandIn.accountServerAt(accounts.getBaseUrl()));
            final UserProvide provide = UserProvide.getInstance();
            final SdkCall code = new SdkCall();
            provide.getSecurityCode(context, "13900000001", "860000000000001", 1, code);
            code.await();
            final SdkCall registered = new SdkCall();
            provide.register(context, "13900000001", "pw1", "pw1", "860000000000001", "13900000001",
                    accounts.lastSecurityCode("13900000001"), registered);
            registered.await();
            SdkCall login = new SdkCall();
            provide.login(context, "13900000001", "pw1", "860000000000001", "", null, new PhoneData(), login);
            CurrentLoginUser user = (CurrentLoginUser) login.await().data;

            Calls mine = new Calls();
            SystemImpl.getInstance().uploadOpinion(context, user.userId, user.token, "ok", "", 0, null, mine);
            assertTrue(mine.await().success);
            Calls forged = new Calls();
            SystemImpl.getInstance().uploadOpinion(context, user.userId, "forged", "ok", "", 0, null, forged);
            assertEquals("010101", forged.await().code);
        } finally {
            accounts.stop();
            System.clearProperty(ApiUrls.BASE_URL_PROPERTY);
            DatabaseHelper.closeAll();
        }
    }

    /** Records the account SDK's answer. */
    static class SdkCall implements ResultCallback {
        Object data;
        boolean done;

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onResult(Object msg, Object code) {
            done = true;
        }

        @Override
        public void onComplete() {
        }

        SdkCall await() {
            Calls.waitFor(new Calls.Condition() {
                @Override
                public boolean met() {
                    return done;
                }
            });
            return this;
        }
    }

    @Test
    public void versionCheckReturnsTheReleasedVersion() {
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
        assertEquals(context.getString(R.string.failure), call.message);
        assertEquals("", call.code);
    }
}
