/*
 * Writes a three-byte loop clip through CameraPhone, opens MediaSelectActivity with share_type 3,
 * and checks that exactly one row of view type 2 appears. It then checks that tapping that row
 * starts VideoMapDetailsActivity with a list and position that lead back to the clip. CameraPhone
 * is cleared before and after the test so written files do not carry over, and the controller made
 * in the test is taken down in tearDown.
 */
package com.dramedor.auto.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.dramedor.auto.R;
import com.dramedor.auto.ui.device.CameraPhone;
import com.dramedor.auto.map.VideoMapDetailsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;

/** D9: the local album lists a loop clip downloaded from the camera and opens it with its map. */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectActivityTest {
    private final File clip = new File(AppConfig2.CYCLE_DIR, "FILE170101-100000F.MP4");
    private ActivityController<MediaSelectActivity> controller;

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
    public void listsADownloadedLoopClip() throws Exception {
        CameraPhone.write(clip, new byte[]{1, 2, 3});

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaSelectActivity.class)
                .putExtra("share_type", 3);
        controller = Robolectric.buildActivity(MediaSelectActivity.class, intent).setup();
        // setup() runs the screen through resume; idling the main looper lets any work the screen
        // posted while starting run before the adapter is counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.rv_media);
        int row = -1;
        int files = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 2) {
                row = i;
                files++;
            }
        }
        assertEquals(1, files);

        // row holds a real position here because the assertion above allows exactly one match.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(VideoMapDetailsActivity.class.getName(), opened.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<FileBrowser> shown = (ArrayList<FileBrowser>) opened.getSerializableExtra("localMediaFileList");
        // The intent carries the whole list plus an index, so looking up the entry at
        // video_position checks that the index points at the clip, not only that the clip is
        // somewhere in the list.
        assertEquals(clip.getPath(), shown.get(opened.getIntExtra("video_position", -1)).filePath);
    }
}
