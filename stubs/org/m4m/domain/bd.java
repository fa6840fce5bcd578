package org.m4m.domain;

import android.view.Surface;

/**
 * Stand-in for Media for Mobile's ISurfaceWrapper, under the name the code uses (bd): wraps the
 * Surface a frame is drawn on.
 */
public class bd {
    private final Surface surface;

    public bd(Surface surface) {
        this.surface = surface;
    }

    public Surface a() {
        return surface;
    }
}
