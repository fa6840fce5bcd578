package com.dramedor.auto.ui.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.ui.widget.AutoLoadRecyclerView;
import com.dramedor.standin.camera.CameraStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;

/** D5: the camera's loop videos are listed, one is downloaded with its GPS track, one is deleted. */
@RunWith(RobolectricTestRunner.class)
public class DvrFileBrowserActivityTest {
    /**
     * Clip names are shared by setUp and the tests, which build card paths and downloaded file
     * names from them; NEW is the clip recorded a minute after OLD.
     */
    private static final String OLD = "FILE170101-100000F";
    private static final String NEW = "FILE170101-100100F";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CameraStandIn camera;
    private File card;
    /**
     * Set by each test, directly or through openTheClips, and read by tearDown and cycleFragment.
     */
    private ActivityController<DvrFileBrowserActivity> controller;

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        for (String name : new String[]{OLD, NEW}) {
            // Each clip gets a video and a track under SD/Normal/F and a thumbnail under
            // thumb/Normal/F; the file bodies are text that names the clip, so downloaded bytes
            // can be compared with their source.
            CameraPhone.write(card, "SD/Normal/F/" + name + ".MP4", "video " + name);
            CameraPhone.write(card, "SD/Normal/F/" + name + ".NMEA", "$GPRMC " + name);
            CameraPhone.write(card, "thumb/Normal/F/" + name + ".MP4", "thumb");
        }
        // recorded a minute apart
        new File(card, "SD/Normal/F/" + OLD + ".MP4").setLastModified(1483264800000L);
        // The two modification times differ by 60000 ms, which makes NEW the newer clip; the tests
        // take row 0 as NEW and row 1 as OLD.
        new File(card, "SD/Normal/F/" + NEW + ".MP4").setLastModified(1483264860000L);
        camera = new CameraStandIn(card);
        camera.start();
        // The camera must be running before the phone joins it, and both must be ready before any
        // test opens the screen.
        CameraPhone.join(camera);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // The flags are static, so clearing them here keeps one test's busy state from holding up
        // the next test's waits.
        DvrApp.isDownloadActive = false;
        DvrApp.isPlaybackActive = false;
        camera.stop();
        CameraPhone.clearPhone();
    }

    @Test
    public void listsDownloadsAndDeletesLoopVideos() throws Exception {
        final CycleVideoFragment cycle = openTheClips();
        final RecyclerView list = (RecyclerView) cycle.getView().findViewById(R.id.xrv_media);
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CameraPhone.fileRows(list).size() == 2;
            }
        });
        // Opening the tab leaves the preference c_model set to m_playback, which the test reads as
        // the camera having been switched into playback.
        assertEquals("m_playback", Preferences.getString(cycle.getActivity(), "c_model", ""));

        // select the newer clip and download it
        list.findViewHolderForAdapterPosition(CameraPhone.fileRows(list).get(0)).itemView.performLongClick();
        cycle.getView().findViewById(R.id.ib_download).performClick();
        final File video = new File(AppConfig2.CYCLE_DIR, NEW + ".MP4");
        final File track = new File(AppConfig2.NMEA_DIR, NEW + ".NMEA");
        final File source = new File(card, "SD/Normal/F/" + NEW + ".MP4");
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the file is there from the download's start: wait for all of it
                return video.length() == source.length() && track.isFile() && !DvrApp.isDownloadActive;
            }
        });
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(video.toPath()));
        assertTrue(track.isFile());

        // select the older clip and delete it on the camera
        File onCamera = new File(card, "SD/Normal/F/" + OLD + ".MP4");
        // The helper deletes the second row (OLD) on the camera. The checks then need that card
        // file gone, NEW still present, and one row left.
        CameraPhone.deleteSecondFile(cycle, list, onCamera);
        assertFalse(onCamera.exists());
        assertTrue(new File(card, "SD/Normal/F/" + NEW + ".MP4").isFile());
        assertEquals(1, CameraPhone.fileRows(list).size());
    }

    @Test
    public void anEmptyEventFolderIsAskedAgainWhenTheTabIsShownAgain() throws Exception {
        controller = Robolectric.buildActivity(DvrFileBrowserActivity.class).setup();
        final ViewPager pager = (ViewPager) controller.get().findViewById(R.id.dvr_viewpager);
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The pager must hold both tabs and no download may be running before the loop
                // tab's rows are inspected.
                if (cycleFragment() == null || pager.getChildCount() != 2 || DvrApp.isDownloadActive) {
                    return false;
                }
                // the loop tab's two rows are shown and their thumbnails loaded: the camera is no longer busy
                RecyclerView loop = (RecyclerView) cycleFragment().getView().findViewById(R.id.xrv_media);
                java.util.List<Integer> rows = CameraPhone.fileRows(loop);
                // Requiring row 1's view holder, an idle adapter and no playback keeps the switch
                // to the event tab from racing the thumbnail fetches.
                return rows.size() == 2 && loop.findViewHolderForAdapterPosition(rows.get(1)) != null
                        && !cycleFragment().adapter.hasPendingTasks() && !DvrApp.isPlaybackActive;
            }
        });
        // no event clips: the camera answers its 404 page, the tab stays empty
        pager.setCurrentItem(1);
        // Child 1 is the event tab, whose list this test reads.
        final RecyclerView list = (RecyclerView) pager.getChildAt(1).findViewById(R.id.xrv_media);
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !DvrApp.isDownloadActive;
            }
        });
        // The event folder is empty at first, so the tab shows no file rows.
        assertEquals(0, CameraPhone.fileRows(list).size());

        CameraPhone.write(card, "SD/Event/F/FILE170101-100200F.MP4", "event video");
        pager.setCurrentItem(0);
        // Going to tab 0 and back to tab 1 shows the event tab again, which must ask the camera
        // again and find the clip just written.
        pager.setCurrentItem(1);
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CameraPhone.fileRows(list).size() == 1;
            }
        });
        assertEquals(1, CameraPhone.fileRows(list).size());
    }

    @Test
    public void showsTheClipsWhenLeftWithinThreeSecondsAndShownAgain() throws Exception {
        controller = Robolectric.buildActivity(DvrFileBrowserActivity.class).setup();
        // The pause and resume come within 3 s of opening, before playback starts, and the tab
        // must still appear afterwards.
        controller.pause().resume();
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cycleFragment() != null;
            }
        });
        assertNotNull(cycleFragment());
    }

    @Test
    public void aPageAskedForJustBeforeLeavingLeavesTheListUsable() throws Exception {
        // With i running from 2 to 8 this adds seven clips, such as FILE170101-10200F for i = 2,
        // for nine on the card. idle waits for eight rows, so the list has a further page to ask
        // for.
        for (int i = 2; i <= 8; i++) {
            CameraPhone.write(card, "SD/Normal/F/FILE170101-10" + i + "00F.MP4", "video " + i);
            CameraPhone.write(card, "thumb/Normal/F/FILE170101-10" + i + "00F.MP4", "thumb");
        }
        final CycleVideoFragment cycle = openTheClips();
        final AutoLoadRecyclerView list = (AutoLoadRecyclerView) cycle.getView().findViewById(R.id.xrv_media);
        Callable<Boolean> idle = new Callable<Boolean>() {
            public Boolean call() {
                return CameraPhone.fileRows(list).size() == 8 && !DvrApp.isDownloadActive
                        && !cycle.adapter.hasPendingTasks() && !DvrApp.isPlaybackActive;
            }
        };
        CameraPhone.waitFor(idle);
        // The helper leaves the screen while the next page is asked for, then waits on idle. The
        // toolbar check after it is the test's reading of the list being usable.
        CameraPhone.leaveWhileTheNextPageIsAsked(controller, list, idle);
        assertTrue(cycle.getView().findViewById(R.id.share_tool_bar).isShown());
    }

    @Test
    public void theNextDownloadWaitsWhileTheScreenIsLeft() throws Exception {
        final CycleVideoFragment cycle = openTheClips();
        final RecyclerView list = (RecyclerView) cycle.getView().findViewById(R.id.xrv_media);
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CameraPhone.fileRows(list).size() == 2 && !DvrApp.isDownloadActive
                        && !cycle.adapter.hasPendingTasks() && !DvrApp.isPlaybackActive;
            }
        });
        // both clips selected and downloaded; the screen is left during the first download
        list.findViewHolderForAdapterPosition(CameraPhone.fileRows(list).get(0)).itemView.performLongClick();
        // Advances the main looper 100 ms so that the long click's selection mode is in place
        // before row 1 is added with a plain click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(CameraPhone.fileRows(list).get(1)).itemView.performClick();
        cycle.getView().findViewById(R.id.ib_download).performClick();
        // Pausing right after ib_download means the screen is left during the first download.
        controller.pause();
        // Twenty rounds of 100 ms looper time and 50 ms real time (2 s looper, about 1 s wall)
        // give a download that ignored the pause time to write OLD.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        final File second = new File(AppConfig2.CYCLE_DIR, OLD + ".MP4");
        assertFalse(second.exists());

        controller.resume();
        final File source = new File(card, "SD/Normal/F/" + OLD + ".MP4");
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // After resume OLD must arrive in full, and the share toolbar must be hidden,
                // which the test takes as selection mode having ended.
                return second.length() == source.length() && !cycle.getView().findViewById(R.id.share_tool_bar).isShown();
            }
        });
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(second.toPath()));
    }

    /** Opens the screen and waits for its loop-video tab. */
    private CycleVideoFragment openTheClips() throws Exception {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(DvrFileBrowserActivity.class).setup();
        // the screen puts the camera into playback 3 s after it opens, then shows the tabs
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cycleFragment() != null;
            }
        });
        return cycleFragment();
    }

    private CycleVideoFragment cycleFragment() {
        java.util.List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        // The null check covers a fragment list that is null; when several match, the first
        // CycleVideoFragment with a view is returned, and null until its view exists.
        for (int i = 0; fragments != null && i < fragments.size(); i++) {
            if (fragments.get(i) instanceof CycleVideoFragment && fragments.get(i).getView() != null) {
                return (CycleVideoFragment) fragments.get(i);
            }
        }
        return null;
    }
}
