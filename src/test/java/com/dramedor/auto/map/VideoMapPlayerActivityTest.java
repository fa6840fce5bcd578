/*
 * Robolectric tests that drive the clip player and the clip list screens against a camera served
 * from a temporary card folder. Each test writes the card's files, starts CameraStandIn on them,
 * opens a screen and then checks the map, toasts, dialogs or card folders. openTheClip and
 * deleteTheShownClip hold the steps that several tests share. Every test must set the camera
 * field, because tearDown stops it without a check; only openTheClip sets player. Waits poll a
 * condition while the camera answers, and idle the paused main looper so that callbacks posted to
 * it run.
 */
package com.dramedor.auto.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.dramedor.auto.R;
import com.dramedor.auto.ui.activity.Screens;
import com.dramedor.auto.ui.activity.SplashActivity;
import com.dramedor.auto.ui.device.CameraPhone;
import com.dramedor.auto.ui.widget.JCVideoPlayerStandard_map;
import com.dramedor.standin.camera.CameraStandIn;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;

import okhttp3.Dispatcher;

/** D10: a loop clip on the camera, opened from the camera list, plays with its GPS track drawn on the map. */
@RunWith(RobolectricTestRunner.class)
public class VideoMapPlayerActivityTest {
    /**
     * Gives each test a fresh folder to act as the camera's card; JUnit deletes it after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by every test, since tearDown stops it without a null check.
     */
    private CameraStandIn camera;
    /**
     * Only openTheClip sets this; it stays null in the tests that open
     * DvrVideoPlayer_map_activity, which destroy their own controllers.
     */
    private ActivityController<VideoMapPlayerActivity> player;

    @After
    public void tearDown() {
        // Skipped when openTheClip was never called.
        if (player != null) {
            // Takes the activity back down the lifecycle, in the reverse order of setup, before
            // the camera it talks to is stopped.
            player.pause().stop().destroy();
        }
        camera.stop();
        CameraPhone.clearPhone();
    }

    /** Opens the camera's 8 s loop clip FILE170101-100000F.MP4 as the camera's loop list hands it on. */
    private void openTheClip() {
        // Every media source reports an 8000 ms duration and a preparation delay of 0, so the
        // shadow player prepares at once with the length of the 8 s clip.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(8000, 0);
            }
        });
        // Builds the list entry that the camera's loop list would pass: the clip's name and its
        // HTTP path on the running camera's host, so camera must already be set.
        FileBrowser clip = new FileBrowser();
        clip.fileName = "FILE170101-100000F.MP4";
        clip.filePath = "http://" + camera.getHost() + "/SD/Normal/F/FILE170101-100000F.MP4";
        // The clip goes in as the localMediaFile extra and CYCLE_DIR as dir; setup runs create,
        // start and resume, so the screen is live on return.
        player = Robolectric.buildActivity(VideoMapPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoMapPlayerActivity.class)
                        .putExtra("localMediaFile", clip).putExtra("dir", AppConfig2.CYCLE_DIR)).setup();
    }

    /**
     * Wraps an NMEA body into a full sentence. The checksum is the XOR of every character of the
     * body, printed as two upper-case hex digits after the * and followed by CR LF; for the body
     * "A" (0x41) it returns "$A*41\r\n".
     */
    private static String sentence(String body) {
        int sum = 0;
        for (char c : body.toCharArray()) {
            sum ^= c;
        }
        return String.format("$%s*%02X\r\n", body, sum);
    }

    @Test
    public void playsACameraClipWithItsTrack() throws Exception {
        File card = tmp.newFolder("card");
        StringBuilder nmea = new StringBuilder();
        // Writes one RMC and one GGA sentence per second over the 8 s of the clip. For s = 3 the
        // time field is 100003.00 and the longitude 11624.300, so the track runs east in steps of
        // 0.1 minute at a fixed latitude.
        for (int s = 0; s < 8; s++) {
            String time = String.format("1000%02d.00", s);
            String lon = String.format("11624.%03d", s * 100);
            nmea.append(sentence("GPRMC," + time + ",A,3954.000,N," + lon + ",E,20.0,90.0,010117,,,A"));
            nmea.append(sentence("GPGGA," + time + ",3954.000,N," + lon + ",E,1,08,1.0,50.0,M,0.0,M,,"));
        }
        CameraPhone.write(card, "SD/Normal/F/FILE170101-100000F.MP4", "video");
        // The track sits next to the clip under the same base name, with .NMEA in place of .MP4.
        CameraPhone.write(card, "SD/Normal/F/FILE170101-100000F.NMEA", nmea.toString());
        camera = new CameraStandIn(card);
        camera.start();
        CameraPhone.join(camera);
        new File(AppConfig2.CYCLE_DIR).mkdirs(); // made by MainActivity at start
        openTheClip();
        ((JCVideoPlayerStandard_map) player.get().findViewById(R.id.video_view)).startButton.performClick();

        // the track is fetched from the camera 1 s after the start and drawn 2 s later
        MapView map = (MapView) player.get().findViewById(R.id.bmapView);
        Polyline line = CameraPhone.drawnTrack(map, 8);
        assertNotNull(line);
    }

    @Test
    public void keepsTheDownloadedCopyWhenTheCameraDeleteFails() throws Exception {
        // The card holds no clip; what matters is the three-byte local copy in CYCLE_DIR, which
        // must survive the failed delete.
        camera = CameraPhone.startCamera(tmp.newFolder("card"));
        File copy = new File(AppConfig2.CYCLE_DIR, "FILE170101-100000F.MP4");
        CameraPhone.write(copy, new byte[]{1, 2, 3});
        openTheClip();

        // the camera is gone when the user deletes the clip: the request fails
        camera.stop();
        // Opens the delete confirmation; its positive button, pressed next, sends the delete
        // request to the stopped camera.
        player.get().findViewById(R.id.ib_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request runs on OkHttpUtils' client, so the test waits until that client has no
        // running calls, that is until the failed request is over.
        final Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        Screens.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return calls.runningCallsCount() == 0;
            }
        });
        // Runs whatever the finished request left on the main looper, so the asserts see the
        // screen after its failure handling.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(copy.exists());
        assertFalse(player.get().isFinishing());
    }

    @Test
    public void fileTabBeforeTheFirstPageAsksForAVideo() throws Exception {
        camera = CameraPhone.startCamera(tmp.newFolder("card"));
        // The card is empty and the list request has had no time to come back, so the file tab has
        // nothing to offer.
        ActivityController<DvrVideoPlayer_map_activity> clips = Robolectric.buildActivity(DvrVideoPlayer_map_activity.class).setup();

        // tapped before the camera's list has come in
        clips.get().findViewById(R.id.fr_tv_right).performClick();
        assertEquals(clips.get().getString(R.string.no_video_download), ShadowToast.getTextOfLatestToast());
        clips.pause().stop().destroy();
    }

    @Test
    public void clipWithoutATrackCentresTheMapOnThePhonesPosition() throws Exception {
        // the splash takes the phone's fix (the location stand-in's: 39.9042 N 116.4074 E)
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Idles the main looper so the splash's queued work, including taking the phone's
        // position, runs before the splash is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        splash.pause().stop().destroy();
        File card = tmp.newFolder("card");
        for (int i = 0; i < 15; i++) { // 15 clips: the page's centre entry, played first, is one; none has a .NMEA track
            CameraPhone.write(card, String.format("SD/Normal/F/FILE170101-1000%02dF.MP4", i), "video");
        }
        camera = CameraPhone.startCamera(card);
        // Gives the same 8 s media info as openTheClip; this test plays its clip through the list
        // screen instead.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(8000, 0);
            }
        });
        ActivityController<DvrVideoPlayer_map_activity> clips = Robolectric.buildActivity(DvrVideoPlayer_map_activity.class).setup();

        Marker shown = null;
        // Polls for up to 15 s of wall time. Each round sleeps 100 ms for the camera's replies,
        // then advances the looper by 500 ms so timed map updates run, and keeps the last Marker
        // found among the overlays. If no Marker appears, shown stays null and the position read
        // below fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (shown == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (Overlay overlay : clips.get().mapView.getMap().getOverlays()) {
                shown = overlay instanceof Marker ? (Marker) overlay : shown;
            }
        }
        // The screen is destroyed before the asserts, so it is torn down even when they fail.
        clips.pause().stop().destroy();
        // Compared within 0.0001 degrees of the position the splash took.
        assertEquals(39.9042, shown.getPosition().latitude, 0.0001);
        assertEquals(116.4074, shown.getPosition().longitude, 0.0001);
    }

    @Test
    public void deletesTheShownClipFromTheCameraFolderOfItsTab() throws Exception {
        File card = tmp.newFolder("card");
        File loops = new File(card, "SD/Normal/F");
        File events = new File(card, "SD/Event/F");
        for (int i = 0; i < 15; i++) { // 15 clips a tab: the page's centre entry, shown first, is one
            CameraPhone.write(card, String.format("SD/Normal/F/FILE170101-1000%02dF.MP4", i), "video");
            CameraPhone.write(card, String.format("SD/Event/F/FILE170101-0800%02dE.MP4", i), "video");
            // Event clips are dated 7,200,000 ms (two hours) back, so their shown time differs
            // from the loop clips' and the tab switch can be detected.
            new File(events, String.format("FILE170101-0800%02dE.MP4", i)).setLastModified(System.currentTimeMillis() - 7200000);
        }
        camera = CameraPhone.startCamera(card);
        for (String dir : new String[]{AppConfig2.CYCLE_DIR, AppConfig2.EVENT_DIR, AppConfig2.SHARE_VIDEO_DIR}) {
            new File(dir).mkdirs(); // made by MainActivity at start
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        ActivityController<DvrVideoPlayer_map_activity> clips = Robolectric.buildActivity(DvrVideoPlayer_map_activity.class).setup();
        TextView lastTime = (TextView) clips.get().findViewById(R.id.tv_last_time);
        // Waits until the first clip's time is shown, which means the loop list has arrived.
        CameraPhone.waitFor(() -> lastTime.length() > 0);

        deleteTheShownClip(clips.get(), loops);
        // Remembered so the wait after the tab switch can tell when the event list has replaced
        // the loop list.
        String loopTime = lastTime.getText().toString();
        // tv_title_right switches the list to the camera's event folder.
        clips.get().findViewById(R.id.tv_title_right).performClick();
        CameraPhone.waitFor(() -> !lastTime.getText().toString().equals(loopTime)); // the event clips, two hours older
        deleteTheShownClip(clips.get(), events);
        clips.pause().stop().destroy();
    }

    /** Deletes the clip shown through the file popup and checks that one of the 15 in the camera's folder is gone. */
    private static void deleteTheShownClip(DvrVideoPlayer_map_activity clips, File folder) throws Exception {
        // Opens the file popup. Its delete icon asks for confirmation, and the positive button
        // then sends the delete.
        clips.findViewById(R.id.fr_tv_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_iv_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the card folder until it drops from 15 files to 14.
        CameraPhone.waitFor(() -> folder.list().length == 14);
        assertEquals(14, folder.list().length);
    }
}
