/*
 * Reads the statistics keys and the server's launch and tag policies from one private preferences
 * file, and writes the two policies back. isLaunchInfoSent compares the time LaunchTimeStore keeps
 * with today's date. Each getInstance call builds a new object on the application context, so an
 * instance keeps no state beyond its preferences handle.
 */
package com.umeng.openim;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * The launch statistics' settings, kept in the app's preferences: the keys set in code (before the
 * manifest's meta-data) and the policies the server answers.
 */
public class ConfigStore {

    /**
     * AppStartupHelper and LaunchTimeStore open this same file, so their keys registered and
     * launch_time share it with these settings and must not collide.
     */
    static final String PREFS = "umeng_openim_config";

    private final Context context;
    private final SharedPreferences prefs;

    private ConfigStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConfigStore getInstance(Context context) {
        return new ConfigStore(context.getApplicationContext());
    }

    public String getUmengKey() {
        return prefs.getString("umeng_key", null);
    }

    public String getAppKey() {
        return prefs.getString("app_key", null);
    }

    public String getAppSecret() {
        return prefs.getString("app_secret", null);
    }

    public String getMessageSecret() {
        return prefs.getString("message_secret", null);
    }

    /** 1: launches are not reported. */
    public int getLaunchPolicy() {
        // A missing key gives 0, which is not the 1 that stops reports, so launches are reported
        // until the server answers otherwise.
        return prefs.getInt("launch_policy", 0);
    }

    public void setLaunchPolicy(int policy) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        prefs.edit().putInt("launch_policy", policy).apply();
    }

    public int getTagPolicy() {
        return prefs.getInt("tag_policy", 0);
    }

    public void setTagPolicy(int policy) {
        prefs.edit().putInt("tag_policy", policy).apply();
    }

    /** Whether a launch was reported (and accepted) today already. */
    public boolean isLaunchInfoSent() {
        long sent = LaunchTimeStore.getInstance(context).getLaunchTime();
        // 0 is LaunchTimeStore's default for never accepted; a negative time counts the same.
        if (sent <= 0) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(sent);
        Calendar now = Calendar.getInstance();
        // Year and day-of-year are compared in the device's default time zone: 23:59 and 00:01 of
        // the next day differ, and comparing the day alone would match the same date a year apart.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
