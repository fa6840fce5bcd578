package com.teldevia.hotpatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dramedor.standin.ShadowJarDexFile;
import com.dramedor.standin.hotpatch.HotPatchStandIn;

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

    private static HotPatchStandIn server;

    @BeforeClass
    public static void offerPatch() throws Exception {
        SamplePatch.applied = null;
        server = new HotPatchStandIn().start();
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
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        long end = System.currentTimeMillis() + 10000;
        while (prefs.getInt(HotPatchManager.KEY_PATCH_VERSION, 0) == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertNotNull("patch not loaded", SamplePatch.applied);
        assertSame(app, SamplePatch.applied.context);
        assertEquals(3, prefs.getInt(HotPatchManager.KEY_PATCH_VERSION, 0));
        assertEquals("1.0", prefs.getString(HotPatchManager.KEY_MAIN_VERSION, null));
        assertTrue(prefs.getBoolean(HotPatchManager.KEY_USE_SUPPORT, false));
        assertTrue(new File(prefs.getString(HotPatchManager.KEY_PACKAGE_PATH, "")).isFile());
    }
}
