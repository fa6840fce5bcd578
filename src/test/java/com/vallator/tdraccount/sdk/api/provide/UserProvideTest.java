/*
 * Drives UserProvide's callback API against an AccountServerStandIn, whose base URL is passed
 * through a system property. Every call goes through await, which stores a fresh Result in last,
 * runs the call and idles the main looper until a callback marks it done. The call lambdas read
 * last when they run, so each gets that fresh Result. register and login create real accounts
 * first, since each test needs a logged-in user. tearDown stops the server, drops the property and
 * closes DatabaseHelper's databases.
 */
package com.vallator.tdraccount.sdk.api.provide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dramedor.standin.account.AccountServerStandIn;
import com.vallator.tdraccount.sdk.ApiUrls;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.contentprovide.UriConstants;
import com.vallator.tdraccount.sdk.database.DatabaseHelper;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.PhoneData;
import com.vallator.tdraccount.sdk.entity.UserFens;
import com.vallator.tdraccount.sdk.net.responsemodel.ListFocusRsqModel;
import com.vallator.tdraccount.sdk.net.responsemodel.RegisterRspModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Token refresh, unfollowing and the account provider, through UserProvide against the account
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProvideTest {

    /**
     * One device id for every security-code request, registration and login.
     */
    private static final String IMEI = "860000000000001";

    private AccountServerStandIn server;
    private Context context;
    private final UserProvide provide = UserProvide.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new AccountServerStandIn().start();
        // Set before any UserProvide call, so requests go to this test's server.
        System.setProperty(ApiUrls.BASE_URL_PROPERTY, server.getBaseUrl());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(ApiUrls.BASE_URL_PROPERTY);
        DatabaseHelper.closeAll();
    }

    @Test
    public void expiredTokenIsRefreshed() {
        register("13800000004", "secret1");
        CurrentLoginUser user = login("13800000004", "secret1");
        // Makes the tokens issued so far stale on the server.
        server.expireTokens();
        Result expired = await(new Result(), () -> provide.getUserInfo(context, user.userId, user.token, last));
        // The stale token gets no success; the reply code arrives through onResult.
        assertEquals("010101", expired.code);

        assertTrue(await(new Result(), () -> provide.refreshUserToken(context, user.refreshToken, last)).success);
        // getUser reads back the stored user, whose token the refresh replaced.
        CurrentLoginUser refreshed = provide.getUser(context);
        assertNotEquals(user.token, refreshed.token);
        assertTrue(await(new Result(), () -> provide.getUserInfo(context, refreshed.userId, refreshed.token, last)).success);
    }

    @Test
    public void followedUserIsListedUntilUnfollowed() {
        // Each test registers new phone numbers.
        String otherId = register("13800000005", "secret1");
        register("13800000006", "secret1");
        CurrentLoginUser user = login("13800000006", "secret1");

        assertTrue(await(new Result(), () -> provide.saveFocus(context, user.userId, user.token, otherId, last)).success);
        ListFocusRsqModel focus = listFocus(user, 0);
        // With type 0 the list holds the one followed account with focus flag 1; with type 1 it
        // stays empty.
        assertEquals(1, focus.getTotal());
        UserFens followed = focus.getItems().get(0);
        assertEquals(otherId, followed.getId());
        assertEquals(1, followed.getFocusFlag());
        assertEquals(0, listFocus(user, 1).getTotal());

        assertTrue(await(new Result(), () -> provide.cancelFocus(context, user.userId, user.token, otherId, last)).success);
        // After cancelFocus the type 0 list is empty again.
        assertEquals(0, listFocus(user, 0).getTotal());
    }

    @Test
    public void providerServesTheCurrentUser() {
        register("13800000007", "secret1");
        CurrentLoginUser user = login("13800000007", "secret1");

        // The current user is read through the content resolver, not through UserProvide.
        Cursor cursor = context.getContentResolver().query(Uri.parse(UriConstants.getCurrentUserUri()), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // The userid and token columns hold the values login returned.
        assertEquals(user.userId, cursor.getString(cursor.getColumnIndex("userid")));
        assertEquals(user.token, cursor.getString(cursor.getColumnIndex("token")));
        cursor.close();
    }

    private ListFocusRsqModel listFocus(CurrentLoginUser user, int type) {
        // Passes 1 and 10 after the type; the success data is cast to ListFocusRsqModel.
        Result result = await(new Result(), () -> provide.listFocus(context, user.userId, user.token, type, 1, 10, last));
        return (ListFocusRsqModel) result.data;
    }

    private String register(String phone, String password) {
        // Registration needs a code requested first; the server keeps the last code it issued for
        // the phone, read back here.
        assertTrue(await(new Result(), () -> provide.getSecurityCode(context, phone, IMEI, 1, last)).success);
        String code = server.lastSecurityCode(phone);
        // The password is passed twice and the phone number twice, with the code from the server.
        Result result = await(new Result(), () -> provide.register(context, phone, password, password, IMEI, phone, code, last));
        return ((RegisterRspModel) result.data).getUserId();
    }

    private CurrentLoginUser login(String phone, String password) {
        // "" and null fill two login arguments, with an empty PhoneData.
        Result result = await(new Result(), () -> provide.login(context, phone, password, IMEI, "", null, new PhoneData(), last));
        return (CurrentLoginUser) result.data;
    }

    private Result last;

    /** Starts the call with a fresh callback and runs the main looper until the callback fires. */
    private Result await(Result result, Runnable call) {
        // Must come before call.run(): the lambdas read the field when they run, so assigning
        // after would hand them the previous call's Result.
        last = result;
        call.run();
        // 10000 ms deadline; each round idles the main looper so posted callbacks run, then sleeps
        // 5 ms to let the network threads progress.
        long end = System.currentTimeMillis() + 10000;
        while (!result.done && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Fails with "no callback" if none of the three callbacks fired in time.
        assertTrue("no callback", result.done);
        return result;
    }

    /**
     * done is set by any callback, success only by onSuccess, so a reply through onResult leaves
     * success false with msg and code set.
     */
    private static class Result implements ResultCallback {
        boolean done;
        boolean success;
        Object data;
        Object msg;
        Object code;

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            success = true;
            done = true;
        }

        @Override
        public void onResult(Object msg, Object code) {
            this.msg = msg;
            this.code = code;
            done = true;
        }

        @Override
        public void onComplete() {
            done = true;
        }
    }
}
