package org.m4m.android;

/**
 * Stand-in for Media for Mobile's AudioFormatAndroid, under the name the code uses (c): the target
 * audio format; c(int) bit rate in bytes, e(int) AAC profile.
 */
public class c extends org.m4m.a_2 {
    private int bitRate;
    private int profile;

    public c(String mimeType, int sampleRate, int channelCount) {
        super(mimeType, sampleRate, channelCount);
    }

    public void c(int bitRate) {
        this.bitRate = bitRate;
    }

    public void e(int profile) {
        this.profile = profile;
    }

    public int getProfile() {
        return profile;
    }
}
