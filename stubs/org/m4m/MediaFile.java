package org.m4m;

import org.m4m.domain.bs;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Media for Mobile's MediaFile: a source file of MediaComposer and the segments of it
 * to keep; a(bs) adds a segment (start, end in microseconds).
 */
public class MediaFile {
    private final l uri;
    private final List<bs> segments = new ArrayList<>();

    MediaFile(l uri) {
        this.uri = uri;
    }

    public l getUri() {
        return uri;
    }

    public void a(bs segment) {
        segments.add(segment);
    }

    public List<bs> getSegments() {
        return segments;
    }
}
