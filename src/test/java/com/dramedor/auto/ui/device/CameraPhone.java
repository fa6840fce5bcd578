package com.dramedor.auto.ui.device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.ui.widget.AutoLoadRecyclerView;
import com.dramedor.standin.camera.CameraStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;

/**
 * The phone of the camera tests: joined to the camera's Wi-Fi (saved, with a saved home network in
 * range), the camera stand-in as its gateway, a mounted card with free space.
 */
public final class CameraPhone {
    public static final String SSID = "CarDV-e-01";
    public static final String HOME = "HomeNet";

    static int cameraNetwork;
    static int homeNetwork;

    private CameraPhone() {
    }

    /** Deletes the app's media folders (downloads, album, GPS tracks): tests share one JVM. */
    public static void clearPhone() {
        delete(new File(AppConfig2.ROOT_DIR_COPY));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    /** Writes a file of the camera's card. */
    public static void write(File card, String path, String text) throws Exception {
        write(new File(card, path), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes a fixture file, with its folders. */
    public static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** The shown fragment of the given type, or null. */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = 0; fragments != null && i < fragments.size(); i++) {
            if (type.isInstance(fragments.get(i)) && fragments.get(i).getView() != null) {
                return type.cast(fragments.get(i));
            }
        }
        return null;
    }

    /** Adapter positions of a camera list's file rows (view type 2), in list order: newest first. */
    static List<Integer> fileRows(RecyclerView list) {
        List<Integer> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 2) {
                rows.add(i);
            }
        }
        return rows;
    }

    /** Starts the camera stand-in on its card and joins the phone to it. */
    public static CameraStandIn startCamera(File card) throws Exception {
        CameraStandIn camera = new CameraStandIn(card);
        camera.start();
        join(camera);
        return camera;
    }

    /** Creates the app's UDP service on a free port, with the camera sending its events to it. */
    static ServiceController<UdpService> listen(CameraStandIn camera) {
        System.setProperty(UdpService.PORT_PROPERTY, "0");
        ServiceController<UdpService> udp = Robolectric.buildService(UdpService.class).create();
        camera.setEventPort(UdpService.getPort());
        return udp;
    }

    public static void join(CameraStandIn camera) {
        clearPhone();
        DvrApp.isDownloadActive = false;
        DvrApp.isPlaybackActive = false;
        DvrApp.isSettingsActive = false;
        Application app = RuntimeEnvironment.getApplication();
        Preferences.putString(app, "wifi_gateway", camera.getHost());
        Preferences.putString(app, "wifi_ssid", SSID);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(wifi).setConnectionInfo(info);
        cameraNetwork = wifi.addNetwork(config(SSID));
        homeNetwork = wifi.addNetwork(config(HOME));
        shadowOf(wifi).setScanResults(Arrays.asList(scan(SSID), scan(HOME)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    private static WifiConfiguration config(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        return config;
    }

    private static ScanResult scan(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        return result;
    }

    /** Runs the main looper (its clock 10x faster than real time) until the condition holds or 15 s pass. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /**
     * Scrolls a camera list to its end so that the next page is asked for in 2 s, leaves the screen
     * and comes back before it, lets 3 s pass, then long-presses the last file row.
     */
    static void leaveWhileTheNextPageIsAsked(ActivityController<?> controller, AutoLoadRecyclerView list,
                                             Callable<Boolean> idle) throws Exception {
        // the first look at the end loads the last thumbnails; once they are in, back to the end
        list.scrollBy(0, 100000);
        waitFor(idle);
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        assertTrue(list.isLoading());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        List<Integer> rows = fileRows(list);
        list.findViewHolderForAdapterPosition(rows.get(rows.size() - 1)).itemView.performLongClick();
    }

    /** The track of that many points once drawn on the map (waiting at most 15 s with the main looper running), or null. */
    public static Polyline drawnTrack(MapView map, int points) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (Overlay overlay : map.getMap().getOverlays()) {
                if (overlay instanceof Polyline && ((Polyline) overlay).getPoints().size() == points) {
                    return (Polyline) overlay;
                }
            }
        }
        return null;
    }

    /**
     * Selects the second listed file with a long press, deletes it with the list fragment's delete
     * button and confirms; waits until the camera no longer holds {@code onCamera} and one row is left.
     */
    static void deleteSecondFile(final Fragment shown, final RecyclerView list, final File onCamera) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // an earlier download leaves the selection mode only once it has finished
                return list.findViewHolderForAdapterPosition(fileRows(list).get(1)) != null
                        && !shown.getView().findViewById(R.id.share_tool_bar).isShown();
            }
        });
        list.findViewHolderForAdapterPosition(fileRows(list).get(1)).itemView.performLongClick();
        shown.getView().findViewById(R.id.ib_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !onCamera.exists() && fileRows(list).size() == 1;
            }
        });
    }
}
