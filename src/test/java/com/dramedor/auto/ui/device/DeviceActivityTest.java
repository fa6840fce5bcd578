/*
 * Robolectric tests that open DeviceActivity against a CameraStandIn serving a temporary card
 * folder, then check through the camera's own HTTP status reply what the screen made the camera
 * do. setUp starts the camera and the UdpService controller before each test. openPreview launches
 * the screen with loopback addresses and blocks until the preview pager is visible and the camera
 * reports Recording, so the clicks that follow act on a live preview. tearDown runs the activity
 * lifecycle down, stops the service and camera, and clears the static UdpService callback and port
 * property so the next test starts fresh.
 */
package com.dramedor.auto.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dramedor.auto.R;
import com.dramedor.standin.camera.CameraStandIn;
import com.zhy.http.okhttp.OkHttpUtils;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;

/**
 * D2 live preview with the camera status, D3 a photo taken on the camera and downloaded from its UDP
 * event, D4 front / rear camera, D12 leaving the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceActivityTest {
    /**
     * A fresh folder for each test; its "card" subfolder is the camera's storage, so a photo the
     * camera takes lands under card/SD/Photo/F, where the photo test compares sizes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CameraStandIn camera;
    private ServiceController<UdpService> udp;
    /**
     * Set only by openPreview; leavingGivesTheCameraWifiBack destroys the activity itself and
     * nulls this field, which is why tearDown checks it.
     */
    private ActivityController<DeviceActivity> controller;

    @Before
    public void setUp() throws Exception {
        camera = CameraPhone.startCamera(tmp.newFolder("card"));
        // the preview stream and the shutter sounds play in Robolectric's media player
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source reports a 60000 ms duration and no preparation delay, so the
                // player can prepare the RTSP stream and the sounds without each source being
                // registered.
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        // the service the screen starts, with the camera sending its events to it
        udp = CameraPhone.listen(camera);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The lifecycle runs down in Android's order, pause then stop then destroy, so the
            // screen's own teardown runs as it would on a device.
            controller.pause().stop().destroy();
        }
        udp.destroy();
        // A static callback and a system property outlive the test in the same JVM; clearing them
        // keeps the next test's UdpService from seeing this test's callback or port.
        UdpService.setCallback(null);
        System.clearProperty(UdpService.PORT_PROPERTY);
        camera.stop();
        CameraPhone.clearPhone();
    }

    private DeviceActivity openPreview() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceActivity.class)
                .putExtra("gateway", "127.0.0.1")
                .putExtra("wifi_ssid", CameraPhone.SSID)
                .putExtra("ip", "127.0.0.1")
                .putExtra("rtspUrl", "rtsp://127.0.0.1/liveRTSP/v3");
        // setup() drives create, start and resume and makes the window visible.
        controller = Robolectric.buildActivity(DeviceActivity.class, intent).setup();
        final DeviceActivity screen = controller.get();
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: the pager only shows the screen is up, while Recording shows the
                // camera took the start command, so later clicks reach a recording camera.
                return screen.findViewById(R.id.capture_base_viewpager).getVisibility() == View.VISIBLE
                        && "Recording".equals(status());
            }
        });
        return screen;
    }

    private String status() {
        // Shortcut for the record-state line used by the open check and the first test.
        return status("Camera.Preview.MJPEG.status.record=");
    }

    /** The value of one line of the camera's status reply. */
    private String status(String key) {
        // One GET asks for every Camera.Preview.MJPEG.status.* property; the same reply also
        // carries the Camera.Preview.Source.1.Camid line that the switch test reads.
        try (InputStream in = new URL("http://" + camera.getHost()
                + "/cgi-bin/Config.cgi?action=get&property=Camera.Preview.MJPEG.status.*").openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // reply as one string.
            String reply = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // Takes the text after the key up to the next newline: for the line
            // "Camera.Preview.MJPEG.status.record=Recording" and the key ending in "record=", the
            // result is "Recording".
            return reply.split(key)[1].split("\n")[0];
        } catch (Exception e) {
            // A missing key makes split(key)[1] throw, and a refused connection throws too; both
            // return the exception's text, which never equals a status word, so wait conditions
            // read false instead of aborting.
            return e.toString();
        }
    }

    @Test
    public void previewReadsTheStatusAndStartsRecording() throws Exception {
        // the camera was left in playback: not recording
        new URL("http://" + camera.getHost() + "/cgi-bin/Config.cgi?action=set&property=Playback&value=enter")
                .openStream().close();
        // The playback request above was sent straight to the camera before the screen exists, so
        // a Recording seen later can only come from the screen.
        assertEquals("Standby", status());

        DeviceActivity screen = openPreview();
        assertEquals("Recording", status());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.capture_base_viewpager).getVisibility());
        // Once the preview runs, start_play_preview is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.start_play_preview).getVisibility());
        // c_model is read with "" as default, so a value never written fails the check.
        assertEquals("m_preview", Preferences.getString(screen, "c_model", ""));
    }

    @Test
    public void photoIsTakenAndDownloaded() throws Exception {
        final DeviceActivity screen = openPreview();
        ViewPager pages = (ViewPager) screen.findViewById(R.id.capture_base_viewpager);
        // The shutter button lives in the pager's first page, so it is looked up inside
        // getChildAt(0), not in the activity.
        pages.getChildAt(0).findViewById(R.id.device_catch_iv).performClick();

        final File dir = new File(AppConfig2.SHARE_PIC_DIR);
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The test treats the share panel appearing as the end of the download and lists
                // the folder only after it.
                return screen.findViewById(R.id.minute_share_parent).getVisibility() == View.VISIBLE;
            }
        });
        String[] photos = dir.list();
        assertEquals(1, photos.length);
        // A name such as IMG170101-100000F.JPG matches: six digits, a dash, six digits, then F;
        // the name is the assertion message so a mismatch shows it.
        assertTrue(photos[0], photos[0].matches("IMG\\d{6}-\\d{6}F\\.JPG"));
        // The downloaded copy must have the size of the camera's file of the same name under
        // card/SD/Photo/F.
        assertEquals(new File(tmp.getRoot(), "card/SD/Photo/F/" + photos[0]).length(), new File(dir, photos[0]).length());
    }

    @Test
    public void switchesToTheRearCameraAndBack() throws Exception {
        final DeviceActivity screen = openPreview();
        screen.findViewById(R.id.switch_camera).performClick();
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "rear".equals(status("Camera.Preview.Source.1.Camid="));
            }
        });
        assertEquals("rear", status("Camera.Preview.Source.1.Camid="));
        // the switch is taken once the camera's reply is in, so the next tap goes back to the front camera
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until OkHttp has no call in flight, so the reply to the first switch has
                // arrived before the second tap.
                return OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
            }
        });
        // Runs what that reply posted to the main thread, so the screen has taken the switch
        // before the second tap; otherwise the tap could ask for the rear camera again.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.switch_camera).performClick();
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "front".equals(status("Camera.Preview.Source.1.Camid="));
            }
        });
        assertEquals("front", status("Camera.Preview.Source.1.Camid="));
    }

    @Test
    public void leavingGivesTheCameraWifiBack() throws Exception {
        openPreview();
        // Only pause and stop: the Wi-Fi hand-back and the service stop must already have happened
        // without destroy.
        controller.pause().stop();
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        assertFalse(shadowOf(wifi).isNetworkEnabled(CameraPhone.cameraNetwork));
        // The camera network is disabled and the home network is the last one enabled; first of
        // the pair is the network id, cast to compare with the int.
        assertEquals(CameraPhone.homeNetwork, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        // The UdpService started with the screen is the next service stopped.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(UdpService.class.getName(), stopped.getComponent().getClassName());
        controller.destroy();
        // Destroyed here and nulled so tearDown does not run pause and stop a second time.
        controller = null;
    }
}
