package org.m4m.android;

/**
 * Stand-in for Media for Mobile's VideoFormatAndroid, under the name the code uses (af): the target
 * video format; a(int) bit rate in kbytes, b(int) frame rate, c(int) key-frame interval.
 */
public class af extends org.m4m.m {
    private int bitRateKBytes;
    private int frameRate;
    private int iFrameInterval;

    public af(String mimeType, int width, int height) {
        super(mimeType, width, height);
    }

    public void a(int bitRateKBytes) {
        this.bitRateKBytes = bitRateKBytes;
    }

    public void b(int frameRate) {
        this.frameRate = frameRate;
    }

    public void c(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }

}
