package com.teldevia.guard.patch;

import android.content.Context;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Map;

import dalvik.system.DexFile;

/**
 * Loads a patch package (an APK): opens its dex, and makes an instance of each class in it that is
 * an IPatch, calling its handlePatch; the patch classes see the app's classes.
 */
public class PatchLoader {

    public static PatchLoadResult load(Context context, String apkPath, Map<String, Object> contentMap) {
        File apk = new File(apkPath);
        if (!apk.isFile()) {
            return new PatchLoadResult(false, "no patch file " + apkPath);
        }
        int patched = 0;
        try {
            // the runtime loads no writable dex file (Android 14); the optimized file goes where it chooses
            apk.setReadOnly();
            DexFile dex = DexFile.loadDex(apkPath, null, 0);
            try {
                for (Enumeration<String> names = dex.entries(); names.hasMoreElements();) {
                    Class<?> type = dex.loadClass(names.nextElement(), context.getClassLoader());
                    if (type != null && IPatch.class.isAssignableFrom(type) && !type.isInterface()
                            && !Modifier.isAbstract(type.getModifiers())) {
                        ((IPatch) type.newInstance()).handlePatch(new PatchParam(context, contentMap));
                        patched++;
                    }
                }
            } finally {
                dex.close();
            }
        } catch (Throwable t) {
            return new PatchLoadResult(false, t.toString());
        }
        if (patched == 0) {
            return new PatchLoadResult(false, "no patch class in " + apkPath);
        }
        return new PatchLoadResult(true, null);
    }
}
