package com.umeng.openim;

import android.content.Context;
import android.content.SharedPreferences;

/** The time of the last launch report the server accepted, in the app's preferences. */
public class LaunchTimeStore {

    private final SharedPreferences prefs;

    private LaunchTimeStore(Context context) {
        prefs = context.getSharedPreferences(ConfigStore.PREFS, Context.MODE_PRIVATE);
    }

    public static LaunchTimeStore getInstance(Context context) {
        return new LaunchTimeStore(context.getApplicationContext());
    }

    public void saveLaunchTime(long time) {
        prefs.edit().putLong("launch_time", time).apply();
    }

    public long getLaunchTime() {
        return prefs.getLong("launch_time", 0L);
    }
}
