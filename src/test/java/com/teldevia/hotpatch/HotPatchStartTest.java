package com.teldevia.hotpatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dramedor.standin.ShadowJarDexFile;
import com.dramedor.standin.hotpatch.HotPatchStandIn;
import com.umeng.openim.OpenImInitializer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * The app start (DvrApp → OpenImInitializer.startIm → p.a) starts the hot patch: the patch the
 * server offers for the kit's app key and the app's version is fetched, md5-checked, kept and loaded.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJarDexFile.class)
public class HotPatchStartTest {

    /** UpdateTimeRecorder's key: when the patch server last answered. */
    private static final String UPDATE_TIME = "IM_HOTPATH_UPDATE_TIME";

    private static HotPatchStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new HotPatchStandIn().start();
        offerPatch();
    }

    /** The server offers the patch again after a test that withdrew it. */
    @After
    public void offerAgain() throws Exception {
        offerPatch();
    }

    private static void offerPatch() throws Exception {
        SamplePatch.applied = null;
        byte[] patch = SamplePatch.packageBytes();
        server.offerPatch("dramedor_im", "1.0", patch, SamplePatch.md5(patch), 3);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(HotPatchStandIn.SETTING);
    }

    @Test
    public void appStartFetchesChecksAndLoadsThePatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = waitForPatch(app);
        assertNotNull("patch not loaded", SamplePatch.applied);
        assertSame(app, SamplePatch.applied.context);
        assertEquals(3, prefs.getInt(HotPatchManager.KEY_PATCH_VERSION, 0));
        assertEquals("1.0", prefs.getString(HotPatchManager.KEY_MAIN_VERSION, null));
        assertTrue(prefs.getBoolean(HotPatchManager.KEY_USE_SUPPORT, false));
        assertTrue(new File(prefs.getString(HotPatchManager.KEY_PACKAGE_PATH, "")).isFile());
    }

    /** A start a day after the server last answered asks it again: a withdrawn patch is removed. */
    @Test
    public void startWhenDueRemovesWithdrawnPatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = waitForPatch(app);
        File stored = new File(prefs.getString(HotPatchManager.KEY_PACKAGE_PATH, ""));
        server.withdraw("dramedor_im", "1.0");
        prefs.edit().putLong(UPDATE_TIME, System.currentTimeMillis() - 25L * 3600 * 1000).commit();

        OpenImInitializer.getInstance(app).startIm();

        long end = System.currentTimeMillis() + 10000;
        while (stored.isFile() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertFalse("withdrawn patch kept", stored.isFile());
    }

    /** The app start's patch, once kept and loaded and the server's answer recorded. */
    private static SharedPreferences waitForPatch(Application app) throws InterruptedException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        long end = System.currentTimeMillis() + 10000;
        while (prefs.getLong(UPDATE_TIME, 0) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        return prefs;
    }
}
