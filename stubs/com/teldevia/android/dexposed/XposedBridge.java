// Stand-in for the Dexposed-style method-hooking library (com.teldevia.android.dexposed) that the hot patch calls; no registry serves it.
package com.teldevia.android.dexposed;

/**
 * Plain: {@code a()} removes every method hook (called before a patch is loaded and when one is
 * removed). Hooks are made only by the library's hook calls, which nothing here makes, so there
 * are none to remove.
 */
public final class XposedBridge {

    private XposedBridge() {
    }

    /** Unhooks all methods. */
    public static void a() {
    }
}
