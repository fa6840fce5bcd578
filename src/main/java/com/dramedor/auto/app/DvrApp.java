/*
 * Application object that holds a static instance, the login and location fields, and global flags
 * that other screens set. onCreate starts the map SDK and location client, the crash handler, a
 * Wi-Fi state receiver, FileDownloader with its own OkHttp client, and the IM kit, in that order.
 * Lifecycle callbacks count resumed activities. When an activity stops with none left resumed, the
 * saved Wi-Fi is connected and MainActivity has been created, the stored "c_model" value decides
 * which camera call is made, if any, before calling connectSavedWifi and stopping UdpService.
 */
package com.dramedor.auto.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.dramedor.auto.MainActivity;
import com.dramedor.auto.crash.CrashHandler;
import com.dramedor.auto.ui.activity.LoginActivity;
import com.dramedor.auto.ui.device.UdpService;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.umeng.openim.OpenImInitializer;
import com.vallator.tdraccount.sdk.util.Logger;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import dvr.vallator.com.ait_wifi_lib.util.WifiUtil;
import dvr.vallator.com.ait_wifi_lib.wifi.WifiStateReceiver;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class DvrApp extends MultiDexApplication {

    /**
     * Assigned in onCreate, so getInstance() returns null before the application has been created.
     */
    private static DvrApp instance;

    /**
     * These three flags are only read here, in onActivityStopped, where they choose between
     * leaving a camera mode at once and first sending a camera command.
     */
    public static boolean isPlaybackActive = false;
    public static boolean isDownloadActive = false;
    public static boolean isSettingsActive = false;

    public CurrentLoginUser loginUser;

    public String address = "";
    public double longitude;
    public double latitude;
    public double radius;
    public String city;

    /**
     * Only the value 1 counts as logged in, and only when loginUser is also non-null (see
     * ensureLoggedIn).
     */
    public int loginState = 0;

    public LocationClient locationClient = null;

    public static DvrApp getInstance(){
        return instance;
    }

    /**
     * Returns true when loginState is 1 and loginUser is set. Otherwise it calls connectOtherWifi
     * if the saved Wi-Fi is connected, opens LoginActivity and returns false. Callers should stop
     * their action on false.
     */
    public boolean ensureLoggedIn() {
        if (getLoginState() != 1 || loginUser == null) {
            // 切换wifi
            WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
            if (WifiUtil.isSavedWifiConnected(mWifiManager, getApplicationContext())) {
                WifiUtil.connectOtherWifi(mWifiManager);
            }
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            // Starting an activity from the application context rather than an Activity needs
            // FLAG_ACTIVITY_NEW_TASK on Android.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return false;
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext so that classes in secondary dex files can be
        // loaded before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The map SDK is initialized before the LocationClient is built from the same context.
        SDKInitializer.initialize(getApplicationContext());
        locationClient = new LocationClient(getApplicationContext());

        // From here on, getInstance() returns this object, which the lifecycle callbacks below
        // use.
        instance = this;

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        // Init comes first because sendPreviousReports works through the initialized handler.
        crashHandler.sendPreviousReports();

        registerActivityCallbacks();
        // Joining the camera's Wi-Fi is seen through this receiver (WifiConnector waits for its events).
        registerReceiver(new WifiStateReceiver(), new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        // Downloads get a client with a 15000 ms connect timeout and Proxy.NO_PROXY, so they
        // ignore any system proxy.
        FileDownloader.init(getApplicationContext(), new FileDownloadHelper.OkHttpClientCustomMaker() {  // 这里需要将配置好的OkHttpClient重新return回去给框架
            @Override
            public OkHttpClient customMake() {  // 自己定制化配置OkHttpClient
                // 这里自己定制化配置好OkHttpClient
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                builder.connectTimeout(15000, TimeUnit.MILLISECONDS);
                builder.proxy(Proxy.NO_PROXY);

                return builder.build();
            }
        });

        // The IM kit (its keys from the manifest's meta-data): launch statistics, then p.a.
        OpenImInitializer.getInstance(getApplicationContext()).startIm();
    }

    /**
     * activeActivityCount goes up in onActivityResumed and down in onActivityPaused. Android
     * pauses A, resumes B, then stops A, so the count reads 1 again (1, 0, 1) by the time A stops.
     * Pressing Home pauses A (count 0) and then stops it, which runs the background branch.
     */
    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Set once and never cleared in this class; the background branch runs only after
                // MainActivity has been created.
                if (activity instanceof MainActivity) {
                    isMainActivityCreated = true;
                    Logger.info("MainActivity#onActivityCreated");
                }
                Logger.info(activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                activeActivityCount += 1;
                Logger.info("onActivityResumed" + activeActivityCount);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activeActivityCount -= 1;
                Logger.info("onActivityPaused" + activeActivityCount);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.info("onActivityStopped" + activeActivityCount);
                // Zero or less means no activity is resumed, so the app is treated as in the
                // background.
                if (activeActivityCount <= 0) {
                    final WifiManager mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                    if (WifiUtil.isSavedWifiConnected(mWifiManager, getApplicationContext())
                            && isMainActivityCreated) {
                        AppConfig appConfig = new AppConfig(DvrApp.getInstance().getApplicationContext());
                        appConfig.load();
                        // With no stored value the default "m_preview" applies, and that takes the
                        // final else branch.
                        String model = Preferences.getString(getApplicationContext(), "c_model", "m_preview");
                        if (model.equals("m_playback")) { // 退出回放
                            // While a download or playback is active, the mode is reset and the
                            // app leaves the camera without sending startRecording.
                            if (isDownloadActive || isPlaybackActive) {
                                // Cancels the OkHttpUtils requests tagged "heartbeat" before the
                                // network is switched.
                                OkHttpUtils.getInstance().cancelTag("heartbeat");
                                Preferences.putString(getApplicationContext(), "c_model", "m_preview");
                                WifiUtil.connectSavedWifi(mWifiManager, getApplicationContext(), false);
                                stopService(new Intent(getApplicationContext(), UdpService.class));
                                // The early return skips the background log line at the end.
                                return;
                            } else {
                                OkHttpUtils.getInstance().cancelTag("heartbeat");
                                // The Wi-Fi switch and the service stop are in onAfter, so they
                                // run after startRecording completes, whether it succeeds or
                                // fails. Only a response containing AppConfig.SUCCESS sets the
                                // mode back to "m_preview".
                                CameraApi.getInstance().startRecording(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
                                    @Override
                                    public void onResponse(String response) {
                                        if (response.contains(AppConfig.SUCCESS)) {
                                            Preferences.putString(getApplicationContext(), "c_model", "m_preview");
                                        }
                                        Logger.debug("this is exitPlayback ------- " + response);
                                    }

                                    @Override
                                    public void onError(Call call, Exception e) {
                                        Logger.debug("this is exitPlayback error-------" + e);
                                    }

                                    @Override
                                    public void onAfter() {
                                        super.onAfter();
                                        WifiUtil.connectSavedWifi(mWifiManager, getApplicationContext(), false);
                                        stopService(new Intent(getApplicationContext(), UdpService.class));
                                    }
                                });
                            }
                        } else if (model.equals("m_setting")) {
                            // When the settings screen is not active, the app leaves setting mode
                            // at once. Otherwise it sends syncTime first.
                            if (!isSettingsActive) {
                                OkHttpUtils.getInstance().cancelTag("heartbeat");
                                Preferences.putString(getApplicationContext(), "c_model", "m_preview");
                                WifiUtil.connectSavedWifi(mWifiManager, getApplicationContext(), false);
                                stopService(new Intent(getApplicationContext(), UdpService.class));
                                return;
                            } else { // 重置模式
                                // The mode is already "m_preview" before syncTime is sent, so it
                                // stays preview even if the call fails. The write in onResponse
                                // only repeats it.
                                Preferences.putString(getApplicationContext(), "c_model", "m_preview");
                                OkHttpUtils.getInstance().cancelTag("heartbeat");
                                CameraApi.getInstance().syncTime(DvrApp.getInstance().getApplicationContext(), new StringCallback() {

                                    @Override
                                    public void onResponse(String response) {
                                        if (response.contains(AppConfig.SUCCESS)) {
                                            Preferences.putString(getApplicationContext(), "c_model", "m_preview");
                                        }
                                    }

                                    @Override
                                    public void onAfter() {
                                        super.onAfter();
                                        WifiUtil.connectSavedWifi(mWifiManager, getApplicationContext(), false);
                                        stopService(new Intent(getApplicationContext(), UdpService.class));
                                    }

                                    @Override
                                    public void onError(Call call, Exception e) {

                                    }
                                });
                            }
                        } else {
                            // Any other mode, preview included, calls connectSavedWifi and stops
                            // UdpService with no camera call and no heartbeat cancel.
                            WifiUtil.connectSavedWifi(mWifiManager, getApplicationContext(), false);
                            stopService(new Intent(getApplicationContext(), UdpService.class));
                        }
                    }
                    // Reached after every branch except the two early returns, and also when the
                    // saved Wi-Fi or MainActivity condition fails.
                    Logger.info("app 后台运行");
                } else {
                    Logger.info("app 前台运行");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }


    public int getLoginState() {
        return loginState;
    }

    /**
     * Changed only by the lifecycle callbacks above. It can drop below zero, which the check in
     * onActivityStopped handles with <= 0.
     */
    public int activeActivityCount = 0;
    public boolean isMainActivityCreated = false;
}
