/*
 * Routes page-lifecycle and event-tracking calls to whichever of two analytics SDKs, UT or TBS, is
 * on the classpath. Each public method first calls detectSdks, which probes for both SDK classes
 * once and caches the outcome in static flags. The method then picks a backend from those flags,
 * with the preference order differing per call. Page enter, leave and hits go to UT when present;
 * page creation and property updates go to TBS first. NoSuchMethodError thrown by UT calls is
 * swallowed, so an older UT build without a method does not crash the caller.
 */
package com.alibaba.wxlib.util.symbols;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.wxlib.log.AndroidLogger;
import com.taobao.statistic.TBS;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * UT与TBS统计的简单封装
 *
 *
 */
public class UTWrapper {
    private static final String TAG = "UTWrapper";

    public static int trackModeUt = 1;
    public static int trackModeTbs = 2;
    public static boolean enabled = true;

    /**
     * Set once by detectSdks; after that utAvailable and tbsAvailable never change for the life of
     * the process.
     */
    private static boolean initialized = false;
    private static boolean utAvailable = false;
    private static boolean tbsAvailable = false;
    private static long lastInitTime = 0;
    private static volatile long timeoutMillis = 200;

    public static int logLevel = 0;

    private static Object lock = new Object();

    /**
     * 检测UT与TBS SDK是否可用，只检测一次
     */
    private static synchronized void detectSdks() {
        if (!initialized) {
            try {
                Class.forName("com.ut.mini.UTAnalytics");
                utAvailable = true;
            } catch (Throwable e) {
                AndroidLogger.info(TAG, "UTAnalytics not found e=" + e.getMessage());
                utAvailable = false;
            }

            try {
                Class.forName("com.taobao.statistic.TBS");
                tbsAvailable = true;
            } catch (Throwable e) {
                AndroidLogger.info(TAG, "TBS not found e=" + e.getMessage());
                tbsAvailable = false;
            }

            initialized = true;
        }
    }

    public static void pageEnter(Activity activity) {
        detectSdks();
        if (utAvailable) {
            try {
                UTPageHitHelper.getInstance().pageAppear(activity);
            } catch (java.lang.NoSuchMethodError e) {
            }
        } else if (tbsAvailable) {
            // TBS identifies pages by the activity's fully qualified class name, e.g.
            // com.example.MainActivity.
            TBS.Page.enter(activity.getClass().getName());
        }
    }

    public static void pageLeave(Activity activity) {
        detectSdks();
        // TBS is used only when UT is absent, matching pageEnter, so enter and leave for one page
        // always reach the same backend.
        if (tbsAvailable && !utAvailable) {
            TBS.Page.leave(activity.getClass().getName());
        } else if (utAvailable) {
            try {
                UTPageHitHelper.getInstance().pageDisAppear(activity);
            } catch (java.lang.NoSuchMethodError e) {
            }
        }
    }

    public static void pageCreate(Activity activity) {
        detectSdks();
        // Unlike enter and leave, creation goes to TBS whenever it is present, even if UT is also
        // present.
        if (tbsAvailable) {
            TBS.Page.create(activity.getClass().getName());
        }
    }

    public static void updatePageProperty(int mode, String pageName, String value) {
        detectSdks();
        if (tbsAvailable) {
            TBS.Ext.commitEvent(pageName, mode, null, value);
        } else if (utAvailable) {
            // The mode number becomes the property key, e.g. mode 3 with value "x" yields {"3":
            // "x"}; pageName is not sent on this path.
            Map<String, String> p = new HashMap<String, String>();
            p.put(String.valueOf(mode), value);
            try {
                UTPageHitHelper.getInstance().updatePageProperties(p);
            } catch (java.lang.NoSuchMethodError e) {
            }
        }
    }

    public static void updatePageProperties2(int mode, String pageName, Map<String, String> params) {
        detectSdks();
        if (tbsAvailable) {
            TBS.Ext.commitEvent(mode, Integer.valueOf(mode), null, params);
        } else if (utAvailable) {
            try {
                UTPageHitHelper.getInstance().updatePageProperties(params);
            } catch (java.lang.NoSuchMethodError e) {
            }
        }
    }

    public static void commitCustomHit(int id, String action, long durationMs, Map<String, String> params, String pageName) {
        detectSdks();
        if (utAvailable) {
            UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(action);
            builder.setDurationOnEvent(durationMs);
            builder.setEventPage(pageName);
            // params must be non-null here, or the loop throws NullPointerException.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.setProperty(entry.getKey(), entry.getValue());
            }
            try {
                // Uses the same "openIM" tracker as sendHit.
                UTAnalytics.getInstance().getTracker("openIM").send(builder.build());
            } catch (java.lang.NoSuchMethodError e) {
            }
        } else if (tbsAvailable) {
            TBS.Ext.commitEvent(pageName, id, null, params);
        }
    }

    public static void commitHit(String actionKey, int eventId, boolean isFullTracker, String actionName, String page, String action, Map<String, String> param) {
        detectSdks();
        // detectSdks must run first because sendHit reads the cached flags without probing.
        sendHit(actionKey, eventId, false, actionName, page, action, param);
    }

    private static void sendHit(String actionKey, int eventId, boolean isFullTracker, String actionName, String page, String action, Map<String, String> param) {
        if (utAvailable) {
            Map<String, String> args = null;
            // The hit builder gets its own copy, so later changes to the caller's map do not
            // affect it; a null param becomes an empty map.
            if (param == null) {
                args = new HashMap<String, String>();
            } else {
                args = new HashMap<String, String>();
                args.putAll(param);
            }

            try {
                UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(actionKey, eventId, actionName, page, action, args);
                UTAnalytics.getInstance().getTracker("openIM").send(builder.build());
            } catch (Exception e) {
                AndroidLogger.error(TAG, "ut send err=" + e.getMessage());
            }

        } else {
            // 使用tbs上报
            String[] values = null;
            // values stays null for a null or empty map. Entries with empty keys are skipped
            // without advancing i, so unused slots stay null at the end, e.g. {"a":"1", "":"2"}
            // gives ["a=1", null].
            if (param != null && param.size() > 0) {
                values = new String[param.size()];
                int i = 0;
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    if (!TextUtils.isEmpty(entry.getKey())) {
                        values[i] = entry.getKey() + "=" + entry.getValue();
                        i++;
                    }
                }
            }
            // With neither SDK available, the converted values are discarded and the hit is
            // dropped without logging.
            if (tbsAvailable) {
                try {
                    TBS.Ext.commitEvent(actionKey, eventId, actionName, page, action, values);
                } catch (Exception e) {
                    AndroidLogger.error(TAG, "TBS.Ext.commitEvent err=" + e.getMessage());
                }
            }
        }
    }

    @Deprecated
    public static void setDebugMode(boolean isDebug) {
    }

    public static void setSampling(int sampling) {
    }

}
