/*
 * Copies the samples of the first segment of the first source file straight into an MP4 target, so
 * unlike Media for Mobile's composer it neither transcodes nor joins several files or segments,
 * and the target video and audio formats set on it are kept but never applied.
 */
package org.m4m;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Media for Mobile's MediaComposer. It does not transcode: start() copies the first
 * segment of the (first) source file into the target file on a worker thread, sample by sample,
 * through MediaExtractor and MediaMuxer (from the key frame at or before the segment start to its
 * end; the whole file without a segment), keeping the source's encoding; the target formats are
 * only kept. The listener hears a() at start, a(float) for the progress, b() when done, d() and
 * then b() when stopped, a(Exception) on failure.
 */
public class MediaComposer {
    private final org.m4m.android.a_2 factory;
    private final f listener;
    private final List<MediaFile> sourceFiles = new ArrayList<>();
    private String targetFile;
    private m targetVideoFormat;
    private a_2 targetAudioFormat;
    private volatile boolean stopRequested;
    private Thread worker;

    public MediaComposer(org.m4m.android.a_2 factory, f listener) {
        this.factory = factory;
        this.listener = listener;
    }

    public void addSourceFile(l uri) throws IOException {
        if (!new File(j.pathOf(uri)).isFile()) {
            throw new IOException("no such file: " + uri.a());
        }
        sourceFiles.add(new MediaFile(uri));
    }

    public void setTargetFile(String path) throws IOException {
        File parent = new File(path).getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can not make " + parent);
        }
        targetFile = path;
    }

    public void setTargetVideoFormat(m format) {
        targetVideoFormat = format;
    }

    public void setTargetAudioFormat(a_2 format) {
        targetAudioFormat = format;
    }

    public List<MediaFile> getSourceFiles() {
        return sourceFiles;
    }

    public void start() {
        if (sourceFiles.isEmpty() || targetFile == null) {
            throw new IllegalStateException("a source file and a target file are needed");
        }
        stopRequested = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                listener.a();
                try {
                    copySegment(sourceFiles.get(0));
                    if (stopRequested) {
                        listener.d();
                    }
                    listener.b();
                } catch (Exception e) {
                    listener.a(e);
                }
            }
        }, "MediaComposer");
        worker.start();
    }

    /** Asks a running composition to stop; nothing happens when none runs. */
    public void stop() {
        stopRequested = true;
    }

    @SuppressLint("WrongConstant")
    private void copySegment(MediaFile source) throws IOException {
        long startUs = 0;
        long endUs = Long.MAX_VALUE;
        if (!source.getSegments().isEmpty()) {
            startUs = source.getSegments().get(0).left;
            endUs = source.getSegments().get(0).right;
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(j.pathOf(source.getUri()));
            int trackCount = extractor.getTrackCount();
            if (trackCount == 0) {
                throw new IOException("no tracks in " + source.getUri().a());
            }
            muxer = new MediaMuxer(targetFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] outTrack = new int[trackCount];
            int maxSize = 1024 * 1024;
            long durationUs = 0;
            for (int i = 0; i < trackCount; i++) {
                android.media.MediaFormat format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
                outTrack[i] = muxer.addTrack(format);
                if (format.containsKey(android.media.MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    maxSize = Math.max(maxSize, format.getInteger(android.media.MediaFormat.KEY_MAX_INPUT_SIZE));
                }
                if (format.containsKey(android.media.MediaFormat.KEY_DURATION)) {
                    durationUs = Math.max(durationUs, format.getLong(android.media.MediaFormat.KEY_DURATION));
                }
            }
            long lastUs = Math.min(endUs, durationUs > 0 ? durationUs : endUs);
            long spanUs = Math.max(1, lastUs - startUs);
            // Without decoding, the copy can only begin on a key frame, so the output may start
            // somewhat before the segment start, which a transcoding composer can cut exactly.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            long firstSampleUs = -1;
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            float reported = -1f;
            while (!stopRequested) {
                int size = extractor.readSampleData(buffer, 0);
                if (size < 0) {
                    break;
                }
                long timeUs = extractor.getSampleTime();
                if (timeUs > endUs) {
                    break;
                }
                if (firstSampleUs < 0) {
                    firstSampleUs = timeUs;
                }
                info.set(0, size, Math.max(0, timeUs - firstSampleUs), extractor.getSampleFlags());
                muxer.writeSampleData(outTrack[extractor.getSampleTrackIndex()], buffer, info);
                float progress = Math.min(1f, Math.max(0f, (timeUs - startUs) / (float) spanUs));
                if (progress - reported >= 0.01f) {
                    reported = progress;
                    listener.a(progress);
                }
                extractor.advance();
            }
            muxer.stop();
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }
}
