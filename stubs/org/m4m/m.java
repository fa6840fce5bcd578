package org.m4m;

import org.m4m.domain.MediaFormat;
import org.m4m.domain.Resolution;

/**
 * Stand-in for Media for Mobile's VideoFormat, under the name the code uses (m): a() mime type,
 * b() frame size.
 */
public class m extends MediaFormat {
    private final int width;
    private final int height;

    public m(String mimeType, int width, int height) {
        super(mimeType);
        this.width = width;
        this.height = height;
    }

    public Resolution b() {
        return new Resolution(width, height);
    }
}
