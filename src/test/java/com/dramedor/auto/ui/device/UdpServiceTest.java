package com.dramedor.auto.ui.device;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
import dvr.vallator.com.ait_wifi_lib.util.FileUploader;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import okhttp3.Call;

@RunWith(RobolectricTestRunner.class)
public class UdpServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CameraStandIn camera;
    private File card;
    private ServiceController<UdpService> service;

    @Before
    public void setUp() throws Exception {
        card = tmp.newFolder("card");
        camera = new CameraStandIn(card);
        camera.start();
        Preferences.putString(RuntimeEnvironment.getApplication(), "wifi_gateway", camera.getHost());
        System.setProperty(UdpService.PORT_PROPERTY, "0");
        service = Robolectric.buildService(UdpService.class).create();
        camera.setEventPort(UdpService.getPort());
    }

    @After
    public void tearDown() {
        service.destroy();
        UdpService.setCallback(null);
        UdpService.setListener(null);
        System.clearProperty(UdpService.PORT_PROPERTY);
        camera.stop();
    }

    @Test
    public void capturedPhotoReachesTheCallback() throws Exception {
        final AtomicReference<String> picture = new AtomicReference<>();
        UdpService.setCallback(new UdpService.UdpCallback() {
            @Override
            public void onCapturePic(String path) {
                picture.set(path);
            }

            @Override
            public void onCaptureVideo(String path) {
            }

            @Override
            public void onCaptureResult(String name, boolean locked) {
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        final AtomicReference<String> reply = new AtomicReference<>();
        CameraApi.getInstance().capturePhoto(new AppConfig(context), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                reply.set("error " + e);
            }

            @Override
            public void onResponse(String response) {
                reply.set(response);
            }
        });

        long end = System.currentTimeMillis() + 10000;
        while (picture.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(reply.get().contains(AppConfig.SUCCESS_FLAG));
        String path = picture.get();
        assertTrue(path, path.matches("SD\\\\Photo\\\\F\\\\IMG\\d{6}-\\d{6}F\\.JPG"));
        assertTrue(new File(card, path.replace('\\', '/')).isFile());
        assertEquals(true, UdpService.isRunning);
    }

    @Test
    public void firmwareUpdateResultReachesTheListener() throws Exception {
        final AtomicReference<Boolean> updated = new AtomicReference<>();
        UdpService.setListener(new UdpService.Listener() {
            @Override
            public void onSdFormatResult(boolean isOk) {
            }

            @Override
            public void onUpdateResult(boolean isOk) {
                updated.set(isOk);
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        // the firmware steps of the settings screen: unlock, upload, then start the update
        final AtomicReference<String> unlocked = new AtomicReference<>();
        CameraApi.getInstance().unlockFile(context, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                unlocked.set("error " + e);
            }

            @Override
            public void onResponse(String response) {
                unlocked.set(response);
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (unlocked.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(unlocked.get().contains(AppConfig.RESPONSE_OK));
        File bin = tmp.newFile("SD_CarDV.bin");
        Files.write(bin.toPath(), new byte[]{1, 2, 3});
        final AtomicReference<Boolean> uploaded = new AtomicReference<>();
        CameraApi.getInstance().registerListener(bin.getPath(), context, new FileUploader.UploadCallback() {
            @Override
            public void onResult(boolean result) {
                uploaded.set(result);
            }
        });
        while (uploaded.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(Boolean.TRUE, uploaded.get());

        CameraApi.getInstance().formatCard(context, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
            }
        });
        while (updated.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Boolean.TRUE, updated.get());
    }
}
