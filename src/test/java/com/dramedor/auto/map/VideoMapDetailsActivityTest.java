/*
 * Checks that a loop clip saved on the phone plays in VideoMapDetailsActivity with its GPS track
 * drawn on the map when it is opened from the album's video list. The test writes a tiny MP4 into
 * AppConfig2.CYCLE_DIR and an eight-fix NMEA log with the same base name into AppConfig2.NMEA_DIR,
 * and makes ShadowMediaPlayer report an eight-second duration. It then opens MediaSelectActivity,
 * clicks a video row, and replays the intent that click started to build the player. Both
 * controllers are kept in fields so tearDown can destroy them, player first.
 */
package com.dramedor.auto.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polyline;
import com.dramedor.auto.R;
import com.dramedor.auto.ui.device.CameraPhone;
import com.dramedor.auto.ui.activity.MediaSelectActivity;
import com.dramedor.auto.ui.widget.JCVideoPlayerStandard_map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;

/** D10: a downloaded loop clip plays from the album with its GPS track drawn on the map. */
@RunWith(RobolectricTestRunner.class)
public class VideoMapDetailsActivityTest {
    /**
     * The clip and its track share the base name and differ only in extension and directory.
     */
    private final File clip = new File(AppConfig2.CYCLE_DIR, "FILE170101-100000F.MP4");
    private final File track = new File(AppConfig2.NMEA_DIR, "FILE170101-100000F.NMEA");
    private ActivityController<?> album;
    private ActivityController<VideoMapDetailsActivity> player;

    @Before
    public void setUp() {
        CameraPhone.clearPhone();
    }

    @After
    public void tearDown() {
        CameraPhone.clearPhone();
        player.pause().stop().destroy();
        album.pause().stop().destroy();
    }

    /**
     * Wraps an NMEA body as a full sentence. The checksum is the XOR of every character between
     * '$' and '*', printed as two upper-case hex digits and followed by CR LF.
     */
    private static String sentence(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X\r\n", body, sum);
    }

    @Test
    public void playsTheClipWithItsTrack() throws Exception {
        clip.getParentFile().mkdirs();
        // These bytes are not real video; ShadowMediaPlayer takes the clip's duration from the
        // provider set below.
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        track.getParentFile().mkdirs();
        StringBuilder nmea = new StringBuilder();
        // Eight one-second fixes, timed 100000.00 to 100007.00, each written as an RMC and a GGA
        // sentence. Latitude stays at 3954.000 N, which is 39 degrees 54 minutes, or 39.9 degrees.
        // Longitude steps 11624.000, 11624.100 … 11624.700 E, so the first fix is 116 degrees 24
        // minutes, the 116.4 asserted at the end.
        for (int s = 0; s < 8; s++) {
            String time = String.format("1000%02d.00", s);
            String lon = String.format("116%02d.%03d", 24, s * 100);
            nmea.append(sentence("GPRMC," + time + ",A,3954.000,N," + lon + ",E,20.0,90.0,010117,,,A"));
            nmea.append(sentence("GPGGA," + time + ",3954.000,N," + lon + ",E,1,08,1.0,50.0,M,0.0,M,,"));
        }
        Files.write(track.toPath(), nmea.toString().getBytes(StandardCharsets.US_ASCII));
        // Every data source reports an 8000 ms duration with no preparation delay, one second per
        // fix.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(8000, 0);
            }
        });

        // the album's loop-video list opens the clip
        album = Robolectric.buildActivity(MediaSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MediaSelectActivity.class).putExtra("share_type", 3)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) album.get().findViewById(R.id.rv_media);
        // Clicks the first row whose adapter view type is 2 and stops there.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 2) {
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                break;
            }
        }
        // The player is built from the intent MediaSelectActivity started on that click, so it
        // gets exactly the extras the album set.
        Intent opened = shadowOf(album.get()).getNextStartedActivity();
        player = Robolectric.buildActivity(VideoMapDetailsActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();

        JCVideoPlayerStandard_map video = (JCVideoPlayerStandard_map) player.get().findViewById(R.id.video_view);
        video.startButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the track is read on the NMEA reader's thread; the map is drawn 2 s after the start
        MapView map = (MapView) player.get().findViewById(R.id.bmapView);
        // Passes the map and 8, the same count as the fixes written. The first point must convert
        // to 39.9, 116.4 within 0.001.
        Polyline line = CameraPhone.drawnTrack(map, 8);
        assertNotNull(line);
        assertEquals(39.9, line.getPoints().get(0).latitude, 0.001);
        assertEquals(116.4, line.getPoints().get(0).longitude, 0.001);
    }
}
