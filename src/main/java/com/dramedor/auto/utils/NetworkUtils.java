package com.dramedor.auto.utils;

import android.app.Activity;
import android.content.Intent;

import com.dramedor.auto.MainActivity;

/**
 * Leaves a camera screen when the phone is no longer on the camera's Wi-Fi: back to the main
 * screen's device tab, which connects to the camera again when asked to.
 */
public class NetworkUtils {

    private static final int DEVICE_TAB = 1;

    /**
     * The device tab reconnects to the camera and opens the preview again.
     */
    public static void restartToPreview(Activity activity) {
        switchToPreview(activity, true);
    }

    /**
     * Back to the device tab; reconnect says whether it connects to the camera again.
     */
    public static void switchToPreview(Activity activity, boolean reconnect) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("fragment_num", DEVICE_TAB);
        intent.putExtra("isReconnect", reconnect);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void handleWifiDisconnected(Activity activity) {
        restartToPreview(activity);
    }
}
