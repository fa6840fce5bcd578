/*
 * Opens a media file with MediaExtractor, keeping the first video track's size, the first audio
 * track's rate and channels, and the longest track duration. A frame is then drawn by fetching the
 * sync frame closest to the position with MediaMetadataRetriever and scaling it onto the surface's
 * canvas. Call a(l) and a(bd) before a(long, ByteBuffer), which otherwise throws IOException.
 */
package org.m4m;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.view.Surface;

import org.m4m.domain.MediaFormat;
import org.m4m.domain.bd;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Stand-in for Media for Mobile's MediaFileInfo, under the names the code uses (j): a(l) opens a
 * file and reads its tracks through android.media.MediaExtractor; c() its address, d() the video
 * format, e() the audio format (null when absent), f() the duration in microseconds; a(bd) sets the
 * surface and a(long, ByteBuffer) draws the frame at a position (microseconds) on it, through
 * MediaMetadataRetriever.
 */
public class j {
    private final org.m4m.android.a_2 factory;
    private l uri;
    private m videoFormat;
    private a_2 audioFormat;
    private long durationUs;
    private bd surface;

    public j(org.m4m.android.a_2 factory) {
        this.factory = factory;
    }

    /** Path of a file address ("file://" stripped). */
    static String pathOf(l uri) {
        String s = uri.a();
        return s.startsWith("file://") ? s.substring("file://".length()) : s;
    }

    public void a(l uri) throws IOException {
        this.uri = uri;
        videoFormat = null;
        audioFormat = null;
        durationUs = 0;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(pathOf(uri));
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                android.media.MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(android.media.MediaFormat.KEY_MIME);
                if (format.containsKey(android.media.MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(android.media.MediaFormat.KEY_DURATION));
                }
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("video/") && videoFormat == null) {
                    videoFormat = new m(mime, format.getInteger(android.media.MediaFormat.KEY_WIDTH),
                            format.getInteger(android.media.MediaFormat.KEY_HEIGHT));
                } else if (mime.startsWith("audio/") && audioFormat == null) {
                    audioFormat = new a_2(mime, format.getInteger(android.media.MediaFormat.KEY_SAMPLE_RATE),
                            format.getInteger(android.media.MediaFormat.KEY_CHANNEL_COUNT));
                }
            }
        } finally {
            extractor.release();
        }
    }

    public l c() {
        return uri;
    }

    public MediaFormat d() {
        return videoFormat;
    }

    public MediaFormat e() {
        return audioFormat;
    }

    public long f() {
        return durationUs;
    }

    public void a(bd surface) {
        this.surface = surface;
    }

    public void a(long positionUs, ByteBuffer buffer) throws IOException {
        if (uri == null || surface == null || surface.a() == null) {
            throw new IOException("no file or no surface set");
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame;
        try {
            retriever.setDataSource(pathOf(uri));
            frame = retriever.getFrameAtTime(positionUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            throw new IOException(e);
        } finally {
            retriever.release();
        }
        if (frame == null) {
            throw new IOException("no frame at " + positionUs + " us");
        }
        Surface s = surface.a();
        Canvas canvas = s.lockCanvas(null);
        try {
            canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
        } finally {
            s.unlockCanvasAndPost(canvas);
        }
    }
}
