/*
 * Runs CaptureFileBrowserActivity against a camera server that serves a temporary card folder. The
 * tests check that the photo tab lists, downloads and deletes photos; that leaving and coming back
 * still shows the photos; and that the video list stays usable when a next page is asked for just
 * before the screen is paused. setUp writes two photos with thumbnails, a minute apart, and starts
 * the camera through CameraPhone.startCamera, which also resets the phone's Wi-Fi, card and media
 * state. Tests poll with CameraPhone.waitFor, which advances the main looper. tearDown resets
 * DvrApp's static download and playback flags and the media folders, because these outlive a test
 * in the shared JVM.
 */
package com.dramedor.auto.ui.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import java.util.concurrent.Callable;

import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;

/** D6: the camera's photos are listed and downloaded, one is deleted on the camera. */
@RunWith(RobolectricTestRunner.class)
public class CaptureFileBrowserActivityTest {
    /**
     * Lists show newest first, so OLD is the second file row; that is the row deleteSecondFile
     * removes.
     */
    private static final String OLD = "IMG170101-100000F";
    private static final String NEW = "IMG170101-100100F";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CameraStandIn camera;
    private File card;
    private ActivityController<CaptureFileBrowserActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Files go under SD/ and their thumbnails under thumb/, with the same relative paths.
        card = tmp.newFolder("card");
        for (String name : new String[]{OLD, NEW}) {
            CameraPhone.write(card, "SD/Photo/F/" + name + ".JPG", "photo " + name);
            CameraPhone.write(card, "thumb/Photo/F/" + name + ".JPG", "thumb");
        }
        // taken a minute apart
        new File(card, "SD/Photo/F/" + OLD + ".JPG").setLastModified(1483264800000L);
        // 1483264860000 − 1483264800000 = 60000 ms, one minute later than OLD.
        new File(card, "SD/Photo/F/" + NEW + ".JPG").setLastModified(1483264860000L);
        // Also joins the phone to the camera, which clears the app's media folders.
        camera = CameraPhone.startCamera(card);
    }

    @After
    public void tearDown() {
        // Assumes every test assigned controller.
        controller.pause().stop().destroy();
        DvrApp.isDownloadActive = false;
        DvrApp.isPlaybackActive = false;
        camera.stop();
        CameraPhone.clearPhone();
    }

    @Test
    public void listsDownloadsAndDeletesPhotos() throws Exception {
        controller = Robolectric.buildActivity(CaptureFileBrowserActivity.class).setup();
        // the screen puts the camera into playback 3 s after it opens, then shows the tabs
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Null until the photo fragment exists and has its view.
                return photoFragment() != null;
            }
        });
        final CapturePhotoFragment photos = photoFragment();
        final RecyclerView list = (RecyclerView) photos.getView().findViewById(R.id.xrv_media);
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both photos listed as file rows, header rows excluded.
                return CameraPhone.fileRows(list).size() == 2;
            }
        });
        // While the camera is in playback the app stores "m_playback" under c_model.
        assertEquals("m_playback", Preferences.getString(photos.getActivity(), "c_model", ""));

        // photos not yet on the phone are downloaded as soon as they are listed
        final File newer = new File(AppConfig2.SHARE_PIC_DIR, NEW + ".JPG");
        final File older = new File(AppConfig2.SHARE_PIC_DIR, OLD + ".JPG");
        // Used for a length and a byte comparison, because a partly downloaded file already
        // exists.
        final File source = new File(card, "SD/Photo/F/" + NEW + ".JPG");
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // a file is there from its download's start: wait for all of it
                return newer.length() == source.length() && older.isFile() && !DvrApp.isDownloadActive;
            }
        });
        // The downloaded copy must match the card's file byte for byte.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(newer.toPath()));
        assertTrue(older.isFile());

        // select the older photo and delete it on the camera
        File onCamera = new File(card, "SD/Photo/F/" + OLD + ".JPG");
        // Long-presses row 1, deletes, confirms, and waits until the card file is gone and one row
        // is left.
        CameraPhone.deleteSecondFile(photos, list, onCamera);
        assertFalse(onCamera.exists());
        assertTrue(new File(card, "SD/Photo/F/" + NEW + ".JPG").isFile());
        // The list drops the deleted row and keeps NEW.
        assertEquals(1, CameraPhone.fileRows(list).size());
    }

    @Test
    public void showsThePhotosWhenLeftWithinThreeSecondsAndShownAgain() throws Exception {
        controller = Robolectric.buildActivity(CaptureFileBrowserActivity.class).setup();
        // Pauses and resumes right away, before the 3 s playback switch; the photo tab must still
        // appear.
        controller.pause().resume();
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return photoFragment() != null;
            }
        });
        assertNotNull(photoFragment());
    }

    @Test
    public void aVideoPageAskedForJustBeforeLeavingLeavesTheListUsable() throws Exception {
        // a full first page of shared clips, so a next page is asked for at the end of the list
        for (int i = 10; i < 20; i++) {
            // i from 10 to 19 gives ten distinct clip names, each with a thumbnail.
            CameraPhone.write(card, "SD/Share/F/FILE170101-10" + i + "00F.MP4", "video " + i);
            CameraPhone.write(card, "thumb/Share/F/FILE170101-10" + i + "00F.MP4", "thumb");
        }
        controller = Robolectric.buildActivity(CaptureFileBrowserActivity.class).setup();
        CameraPhone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until both tabs exist, both photos are downloaded and the photo adapter
                // and playback are idle, so that photo work cannot overlap the video list's
                // paging.
                return photoFragment() != null && videoFragment() != null
                        && new File(AppConfig2.SHARE_PIC_DIR, NEW + ".JPG").isFile()
                        && new File(AppConfig2.SHARE_PIC_DIR, OLD + ".JPG").isFile() && !DvrApp.isDownloadActive
                        && !photoFragment().adapter.hasPendingTasks() && !DvrApp.isPlaybackActive;
            }
        });
        ((ViewPager) controller.get().findViewById(R.id.dvr_viewpager)).setCurrentItem(1);
        // Taken after the pager moved to the second tab.
        final CaptureVideoFragment video = videoFragment();
        final AutoLoadRecyclerView list = (AutoLoadRecyclerView) video.getView().findViewById(R.id.xrv_media);
        Callable<Boolean> idle = new Callable<Boolean>() {
            public Boolean call() {
                // Idle means ten clip rows with no download, thumbnail task or playback running;
                // it is used here and again inside leaveWhileTheNextPageIsAsked after the first
                // scroll.
                return CameraPhone.fileRows(list).size() == 10 && !DvrApp.isDownloadActive
                        && !video.fileAdapter.hasPendingTasks() && !DvrApp.isPlaybackActive;
            }
        };
        CameraPhone.waitFor(idle);
        // Scrolls to the end so that a next page is asked for, pauses and resumes, lets 3 s pass,
        // then long-presses the last row.
        CameraPhone.leaveWhileTheNextPageIsAsked(controller, list, idle);
        // The long press enters selection mode, which shows the share toolbar; a visible toolbar
        // means the list still reacts after the interrupted page load.
        assertTrue(video.getView().findViewById(R.id.share_tool_bar).isShown());
    }

    private CaptureVideoFragment videoFragment() {
        // Null until the video tab's fragment has a view.
        return CameraPhone.shown(controller.get(), CaptureVideoFragment.class);
    }

    private CapturePhotoFragment photoFragment() {
        // Null until the photo tab's fragment has a view.
        return CameraPhone.shown(controller.get(), CapturePhotoFragment.class);
    }
}
