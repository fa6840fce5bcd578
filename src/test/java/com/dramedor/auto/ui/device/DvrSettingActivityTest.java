package com.dramedor.auto.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.ui.widget.CustomDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** D7: the settings screen reads the camera's menu and changes its parking guard; D8 firmware upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DvrSettingActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CameraStandIn camera;
    /**
     * Stays null unless a test listens for the camera's UDP reports, and tearDown only tears it
     * down when it was set.
     */
    private ServiceController<UdpService> udp;

    @Before
    public void setUp() throws Exception {
        camera = CameraPhone.startCamera(tmp.newFolder("card"));
    }

    @After
    public void tearDown() {
        if (udp != null) {
            udp.destroy();
            System.clearProperty(UdpService.PORT_PROPERTY);
        }
        // The listener is static, so it is cleared even when no service ran, and no later test
        // sees this one's.
        UdpService.setListener(null);
        camera.stop();
        CameraPhone.clearPhone();
    }

    private DvrSettingActivity open(ActivityController<DvrSettingActivity> controller) throws Exception {
        final DvrSettingActivity screen = controller.setup().get();
        // the firmware version comes from the camera's DeviceID line
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An empty version field means the camera's DeviceID line has not been read yet.
                return ((TextView) screen.findViewById(R.id.dvr_version)).getText().length() > 0;
            }
        });
        return screen;
    }

    @Test
    public void readsTheMenuAndSetsTheParkingGuard() throws Exception {
        ActivityController<DvrSettingActivity> controller = Robolectric.buildActivity(DvrSettingActivity.class);
        DvrSettingActivity screen = open(controller);
        assertEquals(screen.getString(R.string.dvr_version, "100"),
                ((TextView) screen.findViewById(R.id.dvr_version)).getText().toString());

        screen.findViewById(R.id.dvr_set_park_guard_parent).performClick();
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.park_rg)).check(R.id.park_02);
        dialog.findViewById(R.id.ok_bt).performClick();
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "MIDDLE".equals(camera.getMenu("Camera.Menu.ParkingGuard"));
            }
        });
        assertEquals("MIDDLE", camera.getMenu("Camera.Menu.ParkingGuard"));
        controller.pause().stop().destroy();
    }

    @Test
    public void formatsTheCardAfterTheScreenWasLeftAndShownAgain() throws Exception {
        udp = CameraPhone.listen(camera);
        ActivityController<DvrSettingActivity> controller = Robolectric.buildActivity(DvrSettingActivity.class);
        DvrSettingActivity screen = open(controller);
        // Pausing and resuming before the format checks that the format result still reaches the
        // screen after it is shown again.
        controller.pause().resume();
        screen.findViewById(R.id.dvr_format_sdcard_parent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_bt).performClick();
        // the camera reports the result over UDP
        final String formatted = screen.getString(R.string.dvr_format_sdcard_ok);
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return formatted.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(formatted, ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    @Test
    public void uploadsNewerFirmwareAndWaitsForTheCamera() throws Exception {
        // a newer firmware for the camera's prefix, model and board (DeviceID 1:SD:CarDV:11:100)
        File bin = new File(AppConstants.APP_ROOT_DIR, "SD_CarDV_11_101.bin");
        CameraPhone.write(bin, new byte[]{1, 2, 3});
        udp = CameraPhone.listen(camera);

        // NEW_DVR with NEW_DVR_PATH hands the screen the firmware file at start; the version row's
        // click and the dialog's OK then begin the upgrade.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DvrSettingActivity.class)
                .putExtra(AppConstants.IntentExtras.NEW_DVR, true)
                .putExtra(AppConstants.IntentExtras.NEW_DVR_PATH, bin.getPath());
        ActivityController<DvrSettingActivity> controller = Robolectric.buildActivity(DvrSettingActivity.class, intent);
        final DvrSettingActivity screen = open(controller);
        screen.findViewById(R.id.dvr_version_parent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_bt).performClick();
        // unlock, upload, start; the camera reports the result over UDP and the app goes back to preview
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // Waiting for OkHttp to have no running calls keeps an upload request from outliving the
        // test and reaching the next one.
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0;
            }
        });
        // Runs the main looper's queued work so that the start of the next activity is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.dramedor.auto.MainActivity", next.getComponent().getClassName());
        assertFalse(bin.exists());
        assertFalse(camera.hasFirmware());
        controller.pause().stop().destroy();
    }
}
