package org.m4m.domain;

/**
 * Stand-in for Media for Mobile's MediaFormat: the common base of the video format (org.m4m.m) and
 * the audio format (org.m4m.a_2); a() gives the mime type.
 */
public abstract class MediaFormat {
    private final String mimeType;

    protected MediaFormat(String mimeType) {
        this.mimeType = mimeType;
    }

    public String a() {
        return mimeType;
    }
}
