/*
 * Decides whether a server update is due from the time of the last recorded update, which is kept
 * in default shared preferences.
 */
package com.teldevia.hotpatch;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UpdateTimeRecorder implements UpdatePolicy {
    private static final String UPDATE_TIME_KEY = "IM_HOTPATH_UPDATE_TIME";
    private Context context;
    private long intervalMillis;

    public UpdateTimeRecorder(Context context, long intervalMillis) {
        this.context = context;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public boolean shouldUpdate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long lastUpdatedTime = prefs.getLong(UPDATE_TIME_KEY, 0);
        long timeNow = System.currentTimeMillis();

        // With no stored time the last time is 0, so the first check is due. For example, interval
        // 3600000, last 1000 and now 3601500 give 3600500 > 3600000, which is true.
        return timeNow - lastUpdatedTime > intervalMillis;
    }

    @Override
    public void recordUpdate() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong(UPDATE_TIME_KEY, System.currentTimeMillis());
        // commit writes before returning, so a following shouldUpdate sees the new time.
        editor.commit();
    }
}
