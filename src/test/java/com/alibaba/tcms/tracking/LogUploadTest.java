package com.alibaba.tcms.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.alibaba.tcms.client.ClientUtil;
import com.alibaba.tcms.tracking.upload.LogFileManager;
import com.alibaba.wxlib.log.LogUploader;
import com.alibaba.wxlib.util.SysUtil;
import com.dramedor.standin.tcms.LogEndpointStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {

    private LogEndpointStandIn endpoint;

    @Before
    public void setUp() throws Exception {
        endpoint = new LogEndpointStandIn().start();
        Application app = RuntimeEnvironment.getApplication();
        SysUtil.setAppContext(app);
        LogTracker.getInstance().init(app);
        // The push service keeps the client id it was given for the app (its core comes later).
        app.getSharedPreferences(ClientUtil.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(app.getPackageName(), "cid-7").commit();
    }

    @After
    public void tearDown() {
        endpoint.stop();
        System.clearProperty(LogEndpointStandIn.SETTING);
    }

    @Test
    public void kitErrorReachesTheLogEndpointWithTheNextUpload() throws Exception {
        // SysUtil reports a missing class through AndroidLogger.error, which LogTracker writes down.
        assertNull(SysUtil.invokeStaticMethod("com.alibaba.mobileim.NoSuchPlugin", "init", new Class[0]));
        waitFor(new Condition() {
            public boolean met() {
                File[] files = LogFileManager.getInstance().getLogDir().listFiles();
                return files != null && files.length > 0 && files[0].length() > 0;
            }
        });

        // Uploads run on the push service's schedule (LogFileScheduler's zip and upload alarms);
        // LogTracker.zipAndUpload runs the same zip-then-upload at once.
        LogTracker.getInstance().zipAndUpload();
        waitFor(new Condition() {
            public boolean met() {
                return !endpoint.getUploads().isEmpty();
            }
        });

        List<LogEndpointStandIn.Upload> uploads = endpoint.getUploads();
        assertEquals(1, uploads.size());
        assertEquals("cid-7", uploads.get(0).clientId);
        assertTrue(uploads.get(0).log, uploads.get(0).log.contains("|EVENT_ERROR|"));
        assertTrue(uploads.get(0).log, uploads.get(0).log.contains("com.alibaba.mobileim.NoSuchPlugin not found."));
        // What the endpoint took is not sent again.
        assertFalse(LogTracker.getInstance().hasPendingUpload());
    }

    @Test
    public void failedZipUploadKeepsTheStoredLogs() throws Exception {
        // A diagnosis run keeps its zip in the log storage folder once it is uploaded.
        assertTrue(LogUploader.executeMonitor("monitor-36", RuntimeEnvironment.getApplication()).success);
        File stored = new File(SysUtil.getStorageDir() + LogUploader.getLastZipName());
        assertTrue(stored.exists());

        endpoint.stop();
        assertFalse(LogUploader.uploadZip("logs-36").success);

        assertTrue(stored.exists());
        assertFalse(new File(RuntimeEnvironment.getApplication().getCacheDir(), "logs-36.zip").exists());
    }

    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.met(); i++) {
            Thread.sleep(100);
        }
        assertTrue("timed out", condition.met());
    }
}
