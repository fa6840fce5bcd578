package org.m4m;

/**
 * Stand-in for Media for Mobile's Uri, under the name the code uses (l): a media address, a() gives
 * it back as text.
 */
public class l {
    private final String uri;

    public l(String uri) {
        this.uri = uri;
    }

    public String a() {
        return uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
