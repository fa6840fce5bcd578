package com.dramedor.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.ui.activity.LoginActivity;
import com.dramedor.auto.ui.widget.GradientIconView;
import com.dramedor.standin.account.AccountServerStandIn;
import com.dramedor.standin.community.CommunityServerStandIn;
import com.vallator.tdraccount.sdk.ApiUrls;
import com.vallator.tdraccount.sdk.database.DatabaseHelper;
import com.vallator.tdraccount.sdk.database2.CurrentUserDao;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen at the first start: the anonymous device login and the four tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AccountServerStandIn account;
    private CommunityServerStandIn community;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        account = new AccountServerStandIn().start();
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
        DatabaseHelper.closeAll();
    }

    @Test
    public void firstStartLogsTheDeviceInAnonymously() throws InterruptedException {
        MainActivity main = start();
        assertEquals(2, DvrApp.getInstance().getLoginState());

        CurrentLoginUser user = null;
        for (int i = 0; i < 100 && user == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            user = CurrentUserDao.getInstance().getCurrentUser(main);
        }
        assertNotNull(user);
        assertEquals(1, user.type);
        assertEquals(2, DvrApp.getInstance().getLoginState());
    }

    @Test
    public void tabsSwitch() {
        MainActivity main = start();
        String[] tags = {"chosen", "device", "album", "me"};
        int[] items = {R.id.item_discover, R.id.item_dvr, R.id.item_album, R.id.item_me};
        int[] icons = {R.id.id_iconfont_chat, R.id.id_iconfont_friend, R.id.id_iconfont_faxian, R.id.id_iconfont_me};
        assertTrue(fragment(main, "chosen").isVisible());

        for (int tab : new int[]{1, 2, 3, 0}) {
            main.findViewById(items[tab]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < tags.length; i++) {
                assertEquals(tags[i], i == tab, fragment(main, tags[i]).isVisible());
                assertEquals(i == tab ? 1f : 0f,
                        ((GradientIconView) main.findViewById(icons[i])).getIconAlpha(), 0f);
            }
        }
    }

    @Test
    public void meTabOpensLoginForAnAnonymousUser() {
        MainActivity main = start();
        main.findViewById(R.id.item_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.ll_me_user).performClick();

        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static Fragment fragment(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
