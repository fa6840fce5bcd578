/*
 * Saves SharedPreferences edits with apply when the Editor class has it, and falls back to the
 * blocking commit otherwise.
 */
package com.alibaba.wxlib.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPrefsCompat {
    /**
     * Looked up once when the class loads; null when Editor has no apply method.
     */
    private static final Method applyMethod = findApplyMethod();

    private static Method findApplyMethod() {
        try {
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException e) {
        }

        return null;
    }

    public static void applyOrCommit(SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e) {
            }
        }
        // Also reached when the reflective apply call throws, so the edit is still saved.
        editor.commit();
    }
}
