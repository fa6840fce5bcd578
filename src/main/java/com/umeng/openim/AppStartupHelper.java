package com.umeng.openim;

import android.content.Context;

/** The device's registration with the statistics server: sent once, until the server accepts it. */
public class AppStartupHelper {

    /** At each start: registers the device if the server has not accepted it yet. */
    public static void prepare(Context context) {
        if (!isRegistered(context)) {
            LaunchScheduler.getInstance(context).trackRegister2();
        }
    }

    public static boolean isRegistered(Context context) {
        return context.getSharedPreferences(ConfigStore.PREFS, Context.MODE_PRIVATE).getBoolean("registered", false);
    }

    public static void setRegistered(Context context, boolean registered) {
        context.getSharedPreferences(ConfigStore.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("registered", registered).apply();
    }
}
