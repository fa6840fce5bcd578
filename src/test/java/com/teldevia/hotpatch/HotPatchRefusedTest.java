package com.teldevia.hotpatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dramedor.standin.ShadowJarDexFile;
import com.dramedor.standin.hotpatch.HotPatchStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** A patch whose file does not match the md5 the server states is deleted, neither kept nor loaded. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJarDexFile.class)
public class HotPatchRefusedTest {

    /**
     * A fresh server for each test, so an offer made here does not carry over.
     */
    private HotPatchStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new HotPatchStandIn().start();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HotPatchStandIn.SETTING);
    }

    @Test
    public void patchWithWrongMd5IsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        byte[] patch = SamplePatch.packageBytes();
        // The package goes under app key refused_app, version 2.0 and patch version 4, with the
        // md5 string shown stated in place of the package's own.
        server.offerPatch("refused_app", "2.0", patch, "00000000000000000000000000000000", 4);
        // Cleared first, so a non-null value afterwards can only come from this run loading the
        // patch.
        SamplePatch.applied = null;
        Map<String, String> params = new HashMap<String, String>();
        params.put("appkey", "refused_app");
        params.put("version", "2.0");

        // the requester is the one the app start gave the manager
        HotPatchManager.getInstance().applyServerPatch(app, server.getPatchInfoUrl(), params, "2.0");

        assertNull(SamplePatch.applied);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The defaults 0 and "" come back only when no patch version and no package path were
        // stored.
        assertEquals(0, prefs.getInt(HotPatchManager.KEY_PATCH_VERSION, 0));
        assertEquals("", prefs.getString(HotPatchManager.KEY_PACKAGE_PATH, ""));
        String[] left = app.getFilesDir().list();
        // A null listing is treated as an empty folder. A directory whose name ends in .apk
        // passes; only a regular .apk file fails the check.
        for (String name : left == null ? new String[0] : left) {
            assertEquals(false, name.endsWith(".apk") && new File(app.getFilesDir(), name).isFile());
        }
    }
}
