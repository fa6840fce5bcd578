/*
 * Exercises CameraApi and FileListParser against a CameraStandIn serving a temporary card folder.
 * setUp stores the camera's host as the wifi_gateway preference before any call, and the parsed
 * file URLs are later checked against that host. Replies come back on callbacks: into puts the
 * text, or the error, into an AtomicReference and await idles the main looper until it is filled.
 * The first test writes clips and pages through the loop list; the second reads the menu and the
 * values stored in Preferences.
 */
package dvr.vallator.com.ait_wifi_lib.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dramedor.standin.camera.CameraStandIn;
import com.zhy.http.okhttp.callback.StringCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class CameraApiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CameraStandIn camera;
    private File card;
    private Context context;

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        camera = new CameraStandIn(card);
        camera.start();
        context = RuntimeEnvironment.getApplication();
        Preferences.putString(context, "wifi_gateway", camera.getHost());
    }

    @After
    public void tearDown() {
        camera.stop();
    }

    private File clip(String folder, String name, long modified) throws Exception {
        // Writes a small file under SD/<folder>/F and sets its modified time, which decides the
        // list order.
        File f = new File(card, "SD/" + folder + "/F/" + name);
        Files.write(f.toPath(), ("video " + name).getBytes(StandardCharsets.UTF_8));
        f.setLastModified(modified);
        return f;
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Polls up to 10000 ms, idling the main looper every 10 ms so callbacks run; returns null
        // if nothing arrived.
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private static StringCallback into(final AtomicReference<String> reply) {
        return new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // An error is stored as text too, so await returns at once and the failed
                // assertion shows the exception.
                reply.set("error " + e);
            }

            @Override
            public void onResponse(String response) {
                reply.set(response);
            }
        };
    }

    private String loopPage(int from, int count) throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        // from and count give the page's start and size; 1 and "load_data" stay fixed in this
        // test.
        CameraApi.getInstance().openPlaybackStream(context, 1, from, count, into(reply), "load_data");
        return await(reply);
    }

    private List<FileBrowser> parse(String xml) throws Exception {
        return new FileListParser(context).parseFileList(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void listsLoopVideosPageByPage() throws Exception {
        long t = 1500000000000L;
        for (int i = 0; i < 10; i++) {
            // Ten clips FILE170701 to FILE170710, each 60000 ms after the one before, so
            // FILE170710 is the newest.
            clip("Normal", String.format("FILE1707%02d-100000F.MP4", i + 1), t + i * 60000L);
        }
        // An NMEA file in the same folder and a clip under Event must stay out of the loop-video
        // pages.
        clip("Normal", "FILE170701-100000F.NMEA", t);
        clip("Event", "EVENT170801-100000F.MP4", t);

        List<FileBrowser> first = parse(loopPage(0, 8));
        List<FileBrowser> second = parse(loopPage(8, 6));

        assertEquals(8, first.size());
        // Starting at 8 only two of the ten clips remain, so asking for 6 returns 2.
        assertEquals(2, second.size());
        // Newest first; its file and thumbnail URLs are built on the camera's host.
        assertEquals("FILE170710-100000F.MP4", first.get(0).getFileName());
        assertEquals("http://" + camera.getHost() + "/SD/Normal/F/FILE170710-100000F.MP4", first.get(0).getFilePath());
        assertEquals("http://" + camera.getHost() + "/thumb/Normal/F/FILE170710-100000F.MP4", first.get(0).getThumbPath());
        Set<String> names = new HashSet<>();
        for (FileBrowser fb : first) names.add(fb.getFileName());
        for (FileBrowser fb : second) names.add(fb.getFileName());
        // Ten distinct names: the two pages together cover every clip once, with no overlap.
        assertEquals(10, names.size());
    }

    @Test
    public void readsTheMenuSettings() throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        // The stopVideo reply carries the menu; release is called right after, before the reply is
        // awaited.
        CameraApi.getInstance().stopVideo(context, into(reply));
        CameraApi.getInstance().release(context);

        String menu = await(reply);
        assertTrue(menu.contains(AppConfig.RESPONSE_OK));
        assertTrue(menu.contains("Camera.Menu.ParkingGuard=OFF\n"));
        AtomicReference<String> fw = new AtomicReference<>();
        long end = System.currentTimeMillis() + 10000;
        // Polls fw_version without sleeping, idling the looper until the value appears or 10 s
        // pass.
        while (fw.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            fw.set(Preferences.getString(context, "fw_version", null));
        }
        assertEquals("1.0.0", fw.get());
        // product_info holds the whole DeviceID line, and product_id is its fourth colon-separated
        // field, "11".
        assertEquals("1:SD:CarDV:11:100", Preferences.getString(context, "product_info", ""));
        assertEquals("11", Preferences.getString(context, "product_id", ""));
    }
}
