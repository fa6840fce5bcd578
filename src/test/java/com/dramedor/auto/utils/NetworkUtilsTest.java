package com.dramedor.auto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * A camera screen that finds the phone off the camera's Wi-Fi goes back to the main screen's device
 * tab, which reconnects; after a firmware update it goes back without reconnecting.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void lostCameraWifiReturnsToDeviceTab() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkUtils.restartToPreview(screen);

        Intent intent = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals("com.dramedor.auto.MainActivity", intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("fragment_num", 0));
        assertTrue(intent.getBooleanExtra("isReconnect", false));
        assertTrue(screen.isFinishing());

        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkUtils.switchToPreview(settings, false);
        assertEquals(false, Shadows.shadowOf(settings).getNextStartedActivity().getBooleanExtra("isReconnect", true));
    }
}
