/*
 * Opens VideoEditActivity on a small file in the loop folder whose video track Robolectric's
 * ShadowMediaExtractor reports with a chosen duration. The tests check cutting into the share
 * folder, that long clips can be cut, and the start time shown after the segment window is
 * dragged. open() writes the file, registers the track, starts the activity with the inPath and
 * from extras, and polls until buttonStart is enabled. CameraPhone.clearPhone runs before and
 * after each test because the media folders are shared within the JVM.
 */
package com.dramedor.auto.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.ui.device.CameraPhone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;

/** D11: a local loop clip is cut and the cut goes to the share folder, then the keep/delete question. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditActivityTest {
    /**
     * The source clip in the loop folder, and the file the cut is expected to produce in the share
     * folder.
     */
    private final File clip = new File(AppConfig2.CYCLE_DIR, "FILE170101-100000F.MP4");
    private final File cut = new File(AppConfig2.SHARE_VIDEO_DIR, "SHARE170101-100000F.MP4");
    /**
     * Set by open() and destroyed in tearDown, so every test has to call open().
     */
    private ActivityController<VideoEditActivity> controller;

    @Before
    public void setUp() {
        CameraPhone.clearPhone();
    }

    @After
    public void tearDown() {
        CameraPhone.clearPhone();
        controller.pause().stop().destroy();
    }

    @Test
    public void cutsTheClipIntoTheShareFolder() throws Exception {
        // 8,000,000 µs is 8 s.
        VideoEditActivity screen = open(8000000L); // an 8 s clip
        // Polls for up to 15 s of real time, running 100 ms of looper time per round, until the
        // cut exists and the keep/delete dialog is the latest dialog.
        long end = System.currentTimeMillis() + 15000;
        screen.findViewById(R.id.buttonStart).performClick();
        while (!(cut.isFile() && ShadowDialog.getLatestDialog() == screen.deleteSourceDialog)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The loop also ends on timeout, so these asserts tell which part never happened.
        assertTrue(cut.isFile());
        assertTrue(cut.length() > 0);
        assertTrue(screen.deleteSourceDialog.isShowing());
    }

    @Test
    public void aClipLongerThanOneSegmentCanBeCut() throws Exception {
        // 20,000,000 µs is 20 s. open() returns even when the button stays off, so the assert is
        // what decides the test.
        VideoEditActivity screen = open(20000000L); // longer than the timeline's longest segment
        assertTrue(screen.findViewById(R.id.buttonStart).isEnabled());
    }

    @Test
    public void aSegmentAnHourIntoALongClipStartsThere() throws Exception {
        // 7,200,000,000 µs is 2 h; dragging to half the range's width should give 1 h, shown as
        // 01:00:00.
        VideoEditActivity screen = open(7200000000L); // a 2 h clip
        View range = screen.findViewById(R.id.segment);
        // the window dragged to the middle of the clip
        range.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, range.getWidth() / 2f, 10, 0));
        TextView from = (TextView) screen.findViewById(R.id.fromTime);
        assertEquals(screen.getString(R.string.start) + " = 01:00:00", from.getText().toString());
    }

    /** The edit screen on the clip, whose 1280x720 video track lasts that many µs, once its start button is on (or 15 s on). */
    private VideoEditActivity open(long durationUs) throws Exception {
        // The bytes do not matter: the extractor answers with the track registered for this path
        // below.
        CameraPhone.write(clip, new byte[]{1, 2, 3});
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        format.setLong(MediaFormat.KEY_DURATION, durationUs);
        // Registers a 1280x720 AVC track of the given duration with 4096 bytes of sample data,
        // keyed by the clip's path.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), format, new byte[4096]);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putExtra("inPath", clip.getPath())
                .putExtra("from", "local_from");
        controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        VideoEditActivity screen = controller.get();
        long end = System.currentTimeMillis() + 15000;
        // Idles the main looper every 20 ms until the start button turns on, or gives up after 15
        // s and returns the screen anyway.
        while (!screen.findViewById(R.id.buttonStart).isEnabled() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }
}
