package org.m4m.android;

import android.content.Context;
import android.view.Surface;

import org.m4m.domain.bd;

/**
 * Stand-in for Media for Mobile's AndroidMediaObjectFactory, under the name the code uses
 * (org.m4m.android.a_2): holds the context the media objects use; a_2.a.a(Surface) wraps a surface.
 */
public class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Stand-in for the factory's Converter. */
    public static class a {
        public static bd a(Surface surface) {
            return new bd(surface);
        }
    }
}
