/*
 * Checks the camera Wi-Fi dialog's connect rule: with an empty password field the listener gets
 * nothing and the dialog stays, while with a password it gets the SSID and the trimmed password
 * and the dialog closes.
 */
package com.dramedor.auto.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dramedor.auto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @Test
    public void cameraWifiDialogConnectsOnlyWithPassword() {
        // A bare Activity serves only as the dialog's window context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Records each onConnect call as "ssid/password".
        final List<String> connected = new ArrayList<>();
        CustomDialog dialog = new CustomDialog(activity, "CAM-1234", true, new CustomDialog.OnWifiConnectListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConnect(String ssid, String password) {
                connected.add(ssid + "/" + password);
            }
        });
        dialog.show();
        assertEquals("CAM-1234", ((TextView) dialog.findViewById(R.id.wifi_ssid_tv)).getText().toString());

        // Password field still empty: no call, dialog still showing.
        dialog.findViewById(R.id.connect_device_bt).performClick();
        assertTrue(connected.isEmpty());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.wifi_pwd_et)).setText(" 1234567890 ");
        // The spaces around " 1234567890 " are dropped, so the listener receives "1234567890".
        dialog.findViewById(R.id.connect_device_bt).performClick();
        assertEquals("CAM-1234/1234567890", connected.get(0));
        assertFalse(dialog.isShowing());
    }
}
