/*
 * Each test starts an account server, whose base URL goes into ApiUrls' system property, and a
 * community server, then grants READ_PHONE_STATE and builds MainActivity through start(), which
 * keeps the controller for tearDown. The tests advance the main looper themselves with idle and
 * idleFor, so posted work and timeouts run only when they ask. The camera tests start a
 * CameraStandIn through CameraPhone, set the Wi-Fi state through shadows, pick the scanned camera
 * from the device tab's popup, then wait for DeviceActivity's intent or watch the adding dialog.
 * tearDown undoes setup in reverse order and closes the databases.
 */
package com.dramedor.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.ui.activity.LoginActivity;
import com.dramedor.auto.ui.device.CameraPhone;
import com.dramedor.auto.ui.device.DeviceActivity;
import com.dramedor.auto.ui.widget.GradientIconView;
import com.dramedor.standin.account.AccountServerStandIn;
import com.dramedor.standin.camera.CameraStandIn;
import com.dramedor.standin.community.CommunityServerStandIn;
import com.vallator.tdraccount.sdk.ApiUrls;
import com.vallator.tdraccount.sdk.database.DatabaseHelper;
import com.vallator.tdraccount.sdk.database2.CurrentUserDao;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The main screen at the first start: the anonymous device login and the four tabs; D1 joining the
 * camera picked from the device tab's scan list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AccountServerStandIn account;
    private CommunityServerStandIn community;
    /**
     * Set by start(). tearDown pauses it, so every test must call start() first.
     */
    private ActivityController<MainActivity> controller;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        account = new AccountServerStandIn().start();
        // Set before any screen is built, so the account SDK's base URL is the local server's.
        System.setProperty(ApiUrls.BASE_URL_PROPERTY, account.getBaseUrl());
        community = new CommunityServerStandIn().start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // Destroying unregisters the screen and its tabs from the shared EventBus.
        controller.pause().stop().destroy();
        community.stop();
        account.stop();
        System.clearProperty(ApiUrls.BASE_URL_PROPERTY);
        // Closes the databases opened during the test, so the next test does not reuse them.
        DatabaseHelper.closeAll();
    }

    @Test
    public void firstStartLogsTheDeviceInAnonymously() throws InterruptedException {
        MainActivity main = start();
        // State 2 right after start, and still 2 once the device user is stored.
        assertEquals(2, DvrApp.getInstance().getLoginState());

        CurrentLoginUser user = null;
        // Gives up after 100 rounds, at most 5 s of looper time and 2 s of real sleep, so the
        // answer from the background request has time to arrive.
        for (int i = 0; i < 100 && user == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            user = CurrentUserDao.getInstance().getCurrentUser(main);
        }
        assertNotNull(user);
        // Type 1 is the anonymous device user.
        assertEquals(1, user.type);
        assertEquals(2, DvrApp.getInstance().getLoginState());
    }

    @Test
    public void tabsSwitch() {
        MainActivity main = start();
        // Parallel arrays indexed by tab: 0 is chosen with item_discover and the chat icon, 1 is
        // device, 2 is album and 3 is me.
        String[] tags = {"chosen", "device", "album", "me"};
        int[] items = {R.id.item_discover, R.id.item_dvr, R.id.item_album, R.id.item_me};
        int[] icons = {R.id.id_iconfont_chat, R.id.id_iconfont_friend, R.id.id_iconfont_faxian, R.id.id_iconfont_me};
        assertTrue(fragment(main, "chosen").isVisible());

        // Visits every tab and ends on the one shown at start, so switching back to it is checked
        // too.
        for (int tab : new int[]{1, 2, 3, 0}) {
            main.findViewById(items[tab]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < tags.length; i++) {
                // Exactly one fragment is visible, and the message names the tag that failed.
                assertEquals(tags[i], i == tab, fragment(main, tags[i]).isVisible());
                // The selected tab's icon is fully opaque and the others are transparent, compared
                // exactly.
                assertEquals(i == tab ? 1f : 0f,
                        ((GradientIconView) main.findViewById(icons[i])).getIconAlpha(), 0f);
            }
        }
    }

    @Test
    public void meTabOpensLoginForAnAnonymousUser() {
        MainActivity main = start();
        main.findViewById(R.id.item_me).performClick();
        // Lets the tab's fragment transaction run before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.ll_me_user).performClick();

        // getNextStartedActivity returns the intent that the click passed to startActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraPickedFromTheScanListOpensItsPreviewOnceThePhoneJoinsItsNetwork() throws Exception {
        // The camera serves its card from a fresh temporary folder.
        CameraStandIn camera = CameraPhone.startCamera(tmp.newFolder("card"));
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(CameraPhone.HOME); // the phone is on its home network
        shadowOf(wifi).setConnectionInfo(info);
        try {
            pickTheScannedCamera(app);
            assertEquals(null, previewStarted(app, 200)); // "Adding the camera" until the phone joins

            // The Wi-Fi shadow is updated before the broadcast, so anything that reads the
            // connection and the DHCP gateway after it sees the camera's network.
            shadowOf(info).setSSID(CameraPhone.SSID);
            shadowOf(wifi).setConnectionInfo(info);
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.gateway = 0x0100007f; // 127.0.0.1, the camera stand-in's host
            shadowOf(wifi).setDhcpInfo(dhcp);
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_NETWORK_INFO, cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)));
            // Waits up to 15 s of real time for DeviceActivity.
            Intent preview = previewStarted(app, 15000);
            assertNotNull("the preview opens", preview);
            // The gateway extra is the DHCP gateway set above, in dotted form, and the RTSP URL is
            // built from the camera's host.
            assertEquals("127.0.0.1", preview.getStringExtra("gateway"));
            assertEquals("rtsp://" + camera.getHost() + "/liveRTSP/v3", preview.getStringExtra("rtspUrl"));
        } finally {
            // Runs in finally, so a failed assertion still stops the camera and resets the phone.
            camera.stop();
            CameraPhone.clearPhone();
        }
    }

    @Test
    public void cameraThatIsNeverJoinedEndsTheAddingDialog() throws Exception {
        CameraStandIn camera = CameraPhone.startCamera(tmp.newFolder("card"));
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(CameraPhone.HOME); // the phone stays on its home network
        shadowOf(wifi).setConnectionInfo(info);
        try {
            pickTheScannedCamera(app);
            Dialog adding = ShadowDialog.getLatestDialog();
            assertTrue(adding.isShowing());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45)); // the attempt and its one retry time out
            // After the simulated 45 s, the adding dialog has been dismissed, with no real
            // waiting.
            assertFalse(adding.isShowing());
        } finally {
            camera.stop();
            CameraPhone.clearPhone();
        }
    }

    /** Logs in on the started main screen and picks the camera, the one scanned device, to add it. */
    private void pickTheScannedCamera(Application app) throws Exception {
        MainActivity main = start();
        // Overwrites the anonymous state 2 that start leaves with state 1 and an empty user before
        // the device tab opens.
        DvrApp.getInstance().loginState = 1;
        DvrApp.getInstance().loginUser = new CurrentLoginUser();
        main.findViewById(R.id.item_dvr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.add_new_device_tv).performClick();
        // The popup's list is measured and laid out by hand, 1080 wide and at most 1920 tall.
        // Without a layout, findViewHolderForAdapterPosition finds no holder.
        RecyclerView devices = (RecyclerView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_select_device);
        devices.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        devices.layout(0, 0, 1080, devices.getMeasuredHeight());
        // Position 0 is the only scanned device.
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** The preview screen's intent once started (the main looper running), or null after that many ms. */
    private static Intent previewStarted(Application app, long ms) throws InterruptedException {
        // Each turn advances the looper by 100 ms and sleeps 10 ms. getNextStartedActivity removes
        // each intent it returns, so intents for other screens are dropped while waiting.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && DeviceActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    private MainActivity start() {
        // setup() takes the activity through create, start and resume until it is visible, and the
        // controller is kept for tearDown.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static Fragment fragment(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
