/*
 * Eagerly created singleton that records the Application and its PowerManager on the first init
 * call; later calls return early and keep the first values.
 */
package com.alibaba.tcms.delegate;

import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

public class PowerHelper {

    private static PowerManager powerManager;
    private static Application application;
    private final static String TAG = "c";
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static PowerHelper instance = new PowerHelper();

    public static PowerHelper getInstance() {
        return instance;
    }

    /**
     * Nothing here guards a null argument: application stays null and getSystemService is called
     * on it.
     */
    public void init(Application context) {
        if (application != null) {
            return;
        }
        if (application == null) {
            application = context;
        }
        if (powerManager == null) {
            powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
    }

    // always reports the normal power state
    public int getStatus() {
        return 0;
    }
}
