package com.teldevia.guard.support;

import android.content.Context;

/** Whether this device can load patches: its runtime loads dex files (dalvik.system.DexFile). */
public class PatchSupportChecker {

    public static boolean isSupported(Context context) {
        try {
            Class.forName("dalvik.system.DexFile");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
