package org.m4m;

import org.m4m.domain.MediaFormat;

/**
 * Stand-in for Media for Mobile's AudioFormat, under the name the code uses (org.m4m.a_2): a() mime
 * type, b() sample rate, c() channel count.
 */
public class a_2 extends MediaFormat {
    private final int sampleRate;
    private final int channelCount;

    public a_2(String mimeType, int sampleRate, int channelCount) {
        super(mimeType);
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public int b() {
        return sampleRate;
    }

    public int c() {
        return channelCount;
    }
}
