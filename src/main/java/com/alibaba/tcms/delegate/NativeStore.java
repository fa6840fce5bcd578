/*
 * Key-value bridge that keeps longs and strings in SettingStore under the TCMS service's app
 * context, logging each read and write at debug level. Writes to 'key_lastips' bypass SettingStore
 * and go to the current environment.
 */
package com.alibaba.tcms.delegate;

import android.text.TextUtils;

import com.alibaba.tcms.env.EnvironmentManager;
import com.alibaba.tcms.service.TCMSService;
import com.alibaba.tcms.util.TcmsLog;
import com.alibaba.wxlib.setting.SettingStore;

public class NativeStore {

    public static final String TAG = "NativeStoreProxy";

    public static void putInt64(String key, Long value) {
        TcmsLog.debug(TAG, "putInt64, key:" + key + " value:" + value);
        SettingStore.getInstance().putLong(TCMSService.getAppContext(), key, value);
    }

    public static long getInt64(String key, Long value) {
        long result = SettingStore.getInstance().getLong(TCMSService.getAppContext(), key, value);
        TcmsLog.debug(TAG, "getInt64, key:" + key + " value:" + result);
        return result;
    }

    public static void putString(String key, String value) {
        TcmsLog.debug(TAG, "putString, key:" + key + " value:" + value);
        // the last server IPs are kept by the environment, not the setting store
        if ("key_lastips".equals(key)) {
            // Null or empty IP strings are dropped, so this path never clears a previously saved
            // IP list.
            if (!TextUtils.isEmpty(value)) {
                EnvironmentManager.getInstance().getCurrentEnv(TCMSService.getAppContext()).setLastIps(TCMSService.getAppContext(), value);
            }
        } else {
            SettingStore.getInstance().putString(TCMSService.getAppContext(), key, value);
        }
    }

    public static String getString(String key) {
        // A missing key yields the empty string passed as the default here rather than null.
        String result = SettingStore.getInstance().getString(TCMSService.getAppContext(), key, "");
        TcmsLog.debug(TAG, "getString, key:" + key + " value:" + result);
        return result;
    }
}
