package com.dramedor.auto.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.UserSession;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.util.AlarmReceiver;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.login.LoginResultCallback;
import com.alibaba.mobileim.p;
import com.alibaba.mobileim.utility.PreferenceUtils;
import com.alibaba.mobileim.w;
import com.alibaba.mobileim.y;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.wxlib.util.SysUtil;
import com.dramedor.auto.R;
import com.dramedor.standin.im.ImHttpStandIn;
import com.dramedor.standin.im.ImServerStandIn;
import com.dramedor.standin.tcms.PushServerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM kit's login as IMActivity starts it, against the IM server stand-in: log in, a wrong
 * password, log out, the user's own nick as the show name, the device's push client id reported at
 * login, and the login again after the server dropped the connection.
 */
@RunWith(RobolectricTestRunner.class)
public class IMActivityLoginTest {

    /**
     * A fresh server per test, knowing only the accounts given in setUp; tearDown stops it last.
     */
    private ImServerStandIn server;
    /**
     * Started in setUp, pointed at the server, and told about the app key the kit logs in with.
     */
    private ImHttpStandIn http;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Only these three user names can log in. Each test uses its own: visitor01 for the
        // activity tests, visitor02 for the wrong password and visitor05 for the dropped
        // connection.
        Map<String, String> accounts = new HashMap<String, String>();
        accounts.put("visitor01", "YOUR_PASSWORD");
        accounts.put("visitor02", "YOUR_PASSWORD");
        accounts.put("visitor05", "YOUR_PASSWORD");
        server = new ImServerStandIn(accounts);
        server.start();
        context = RuntimeEnvironment.getApplication();
        // the app key's user id prefix, as the prefix-rule service gives it
        http = new ImHttpStandIn().start().useServer(server).addApp(context.getString(R.string.app_key), "cnhhupan", "1");
        PreferenceUtils.saveString(context, "login_success_address", server.getAddress());
    }

    @After
    public void tearDown() {
        // System properties are process-wide, so the one under ImHttpStandIn.SETTING is cleared
        // before the next test starts.
        System.clearProperty(ImHttpStandIn.SETTING);
        http.stop();
        server.stop();
    }

    /**
     * Called anew each time, including inside polling lambdas, rather than held in a field.
     */
    private UserSession visitor() {
        return ((w) p.b("visitor01", context.getString(R.string.app_key))).a();
    }

    /** IMActivity, its "login" tapped; the visitor's login results go to results. */
    private IMActivity tapLogin(List<String> results) throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the button is looked up.
        IMActivity activity = Robolectric.buildActivity(IMActivity.class).setup().get();
        // Registered before the tap, so the tap's login result is captured.
        visitor().getPresenter().addLoginCallback(loginResults(results));
        Screens.tap(activity.findViewById(R.id.btn_login));
        return activity;
    }

    @Test
    public void loginButtonLogsTheVisitorInAndLogoutEndsTheSession() throws Exception {
        // A copy-on-write list, because the callbacks may add entries from the kit's threads while
        // the waitFor lambdas read it.
        final List<String> results = new CopyOnWriteArrayList<String>();
        tapLogin(results);
        Screens.waitFor(() -> results.contains("login"));
        assertTrue(server.isLoggedIn("visitor01"));
        assertEquals(WXLoginState.success, visitor().getPresenter().getLoginState());
        assertEquals(server.getAddress(), PreferenceUtils.getString(context, "login_success_address"));

        // Used here as the logout: once its listener records "success", the server must no longer
        // hold visitor01.
        visitor().getPresenter().sendPacket(listener(results));
        Screens.waitFor(() -> results.contains("success"));
        assertFalse(server.isLoggedIn("visitor01"));
        assertEquals(WXLoginState.idle, visitor().getPresenter().getLoginState());

        // the reconnect alarm does not log in again a user who logged out
        fireReconnectAlarm();
        // Still idle, so the alarm did not start a login.
        assertEquals(WXLoginState.idle, visitor().getPresenter().getLoginState());
    }

    @Test
    public void loginShowsTheUsersOwnNickFromTheContactService() throws Exception {
        final List<String> results = new CopyOnWriteArrayList<String>();
        IMActivity activity = tapLogin(results);
        Screens.waitFor(() -> results.contains("login"));
        // the user's own profile, fetched through the account's contact service
        String longId = visitor().getPresenter().getAccount().getLongUserId();
        Map<String, Object> profile = new HashMap<String, Object>();
        profile.put("nick", "First Visitor");
        http.putProfile(longId, profile);
        visitor().getContactProvider().fetchContacts(Arrays.asList(longId), null);
        // Waits until the fetched nick has reached the contact cache, before logging out.
        Screens.waitFor(() -> visitor().getContactProvider().getContactCache().getOtherContacts().values().stream()
                .anyMatch(contact -> "First Visitor".equals(contact.getNickName())));
        visitor().getPresenter().sendPacket(listener(results));
        Screens.waitFor(() -> results.contains("success"));

        Screens.tap(activity.findViewById(R.id.btn_login));
        // Waits for a second login after the first logout. For example, with results [login,
        // success, login], lastIndexOf("login") is 2 and indexOf("success") is 1.
        Screens.waitFor(() -> results.lastIndexOf("login") > results.indexOf("success"));
        visitor().getPresenter().sendPacket(listener(results));
        // True only once a second "success", the second logout, has been recorded.
        Screens.waitFor(() -> results.lastIndexOf("success") > results.indexOf("success"));
        // After the second login the show name comes from the nick fetched during the first
        // session.
        Screens.waitFor(() -> "First Visitor".equals(visitor().getPresenter().getShowName()));
    }

    @Test
    public void loginReportsTheDevicesPushClientIdToTheImServer() throws Exception {
        // the app start asked for the kit's push service: it runs as Android would start it
        Intent started = shadowOf((Application) context).getNextStartedService();
        assertEquals(TCMSService.class.getName(), started.getComponent().getClassName());
        PushServerStandIn push = new PushServerStandIn().start();
        // Flags 0 and start id 1, as one ordinary start would deliver them.
        ServiceController<TCMSService> service = Robolectric.buildService(TCMSService.class, started).create().startCommand(0, 1);
        try {
            assertTrue(push.awaitDevice(10000));
            String appKey = context.getString(R.string.app_key);
            // The returned sequence number matches the reply to this command. Result code 0 is
            // expected.
            int seq = push.sendCommand("register", "{\"appKey\":\"" + appKey + "\",\"bool1\":true}");
            assertEquals(0, push.awaitReply(seq, 10000).resultCode);
            String clientId = push.getClient(SysUtil.getChannelId(), appKey).clientId;

            final List<String> results = new CopyOnWriteArrayList<String>();
            tapLogin(results);
            Screens.waitFor(() -> results.contains("login")
                    && clientId.equals(http.getClientId(visitor().getPresenter().getAccount().getLongUserId())));
            visitor().getPresenter().sendPacket(listener(results));
            Screens.waitFor(() -> results.contains("success"));
        } finally {
            // Runs even when an assertion fails. The property and the static client id are
            // process-wide, so they are reset for later tests.
            service.destroy();
            push.stop();
            System.clearProperty(PushServerStandIn.SETTING);
            ChannelConfig.xpushClientId = null;
        }
    }

    @Test
    public void wrongPasswordIsRefusedWithTheCodesResult() throws Exception {
        final List<String> results = new CopyOnWriteArrayList<String>();
        // Logs in without the activity, straight through the session.
        UserSession session = ((w) p.b("visitor02", context.getString(R.string.app_key))).a();
        session.getPresenter().addLoginCallback(loginResults(results));
        session.a(y.a("visitor02", "nope"), listener(results));
        // Both paths must report: the listener gets code 2 and the login callback gets -253.
        Screens.waitFor(() -> results.contains("error 2") && results.contains("fail -253"));
        assertFalse(server.isLoggedIn("visitor02"));
    }

    @Test
    public void afterTheServerDropsTheConnectionTheAlarmLogsInAgain() throws Exception {
        final List<String> results = new CopyOnWriteArrayList<String>();
        final UserSession session = ((w) p.b("visitor05", context.getString(R.string.app_key))).a();
        session.getPresenter().addLoginCallback(loginResults(results));
        session.a(y.a("visitor05", "YOUR_PASSWORD"), listener(results));
        Screens.waitFor(() -> server.isLoggedIn("visitor05") && results.contains("login"));

        server.drop("visitor05");
        // The login callback reports -255 for the dropped connection, and the state falls back to
        // idle.
        Screens.waitFor(() -> results.contains("fail -255"));
        assertEquals(WXLoginState.idle, session.getPresenter().getLoginState());

        fireReconnectAlarm();
        // The alarm alone brings visitor05 back to a successful login.
        Screens.waitFor(() -> server.isLoggedIn("visitor05")
                && session.getPresenter().getLoginState() == WXLoginState.success);
    }

    /** The kit's next scheduled alarm, the reconnect, goes off. */
    private static void fireReconnectAlarm() {
        // The kit's own context, where the alarm was scheduled.
        Context kit = ChannelConfig.getContext();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) kit.getSystemService(Context.ALARM_SERVICE));
        Intent reconnect = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        // Confirms the alarm targets AlarmReceiver, then delivers its intent on the current thread
        // instead of through a broadcast.
        assertEquals(AlarmReceiver.class.getName(), reconnect.getComponent().getClassName());
        new AlarmReceiver().onReceive(kit, reconnect);
    }

    /**
     * Maps a login success to "login" and a failure to "fail" plus its code, e.g. "fail -253".
     * In-progress calls record nothing.
     */
    private static LoginResultCallback loginResults(final List<String> results) {
        return new LoginResultCallback() {
            @Override
            public void onLoginSuccess() {
                results.add("login");
            }

            @Override
            public void onLoggingIn() {
            }

            @Override
            public void onFail(int code, String message) {
                results.add("fail " + code);
            }
        };
    }

    /**
     * Maps onSuccess to "success" and onError to "error" plus its code, e.g. "error 2". Progress
     * is ignored.
     */
    private static CallbackListener listener(final List<String> results) {
        return new CallbackListener() {
            @Override
            public void onSuccess(Object... result) {
                results.add("success");
            }

            @Override
            public void onError(int code, String info) {
                results.add("error " + code);
            }

            @Override
            public void onProgress(int progress) {
            }
        };
    }
}
