/*
 * Walks a WeChat sign-in through OtherLoginImpl against a local community server and a WeChat API
 * server. setUp first calls loadLocalInfo so the community server's app keys get stored. It waits
 * until the WeChat app id appears in the database, then starts the WeChat server with those keys
 * so it accepts the app's credentials. The test chains the three login calls, each fed by the
 * previous result, and checks that the stored current user matches the returned session.
 */
package com.dramedor.auto.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dramedor.auto.dao.OtherAppKeyDao;
import com.dramedor.auto.model.OtherAppKey;
import com.dramedor.auto.model.WeiXinInfo;
import com.dramedor.auto.model.WeiXinToken;
import com.dramedor.auto.net.response.WeiXinLoginRsp;
import com.dramedor.standin.community.CommunityServerStandIn;
import com.dramedor.standin.weixin.WeChatApiStandIn;
import com.vallator.tdraccount.sdk.database.DatabaseHelper;
import com.vallator.tdraccount.sdk.database2.CurrentUserDao;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.PhoneData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WeChat sign-in through OtherLoginImpl: code to token, token to profile, profile to a session of
 * the community server, stored as the current user.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherLoginImplTest {

    private CommunityServerStandIn server;
    private WeChatApiStandIn weChat;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new CommunityServerStandIn().start();
        context = RuntimeEnvironment.getApplication();
        Calls info = new Calls();
        // Uses the same device string and empty PhoneData as SystemImplTest.
        SystemImpl.getInstance().loadLocalInfo(context, null, null, "860000000000001", new PhoneData(), info);
        info.await();
        // The keys can still be missing when the callback answers, so the DAO is polled until the
        // app id is present.
        Calls.waitFor(new Calls.Condition() {
            @Override
            public boolean met() {
                OtherAppKey keys = OtherAppKeyDao.getInstance().getOtherAppKey(context);
                return keys != null && keys.getWxAppId() != null;
            }
        });
        OtherAppKey keys = OtherAppKeyDao.getInstance().getOtherAppKey(context);
        weChat = new WeChatApiStandIn(keys.getWxAppId(), keys.getWxSecretId()).start();
    }

    @After
    public void tearDown() {
        weChat.stop();
        server.stop();
        DatabaseHelper.closeAll();
    }

    @Test
    public void weChatSignInStoresTheSession() {
        // authorize registers a user with this openid, nickname and avatar and returns the code
        // the app exchanges. The openid and nickname show up again in the checks below.
        String code = weChat.authorize("o-lin-1", "Lin", "http://img.example/lin.png");
        OtherLoginImpl login = OtherLoginImpl.getInstance();

        Calls token = new Calls();
        login.requestWeiXinTokenByCode(context, code, token);
        WeiXinToken weiXinToken = (WeiXinToken) token.await().result;
        assertEquals("o-lin-1", weiXinToken.getOpenid());

        Calls profile = new Calls();
        login.requestWeiXinInfoByToken(context, weiXinToken.getAccess_token(), weiXinToken.getOpenid(), profile);
        WeiXinInfo info = (WeiXinInfo) profile.await().result;
        assertEquals("Lin", info.getNickname());

        Calls session = new Calls();
        // On success the session is also saved as the current user, which is read back through
        // CurrentUserDao.
        login.requestLoginWeiXin(context, info, "Shenzhen", "", null, session);
        assertTrue(session.await().success);
        WeiXinLoginRsp rsp = (WeiXinLoginRsp) session.result;
        CurrentLoginUser user = CurrentUserDao.getInstance().getCurrentUser(context);
        assertEquals(rsp.getUserId(), user.userId);
        assertEquals(rsp.getToken(), user.token);
        assertEquals("Lin", user.username);
    }
}
