/*
 * Drives SplashActivity under Robolectric against a community server that each test starts and
 * stops, and checks the agreement dialog and the stored "show_agreement_key" flag. startSplash
 * builds the activity and moves the main looper's clock on 3 s so that work posted with a delay
 * has run. Each test then looks at the latest dialog, the next started activity and whether the
 * splash is finishing. In the agree test the flag stays in preferences between its two starts, so
 * the second start skips the dialog.
 */
package com.dramedor.auto.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.dramedor.auto.MainActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.ui.widget.AgreementDialog;
import com.dramedor.auto.utils.PreferenceUtils;

import com.dramedor.standin.community.CommunityServerStandIn;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The splash: the agreement on the first start (disagree closes the app, agree opens the main
 * screen and is remembered).
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private CommunityServerStandIn community;

    @Before
    public void setUp() throws Exception {
        // The splash loads the server config; the stand-in also puts its address in the setting.
        community = new CommunityServerStandIn().start();
    }

    @After
    public void tearDown() {
        community.stop();
    }

    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moving the clock 3 s runs tasks posted with delays of up to 3 s; without it the main
        // screen would never be started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void firstStartShowsTheAgreementAndDisagreeClosesTheApp() {
        SplashActivity splash = startSplash();
        // No flag is stored yet, so the latest dialog has to be the agreement.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreementDialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.tv_disagree).performClick();

        assertFalse(dialog.isShowing());
        assertTrue(splash.isFinishing());
        // Null means the splash started no activity at all, not even the main screen, after the
        // disagree click.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void agreeingOpensTheMainScreenAndIsNotAskedAgain() {
        SplashActivity splash = startSplash();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Agree stores 1; the default 0 stands for "not yet agreed".
        assertEquals(1, PreferenceUtils.getValue(splash, "show_agreement_key", 0));

        // Clears the dialog recorded by the first start, so a null at the next check proves the
        // second start showed none.
        ShadowDialog.reset();
        SplashActivity second = startSplash();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backBeforeThreeSecondsOpensNoMainScreen() {
        // With the flag preset to 1 no dialog is shown, and only the delayed jump to the main
        // screen is pending.
        PreferenceUtils.putValue(RuntimeEnvironment.getApplication(), "show_agreement_key", 1);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        splash.onBackPressed();
        // The activity is destroyed before the 3 s pass; idling afterwards still runs any delayed
        // task, so the null check below means that task started nothing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
