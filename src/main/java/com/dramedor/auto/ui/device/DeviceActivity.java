/*
 * Runs the live-preview screen for a Wi-Fi dashcam: it plays the camera's stream, takes photos and
 * short clips on the camera, downloads each new capture for sharing, and routes the user to
 * settings, file browsers and the share screens. All timing runs through one main-thread Handler.
 * A status check starts the player; the player's playing callback leads to the preview-shown and
 * setting-check messages, which enable capture. Capture requests go out through CameraApi, and
 * UdpService later reports the stored file path through the UdpCallback methods, which trigger
 * downloadFile. Fields such as captureIdle, isPreviewReady, shareFiles/shareType and
 * skipDisconnect are shared between these callbacks and the lifecycle methods, and each delayed
 * message is cancelled wherever leaving the screen would make it stale.
 */
package com.dramedor.auto.ui.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.MainActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.ui.activity.ImageDetailsActivity;
import com.dramedor.auto.ui.activity.ShareArticleActivity;
import com.dramedor.auto.ui.activity.VideoDetailsActivity;
import com.dramedor.auto.ui.widget.CustomDialog;
import com.dramedor.auto.utils.FileUtils;
import com.dramedor.auto.utils.NetworkUtils;
import com.dramedor.auto.utils.PhoneInfoUtils;
import com.dramedor.auto.utils.SystemUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.VideoView.VideoViewer;
import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.api.LocalFileProvider;
import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.net.WifiConnector;
import dvr.vallator.com.ait_wifi_lib.storage.db.CaptureStore;
import dvr.vallator.com.ait_wifi_lib.util.Logger;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import dvr.vallator.com.ait_wifi_lib.util.WifiUtil;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Acts as the listener for the capture pager, its own buttons, camera UDP notifications, the
 * connecting dialog's OK/Cancel actions and WifiConnector results, so all of those events arrive
 * on this one object.
 */
public class DeviceActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, UdpService.UdpCallback, CustomDialog.OnDialogActionListener, WifiConnector.ConnectListener {
    private static final String TAG = "DeviceActivity";
    private static final int MSG_ONE = 1;
    private static final int MSG_CHECK_STATUS = 2;
    private static final String RECORDING_STATE = "Recording";
    private static final int MSG_THREE = 3;
    private static final int MSG_CAPTURE_PHOTO = 4;
    private static final int MSG_CAPTURE_VIDEO = 5;
    private static final int MSG_PREVIEW_SHOWN = 6;
    private static final int MSG_PREVIEW_HIDDEN = 7;
    private static final int MSG_DISMISS_VIDEO_DIALOG = 8;
    private static final int MSG_CAPTURE_RESET = 80;
    private static final int MSG_NINE = 9;
    private static final int MSG_CREATE_PLAYER = 10;
    private static final int MSG_HIDE_SHARE_PANEL = 11;
    private static final int MSG_CHECK_SETTING = 12;
    private static final int MSG_SHOW_DEBUG = 13;
    private static final int MSG_NO_SDCARD = 14;
    private static final int MSG_SDCARD_FULL = 15;
    private static final int MSG_LOCK_RESULT = 16;
    private static final int MSG_CAPTURE_RELEASE = 17;
    /**
     * Fallback delay after a successful video-capture request before MSG_DISMISS_VIDEO_DIALOG
     * closes the progress dialog, in case no download completes sooner.
     */
    private static final int VIDEO_CAPTURE_TIMEOUT_MS = 23000;
    private static final int TOAST_DELAY_MS = 3000;
    /**
     * shareType value for a downloaded video clip; MSG_DISMISS_VIDEO_DIALOG only shows the share
     * panel when this mode is set.
     */
    private static final int MODE_ONE = 1;
    /**
     * shareType value for a downloaded photo; MSG_CAPTURE_RESET only shows the share panel when
     * this mode is set.
     */
    private static final int MODE_TWO = 2;
    /**
     * Starts at 1 and onCancel sets it back to 1, so onOk takes its return-to-main branch.
     */
    private static int sBackToMain = 1;
    String wifiSsid;
    String wifiPassword;
    String gateway;
    String deviceIp;
    String rtspUrl;
    /**
     * When true, onStop leaves the camera Wi-Fi connected and UdpService running. Screens opened
     * from here (settings, file browsers, share details) set it before starting, and onResume
     * clears it again.
     */
    boolean skipDisconnect = false;
    AppConfig gatewayHost;
    WifiConnector netClient;
    CaptureStore fileBrowserManager;
    CustomDialog connectingDialog;
    CustomDialog captureDialog;
    MediaPlayer shutterPlayer;
    public boolean isActive = false;
    boolean isFrontCamera = true;
    private String productBrand = "";
    private String productPrefix = "";
    private String productModelKey = "";
    private String productRegion = "";
    private String productVersion = "";
    /**
     * Set by onResume when a newer firmware file is found locally, and passed to the settings
     * screen as an intent extra.
     */
    private boolean needsUpdate = false;
    /**
     * Absolute path of the first local .bin file whose name starts with productPrefix; onResume
     * can set it even when the model or region does not match.
     */
    private String firmwarePath = "";
    private ArrayList<FileBrowser> browserFiles;
    /**
     * Holds the latest downloaded capture only: downloadFile clears it before each download, and
     * the share button passes it to the detail screens.
     */
    private ArrayList<FileBrowser> shareFiles;
    /**
     * Either MODE_ONE (video) or MODE_TWO (photo), set by downloadFile according to the target
     * directory.
     */
    private int shareType;
    private FrameLayout playerSurfaceFrame;
    ImageView startPreviewButton;
    ImageView switchCameraView;
    private TextView captureFolderView;
    private TextView playbackTab;
    ViewPager capturePager;
    private CapturePagerAdapter pagerAdapter;
    private TextView videoTitleView;
    private TextView picTitleView;
    RelativeLayout shareParent;
    ImageView shareThumb;
    TextView shareButton;
    ImageView updateBadge;
    RelativeLayout greenParent;
    /**
     * Points to the button of the most recently instantiated pager page, because
     * CapturePagerAdapter.instantiateItem reassigns it for each page before calling
     * setCaptureMode.
     */
    private ImageView captureButton;
    VideoViewer videoViewer;
    /**
     * Guards photo capture against double taps. It is cleared to false while a capture request is
     * in flight and is set back to true on failure, after the 3-second reset/release messages,
     * when the photo notification arrives, or on resume.
     */
    private boolean captureIdle = true;
    /**
     * Capture buttons and page titles ignore taps until MSG_CHECK_SETTING sets this; opening
     * settings clears it, and a failed startRecord also clears it.
     */
    private boolean isPreviewReady = false;
    /**
     * Counts status answers that were not "Idlemode" after the preview button was pressed. It is
     * only ever incremented here.
     */
    private int checkCount = 0;
    /**
     * Taken from PhoneInfoUtils.getCameraNum in initData; a value of 1 switches the video title
     * and the capture dialog to the lock-video wording.
     */
    private int lockMode = 0;
    LinearLayout captureDisableLayout;
    ImageView captureDisableIcon;
    WifiManager wifiManager;
    /**
     * The handler is bound to the main looper because it is created on the UI thread with an
     * implicit looper. Message 1002 comes from VideoViewer.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch(message.what) {
                // Status-check step: it shows the loading spinner, and showPreviewLoading then
                // queues MSG_CREATE_PLAYER.
                case MSG_CHECK_STATUS:
                    DeviceActivity.this.showPreviewLoading();
                    break;
                case MSG_CAPTURE_PHOTO:
                    // A photo is refused only when a viewer exists but is not playing. When
                    // videoViewer is null (after onDestroy), the check falls through to the
                    // capture branch.
                    if(DeviceActivity.this.videoViewer != null && !VideoViewer.isPlaying()) {
                        ToastUtils.showToast(DeviceActivity.this, DeviceActivity.this.getString(R.string.dvr_capture_init_fail), 0);
                        DeviceActivity.this.captureIdle = true;
                    } else {
                        DeviceActivity.this.playShutterSound();
                        // The callback keeps captureIdle false from onBefore until the capture has
                        // been confirmed or has failed. This blocks the photo button for at least
                        // 3 seconds after a successful shot.
                        CameraApi.getInstance().capturePhoto(DeviceActivity.this.gatewayHost, new StringCallback() {
                            @Override
                            public void onResponse(Object o) {
                                String s = (String)o;
                                this.handleResult(s);
                            }

                            public void handleResult(String response) {
                                // Success does not show anything yet. It schedules
                                // MSG_CAPTURE_RESET for 3 seconds later, and that message unblocks
                                // capture and can show the photo share panel if a download has
                                // finished by then.
                                if(response.contains(AppConfig.SUCCESS_FLAG)) {
                                    DeviceActivity.this.handler.removeMessages(MSG_CAPTURE_RESET);
                                    DeviceActivity.this.handler.sendEmptyMessageDelayed(MSG_CAPTURE_RESET, 3000L);
                                    Logger.d("capture------ok");
                                    DeviceActivity.this.captureIdle = false;
                                } else {
                                    ToastUtils.showToast(DeviceActivity.this, DeviceActivity.this.getString(R.string.dvr_catch_pic_fail), 0);
                                    DeviceActivity.this.captureIdle = true;
                                }

                            }

                            // onBefore runs before the request is sent, so even a slow request
                            // keeps further taps out.
                            @Override
                            public void onBefore(Request request) {
                                super.onBefore(request);
                                DeviceActivity.this.captureIdle = false;
                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                Logger.d(e + "------getPhotoShot");
                                ToastUtils.showToast(DeviceActivity.this, DeviceActivity.this.getString(R.string.dvr_catch_pic_fail), 0);
                                DeviceActivity.this.captureIdle = true;
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                                // onAfter runs after either outcome. Only a still-busy state (the
                                // success path) schedules MSG_CAPTURE_RELEASE, which unblocks
                                // capture 3 seconds later even if MSG_CAPTURE_RESET was removed by
                                // downloadFile.
                                if(!DeviceActivity.this.captureIdle) {
                                    DeviceActivity.this.handler.removeMessages(MSG_CAPTURE_RELEASE);
                                    DeviceActivity.this.handler.sendEmptyMessageDelayed(MSG_CAPTURE_RELEASE, 3000L);
                                }

                            }
                        });
                    }
                    break;
                case MSG_CAPTURE_VIDEO:
                    // Video capture is not gated by captureIdle, so only the 500 ms debounce in
                    // the button handler limits repeated requests.
                    if(DeviceActivity.this.videoViewer != null && !VideoViewer.isPlaying()) {
                        ToastUtils.showToast(DeviceActivity.this, DeviceActivity.this.getString(R.string.dvr_capture_init_fail), 0);
                    } else {
                        DeviceActivity.this.playRecordSound();
                        CameraApi.getInstance().captureVideo(DeviceActivity.this.gatewayHost, new StringCallback() {
                            @Override
                            public void onResponse(Object o) {
                                String s = (String)o;
                                this.handleResult(s);
                            }

                            public void handleResult(String response) {
                                Logger.d(response + "------getVideoShot");
                                if(response.contains(AppConfig.SUCCESS_FLAG)) {
                                    DeviceActivity.this.handler.removeMessages(MSG_DISMISS_VIDEO_DIALOG);
                                    // Restarting the 23-second timer means that only the latest
                                    // successful request decides when the dialog closes if no
                                    // download finishes first.
                                    DeviceActivity.this.handler.sendEmptyMessageDelayed(MSG_DISMISS_VIDEO_DIALOG, (long)DeviceActivity.VIDEO_CAPTURE_TIMEOUT_MS);
                                    // The message is only changed when the dialog is not yet
                                    // visible, so a dialog already updated by onCaptureVideo keeps
                                    // its second-stage text.
                                    if(DeviceActivity.this.captureDialog != null && !DeviceActivity.this.captureDialog.isShowing()) {
                                        if(DeviceActivity.this.lockMode == 1) {
                                            DeviceActivity.this.captureDialog.setMessage(DeviceActivity.this.getString(R.string.dvr_lock_video_doing));
                                        } else {
                                            DeviceActivity.this.captureDialog.setMessage(DeviceActivity.this.getString(R.string.dvr_catch_video_do_1));
                                        }
                                    }

                                    DeviceActivity.this.captureDialog.show();
                                } else {
                                    ToastUtils.showToast(DeviceActivity.this, DeviceActivity.this.getString(R.string.dvr_catch_video_fail), 0);
                                }

                            }

                            @Override
                            public void onError(Call call, Exception e) {
                                ToastUtils.showToast(DeviceActivity.this, DeviceActivity.this.getString(R.string.dvr_catch_video_fail), 0);
                                Logger.d(e + "------getVideoShot");
                            }
                        });
                    }
                    break;
                // Reached 3 seconds after the player reports playing. It hides the play button and
                // the green hint panel, marks the camera mode as preview in preferences, and
                // queues the setting check 1.5 seconds later.
                case MSG_PREVIEW_SHOWN:
                    WifiUtil.resetImageView(DeviceActivity.this.startPreviewButton, R.mipmap.dvr_preview_play);
                    DeviceActivity.this.startPreviewButton.setVisibility(View.INVISIBLE);
                    Preferences.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
                    DeviceActivity.this.greenParent.setVisibility(View.GONE);
                    DeviceActivity.this.handler.sendEmptyMessageDelayed(MSG_CHECK_SETTING, 1500L);
                    break;
                case MSG_PREVIEW_HIDDEN:
                    DeviceActivity.this.startPreviewButton.setVisibility(View.VISIBLE);
                    WifiUtil.resetImageView(DeviceActivity.this.startPreviewButton, R.mipmap.dvr_preview_play);
                    break;
                // Closes the video progress dialog, either by the 23-second fallback or 10 ms
                // after a clip download succeeds; only the latter leaves shareFiles filled with
                // shareType MODE_ONE, which shows the share panel for 5 seconds.
                case MSG_DISMISS_VIDEO_DIALOG:
                    if(DeviceActivity.this.captureDialog != null && DeviceActivity.this.captureDialog.isShowing()) {
                        DeviceActivity.this.captureDialog.dismiss();
                    }

                    if(DeviceActivity.this.shareFiles.size() > 0 && DeviceActivity.this.shareType == MODE_ONE) {
                        DeviceActivity.this.shareParent.setVisibility(View.VISIBLE);
                        DeviceActivity.this.handler.removeMessages(MSG_HIDE_SHARE_PANEL);
                        DeviceActivity.this.handler.sendEmptyMessageDelayed(MSG_HIDE_SHARE_PANEL, 5000L);
                    }
                    break;
                // Uses the RTSP URL from the launching intent; the same 600 value also matches the
                // delay showPreviewLoading used before posting this message.
                case MSG_CREATE_PLAYER:
                    if(DeviceActivity.this.videoViewer != null) {
                        DeviceActivity.this.videoViewer.createPlayer(DeviceActivity.this.rtspUrl, true, 600);
                    }
                    break;
                case MSG_HIDE_SHARE_PANEL:
                    DeviceActivity.this.shareParent.setVisibility(View.INVISIBLE);
                    break;
                // Enables capture and swaps the disabled placeholder for the pager, then asks the
                // camera whether it is recording.
                case MSG_CHECK_SETTING:
                    DeviceActivity.this.isPreviewReady = true;
                    DeviceActivity.this.captureDisableLayout.setVisibility(View.INVISIBLE);
                    DeviceActivity.this.capturePager.setVisibility(View.VISIBLE);
                    CameraApi.getInstance().getStatus(DeviceActivity.this, new StringCallback() {
                        @Override
                        public void onResponse(Object o) {
                            String s = (String)o;
                            this.handleResult(s);
                        }

                        public void handleResult(String response) {
                            Logger.d(response + "-----setting");
                            if(response.contains(AppConfig.SUCCESS_FLAG)) {
                                String preview = "";
                                // Pulls the value after the record key up to the line separator;
                                // for example, a response line
                                // "Camera.Preview.MJPEG.status.record=Standby" gives preview =
                                // "Standby". The contains test below also accepts values with
                                // trailing characters.
                                String[] split = response.split("Camera.Preview.MJPEG.status.record=");
                                if(split.length > 1) {
                                    String[] result = split[1].split(System.getProperty("line.separator"));
                                    if(result.length > 0) {
                                        preview = result[0];
                                    }
                                }

                                // A camera in Standby is told to start recording. A failed request
                                // clears isPreviewReady so the capture buttons stay inert, while a
                                // success leaves it true.
                                if(preview.contains("Standby")) {
                                    CameraApi.getInstance().startRecord(DeviceActivity.this, new StringCallback() {
                                        @Override
                                        public void onResponse(Object o) {
                                            String s = (String)o;
                                            this.handleResult(s);
                                        }

                                        @Override
                                        public void onError(Call call, Exception e) {
                                            DeviceActivity.this.isPreviewReady = false;
                                        }

                                        public void handleResult(String response) {
                                            if(response.contains(AppConfig.SUCCESS_FLAG)) {
                                                DeviceActivity.this.isPreviewReady = true;
                                            }

                                        }
                                    });
                                } else {
                                    // Any other record state, or a missing key (preview stays ""),
                                    // counts as ready without sending a command.
                                    DeviceActivity.this.isPreviewReady = true;
                                }
                            }

                        }

                        @Override
                        public void onError(Call call, Exception e) {
                        }
                    });
                    break;
                // Shown after the third status answer that was not "Idlemode" (see the
                // start-preview branch of onClick), reusing the green panel with the debug text.
                case MSG_SHOW_DEBUG:
                    DeviceActivity.this.greenParent.setVisibility(View.VISIBLE);
                    ((TextView)DeviceActivity.this.findViewById(R.id.green_parent_title)).setText(R.string.dvr_preview_debug);
                    break;
                case MSG_NO_SDCARD:
                    ToastUtils.showToast(DeviceActivity.this, DeviceActivity.this.getString(R.string.rem_sdcard_exist), 0);
                    break;
                case MSG_SDCARD_FULL:
                    ToastUtils.showToast(DeviceActivity.this, DeviceActivity.this.getString(R.string.rem_sdcard_memory_not_enough), 0);
                    break;
                // Posted 3 seconds after a lock notification. arg2 0 means the lock succeeded and
                // 1 means the failure text, matching how onCaptureResult fills it.
                case MSG_LOCK_RESULT:
                    if(DeviceActivity.this.captureDialog != null && DeviceActivity.this.captureDialog.isShowing()) {
                        DeviceActivity.this.captureDialog.dismiss();
                    }

                    if(message.arg2 == 0) {
                        ToastUtils.showToast(DeviceActivity.this, DeviceActivity.this.getString(R.string.dvr_lock_video_done), 0);
                    } else {
                        ToastUtils.showToast(DeviceActivity.this, DeviceActivity.this.getString(R.string.dvr_lock_video_been), 0);
                    }
                    break;
                case MSG_CAPTURE_RELEASE:
                    DeviceActivity.this.captureIdle = true;
                    break;
                // Fires 3 seconds after a successful photo request unless a finished photo
                // download already removed it; in that case MSG_CAPTURE_RELEASE still unblocks
                // capture.
                case MSG_CAPTURE_RESET:
                    DeviceActivity.this.captureIdle = true;
                    // MODE_TWO with a non-empty list means a photo download finished; the share
                    // panel then stays up for 5 seconds.
                    if(DeviceActivity.this.shareFiles.size() > 0 && DeviceActivity.this.shareType == MODE_TWO) {
                        DeviceActivity.this.shareParent.setVisibility(View.VISIBLE);
                        DeviceActivity.this.handler.removeMessages(MSG_HIDE_SHARE_PANEL);
                        DeviceActivity.this.handler.sendEmptyMessageDelayed(MSG_HIDE_SHARE_PANEL, 5000L);
                    }
                    break;
                case 1002:
                    // the player reports its layout size; fit the surface frame to it
                    ViewGroup.LayoutParams params = DeviceActivity.this.playerSurfaceFrame.getLayoutParams();
                    params.width = DeviceActivity.this.videoViewer.layoutW;
                    // For example, a reported layout of 1280 by 720 gives the frame 1280 by 696.
                    params.height = DeviceActivity.this.videoViewer.layoutH - 24;
                    DeviceActivity.this.playerSurfaceFrame.setLayoutParams(params);
                    DeviceActivity.this.playerSurfaceFrame.invalidate();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(128, 128);
        this.showTitle(true, this.wifiSsid);
        this.setLeftButton(0, null, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pending status, setting and preview-shown messages are dropped first so that
                // none of them touch the player or camera after the screen starts to finish.
                DeviceActivity.this.handler.removeMessages(MSG_CHECK_STATUS);
                DeviceActivity.this.handler.removeMessages(MSG_CHECK_SETTING);
                DeviceActivity.this.handler.removeMessages(MSG_PREVIEW_SHOWN);
                DeviceActivity.this.backToMainActivity();
            }
        });
        this.setRightButton(R.drawable.shezhi, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("DeviceActivity", "onClick: 设置按钮被点击");
                // Settings require the saved camera network; otherwise
                // NetworkUtils.restartToPreview takes over and no command is sent.
                if (!WifiUtil.isSavedWifiConnected(DeviceActivity.this.wifiManager, DeviceActivity.this)) {
                    NetworkUtils.restartToPreview(DeviceActivity.this);
                } else {
                    DeviceActivity.this.handler.removeMessages(MSG_CHECK_STATUS);
                    DeviceActivity.this.handler.removeMessages(MSG_CHECK_SETTING);
                    DeviceActivity.this.handler.removeMessages(MSG_PREVIEW_SHOWN);
                    CameraApi.getInstance().enterSetting(DeviceActivity.this, new StringCallback() {
                        @Override
                        public void onResponse(Object o) {
                            String s = (String)o;
                            this.handleResult(s);
                        }

                        public void handleResult(String response) {
                            if (response.contains(AppConfig.SUCCESS_FLAG)) {
                                // The camera has left preview for settings, so capture stays
                                // disabled until the next setting check. skipDisconnect keeps
                                // onStop from dropping the Wi-Fi while the settings screen is in
                                // front.
                                DeviceActivity.this.isPreviewReady = false;
                                DeviceActivity.this.skipDisconnect = true;
                                Intent intent = new Intent(DeviceActivity.this, DvrSettingActivity.class);
                                // Hands over the firmware findings from onResume so that the
                                // settings screen can offer the update.
                                intent.putExtra(((AppConstants.IntentExtras)null).NEW_DVR, DeviceActivity.this.needsUpdate);
                                intent.putExtra(((AppConstants.IntentExtras)null).NEW_DVR_PATH, DeviceActivity.this.firmwarePath);
                                DeviceActivity.this.startActivity(intent);
                            }

                        }

                        @Override
                        public void onError(Call call, Exception e) {
                        }
                    });
                }

            }
        });
    }

    /**
     * Releases the player and detaches this activity from UdpService so that later UDP
     * notifications do not reach a destroyed screen; setRunning(false) lets the next onResume
     * start the service again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(this.videoViewer != null) {
            this.videoViewer.releasePlayer();
            this.videoViewer = null;
        }

        this.handler.removeMessages(MSG_CHECK_STATUS);
        UdpService.setCallback((UdpService.UdpCallback)null);
        UdpService.setRunning(false);
    }

    /**
     * Any stop that was not triggered by opening one of this screen's sub-screens is treated as
     * leaving the camera. The camera network config is disabled, Wi-Fi is disconnected and
     * switched to another network, Bluetooth is re-enabled if the saved flag says so, and
     * UdpService is stopped.
     */
    @Override
    protected void onStop() {
        if(this.netClient != null) {
            this.netClient.unregisterEvents();
        }

        if(this.netClient != null && this.netClient.listener != null) {
            this.netClient.setListener((WifiConnector.ConnectListener)null);
        }

        if(!this.skipDisconnect) {
            int id = -1;
            // -1 is passed when no saved configuration matches wifiSsid.
            if(WifiUtil.findConfiguration(this.wifiSsid, this.wifiManager) != null) {
                id = WifiUtil.findConfiguration(this.wifiSsid, this.wifiManager).networkId;
            }

            this.wifiManager.disableNetwork(id);
            this.wifiManager.disconnect();
            WifiUtil.connectOtherWifi(this.wifiManager);
            // "bt_status" is read with a default of false, so Bluetooth is only switched on when
            // that flag was stored as true.
            if(Preferences.getBoolean(this, "bt_status", Boolean.valueOf(false))) {
                WifiUtil.enableBluetooth();
            }

            this.stopService(new Intent(this, UdpService.class));
        }

        // Pending player, layout, status, setting and capture-reset messages are removed on every
        // stop, so returning to the screen relies on onResume to queue a fresh status check.
        this.handler.removeMessages(MSG_CREATE_PLAYER);
        this.handler.removeMessages(1002);
        this.handler.removeMessages(MSG_CHECK_STATUS);
        this.handler.removeMessages(MSG_CHECK_SETTING);
        this.handler.removeMessages(MSG_CAPTURE_RESET);
        this.isActive = false;
        super.onStop();
    }

    /**
     * The stream is released on every pause; onResume's delayed MSG_CHECK_STATUS recreates it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(this.videoViewer != null) {
            this.videoViewer.releasePlayer();
        }

    }

    /**
     * Resets per-visit flags and, while the phone is on the camera's SSID, restarts the preview
     * sequence 1 second later. It also reads the stored product identity and looks for a newer
     * firmware file on local storage.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.needsUpdate = false;
        this.skipDisconnect = false;
        this.captureIdle = true;
        // When the phone has left the camera network, the whole preview setup is skipped and
        // NetworkUtils.restartToPreview handles reconnection.
        if(WifiUtil.isConnectedToSsid(this.wifiManager, this, this.wifiSsid)) {
            DvrApp.isDownloadActive = false;
            DvrApp.isPlaybackActive = false;
            DvrApp.isSettingsActive = false;
            Preferences.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
            // The service is started only once; the isRunning flag is cleared through
            // setRunning(false) in onDestroy.
            if(!UdpService.isRunning) {
                this.startService(new Intent(this, UdpService.class));
            }

            // Capture stays hidden behind the disabled placeholder until MSG_CHECK_SETTING runs.
            // The placeholder icon matches the current page: photo on page 0, otherwise video.
            this.captureDisableLayout.setVisibility(View.VISIBLE);
            this.capturePager.setVisibility(View.INVISIBLE);
            if(this.capturePager.getCurrentItem() == 0) {
                this.captureDisableIcon.setImageResource(R.drawable.dvr_capture_press);
            } else {
                this.captureDisableIcon.setImageResource(R.drawable.dvr_capture_video_press);
            }

            UdpService.setCallback(this);
            if(this.videoViewer != null && VideoViewer.isPlaying()) {
                this.startPreviewButton.setVisibility(View.GONE);
            }

            if(this.netClient != null) {
                this.netClient.registerEvents();
            }

            this.greenParent.setVisibility(View.INVISIBLE);
            this.handler.removeMessages(MSG_CHECK_STATUS);
            this.handler.sendEmptyMessageDelayed(MSG_CHECK_STATUS, 1000L);
        } else {
            NetworkUtils.restartToPreview(this);
        }

        // product_info is expected as five colon-separated fields: brand, file-name prefix, model
        // key, region and version. Any other field count leaves the previous values, which start
        // as empty strings.
        String productInfo = Preferences.getString(this, "product_info", "");
        productInfo = productInfo.trim();

        try {
            if(!TextUtils.isEmpty(productInfo)) {
                String[] info = productInfo.split(":");
                if(info.length == 5) {
                    this.productBrand = info[0];
                    this.productPrefix = info[1];
                    this.productModelKey = info[2];
                    this.productRegion = info[3];
                    this.productVersion = info[4];
                }
            }
        } catch (Exception e) {
            ;
        }

        String dir = AppConstants.APP_ROOT_DIR;
        // listFiles can return null for a missing directory; the resulting exception on
        // files.length is swallowed by the catch below, and no firmware check happens.
        File[] files = (new File(dir)).listFiles();

        try {
            File[] candidates = files;
            int count = files.length;

            for(int i = 0; i < count; ++i) {
                File file = candidates[i];
                // With an empty productPrefix, startsWith matches every .bin file.
                if(file.getName().endsWith(".bin") && file.getName().startsWith(this.productPrefix)) {
                    String checkstr = file.getName();
                    this.firmwarePath = file.getAbsolutePath();
                    // The name minus ".bin", split on "_", must hold at least four parts. For
                    // example, "P_M1_EU_2.0.bin" gives ["P","M1","EU","2.0"], so parts 1, 2 and 3
                    // are compared with the model key, region and version. Shorter names throw,
                    // and the catch ends the scan.
                    String[] checks = checkstr.replace(".bin", "").split("_");
                    if(this.productModelKey.equals(checks[1]) && this.productRegion.equals(checks[2])) {
                        // A negative compareVersions result for the stored version against the
                        // file's version shows the update badge; otherwise the matching file is
                        // deleted from local storage.
                        if(SystemUtils.compareVersions(this.productVersion, checks[3]) < 0) {
                            this.updateBadge.setVisibility(View.VISIBLE);
                            this.needsUpdate = true;
                        } else {
                            file.delete();
                        }
                    }
                    // Only the first .bin file with the prefix is examined, whether or not its
                    // model and region matched.
                    break;
                }
            }
        } catch (Exception e) {
            ;
        }

    }

    @Override
    @SuppressLint("WifiManagerLeak")
    protected void initData() {
        this.fileBrowserManager = new CaptureStore(this);
        this.wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
        this.shareFiles = new ArrayList<>();
        // Read before initView so that the video title text can depend on it.
        this.lockMode = PhoneInfoUtils.getCameraNum(this);
        Bundle extras = this.getIntent().getExtras();
        this.gateway = extras.getString("gateway");
        this.wifiSsid = extras.getString("wifi_ssid");
        this.deviceIp = extras.getString("ip");
        this.rtspUrl = extras.getString("rtspUrl");
        Log.i("DeviceActivity", "initData: rtspUrl---" + this.rtspUrl);
        this.wifiPassword = Preferences.getString(this, "wifi_pwd", "1234567890");
        this.gatewayHost = new AppConfig(this);
        this.gatewayHost.setGateway(this.gateway);
        // DvrInitService is started on every initData call.
        Intent intent = new Intent(this, DvrInitService.class);
        this.startService(intent);
    }

    @Override
    protected void initLayout() {
        this.setContentView(R.layout.activity_device_02);
    }

    @Override
    protected void initView() {
        this.playbackTab = (TextView)this.findViewById(R.id.tv_video_playback);
        this.playbackTab.setOnClickListener(this);
        this.playerSurfaceFrame = (FrameLayout)this.findViewById(R.id.player_surface_frame);
        this.startPreviewButton = (ImageView)this.findViewById(R.id.start_play_preview);
        this.startPreviewButton.setOnClickListener(this);
        this.switchCameraView = (ImageView)this.findViewById(R.id.switch_camera);
        this.switchCameraView.setOnClickListener(this);
        this.capturePager = (ViewPager)this.findViewById(R.id.capture_base_viewpager);
        // A limit of 2 keeps both capture pages alive, so instantiateItem runs for each page and
        // both buttons get wired by setCaptureMode.
        this.capturePager.setOffscreenPageLimit(2);
        this.capturePager.setPageMargin(10);
        this.pagerAdapter = new CapturePagerAdapter();
        this.capturePager.setAdapter(this.pagerAdapter);
        this.capturePager.setCurrentItem(0);
        this.capturePager.addOnPageChangeListener(this);
        this.captureDisableLayout = (LinearLayout)this.findViewById(R.id.capture_base_disable);
        this.captureDisableLayout.setVisibility(View.VISIBLE);
        this.captureDisableIcon = (ImageView)this.findViewById(R.id.device_catch_disable);
        // This dialog reports OK/Cancel to this activity's onOk and onCancel.
        this.connectingDialog = new CustomDialog(this, null, this.getResources().getString(R.string.dvr_cut_connect), CustomDialog.TYPE_FINISH, this);
        // Shared progress dialog for video capture and video locking. It is created with no
        // listener, and its text is changed by the capture callbacks and onCaptureVideo.
        this.captureDialog = new CustomDialog(this, null, this.getResources().getString(R.string.dvr_catch_loading), CustomDialog.TYPE_NO_CLICK_LOAD, null);
        this.captureFolderView = (TextView)this.findViewById(R.id.get_capture_folder);
        this.captureFolderView.setOnClickListener(this);
        this.videoTitleView = (TextView)this.findViewById(R.id.dvr_catch_video_title);
        if(this.lockMode == 1) {
            this.videoTitleView.setText(this.getString(R.string.dvr_lock_video));
        } else {
            this.videoTitleView.setText(this.getString(R.string.dvr_catch_video_title));
        }

        this.videoTitleView.setOnClickListener(this);
        this.picTitleView = (TextView)this.findViewById(R.id.dvr_catch_pic_title);
        this.picTitleView.setOnClickListener(this);
        this.videoViewer = (VideoViewer)this.findViewById(R.id.surface_view);
        // VideoViewer posts to this handler, including the 1002 layout message.
        this.videoViewer.setHandler(this.handler);
        // The preview sequence continues from here. onPlaying shows the green hint and, 3 seconds
        // later, MSG_PREVIEW_SHOWN; onStop brings the play button back after 200 ms.
        this.videoViewer.setPlayListener(new VideoViewer.VlcPlayListener() {
            @Override
            public void onPlaying() {
                Logger.d("this is onPlaying-------");
                DeviceActivity.this.greenParent.setVisibility(View.VISIBLE);
                DeviceActivity.this.handler.sendEmptyMessageDelayed(MSG_PREVIEW_SHOWN, 3000L);
                ((TextView)DeviceActivity.this.findViewById(R.id.green_parent_title)).setText(R.string.dvr_green_preview);
            }

            @Override
            public void onStop() {
                Logger.d("this is onStop-------");
                DeviceActivity.this.handler.sendEmptyMessageDelayed(MSG_PREVIEW_HIDDEN, 200L);
            }
        });
        this.shareParent = (RelativeLayout)this.findViewById(R.id.minute_share_parent);
        this.shareThumb = (ImageView)this.findViewById(R.id.thumb_share);
        this.shareButton = (TextView)this.findViewById(R.id.minute_share);
        this.updateBadge = (ImageView)this.findViewById(R.id.iv_show_dvr_update);
        this.shareButton.setOnClickListener(this);
        this.greenParent = (RelativeLayout)this.findViewById(R.id.minute_green_parent);
    }

    /**
     * Second step of the preview sequence: spinner on the play button, keep-screen-on for the
     * viewer, then player creation 600 ms later. Without a viewer, only the spinner is shown.
     */
    private void showPreviewLoading() {
        WifiUtil.startImageAnimation(this.startPreviewButton, R.drawable.progress_large_loading, true);
        if(this.videoViewer != null) {
            this.videoViewer.setKeepScreenOn(true);
            this.handler.sendEmptyMessageDelayed(MSG_CREATE_PLAYER, 600L);
        }

    }

    /**
     * Downloads a capture reported by the camera into dir and prepares it for sharing. dir decides
     * the outcome: the photo share directory gives MODE_TWO and shows the share panel at once, any
     * other directory gives MODE_ONE and closes the video dialog.
     */
    public void downloadFile(final String dir, final FileBrowser browser) {
        if(!SystemUtils.isSdCardMounted()) {
            this.handler.sendEmptyMessage(MSG_NO_SDCARD);
        } else if(SystemUtils.getAvailableStorageMb() < 100L) {
            this.handler.sendEmptyMessage(MSG_SDCARD_FULL);
        } else {
            // The list is cleared before the request, so a failed or unfinished download never
            // leaves an older capture for the share button.
            this.shareFiles.clear();
            final String fileName = browser.getFileName();
            LocalFileProvider.getInstance().downloadBrowser(browser, new FileCallBack(dir, fileName) {
                @Override
                public void onResponse(Object o) {
                    File file = (File)o;
                    this.handleFile(file);
                }

                public void handleFile(File response) {
                    // A result that is not a regular file counts as a failure: the panel is hidden
                    // and its pending hide message is dropped.
                    if(!response.isFile()) {
                        DeviceActivity.this.shareFiles.clear();
                        DeviceActivity.this.shareParent.setVisibility(View.INVISIBLE);
                        DeviceActivity.this.handler.removeMessages(MSG_HIDE_SHARE_PANEL);
                    } else {
                        DeviceActivity.this.shareFiles.clear();
                        browser.setDownload_status(1);
                        browser.setFilePath(response.getPath());
                        if(dir.equals(AppConfig2.SHARE_PIC_DIR)) {
                            DeviceActivity.this.shareType = DeviceActivity.MODE_TWO;
                            DeviceActivity.this.handler.removeMessages(MSG_DISMISS_VIDEO_DIALOG);
                            // Removing the dismiss and reset messages lets the photo's own
                            // 5-second panel timer win over the ones queued by the capture
                            // request.
                            DeviceActivity.this.handler.removeMessages(MSG_CAPTURE_RESET);
                            DeviceActivity.this.shareFiles.add(browser);
                            ToastUtils.showToast(DeviceActivity.this, DeviceActivity.this.getString(R.string.dvr_jpg_downLoad_ok), 0);
                            DeviceActivity.this.shareParent.setVisibility(View.VISIBLE);
                            DeviceActivity.this.handler.removeMessages(MSG_HIDE_SHARE_PANEL);
                            DeviceActivity.this.handler.sendEmptyMessageDelayed(MSG_HIDE_SHARE_PANEL, 5000L);
                        } else {
                            DeviceActivity.this.shareType = DeviceActivity.MODE_ONE;
                            DeviceActivity.this.handler.removeMessages(MSG_DISMISS_VIDEO_DIALOG);
                            // Re-queues the dismiss at 10 ms so the dialog closes almost at once
                            // and, since shareFiles holds the clip by the time the message runs,
                            // the video share panel appears.
                            DeviceActivity.this.handler.sendEmptyMessageDelayed(MSG_DISMISS_VIDEO_DIALOG, 10L);
                            DeviceActivity.this.shareFiles.add(browser);
                        }

                    }
                }

                // On failure the possibly partial file at dir/fileName is deleted and the share
                // state is reset.
                @Override
                public void onError(Call call, Exception e) {
                    DeviceActivity.this.shareParent.setVisibility(View.INVISIBLE);
                    FileUtils.deleteFile(dir + File.separator + fileName);
                    DeviceActivity.this.handler.removeMessages(MSG_HIDE_SHARE_PANEL);
                    DeviceActivity.this.shareFiles.clear();
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                }

                @Override
                public void inProgress(float progress, long total) {
                }
            });
        }
    }

    /**
     * After a Wi-Fi connection succeeds, the preview sequence restarts after 200 ms.
     */
    @Override
    public void onConnected(String netId, String gateway, String ssid, String password) {
        this.handler.sendEmptyMessageDelayed(MSG_CHECK_STATUS, 200L);
        Logger.d("devcie-onResponse-" + netId);
    }

    private ArrayList<FileBrowser> getFileBrowserList() {
        return this.fileBrowserManager.getFiles();
    }

    /**
     * Every branch that talks to the camera first confirms the phone is on wifiSsid and otherwise
     * hands over to NetworkUtils.restartToPreview.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_capture_folder:
                if(!WifiUtil.isConnectedToSsid(this.wifiManager, this, this.wifiSsid)) {
                    NetworkUtils.restartToPreview(this);
                } else {
                    // Opening either file browser releases the stream and cancels the preview
                    // messages; the helper sets skipDisconnect so the camera connection survives
                    // onStop.
                    if (this.videoViewer != null) {
                        this.videoViewer.releasePlayer();
                    }

                    this.handler.removeMessages(MSG_CHECK_STATUS);
                    this.handler.removeMessages(MSG_CHECK_SETTING);
                    this.handler.removeMessages(MSG_PREVIEW_SHOWN);
                    this.handler.removeMessages(MSG_HIDE_SHARE_PANEL);
                    this.shareParent.setVisibility(View.INVISIBLE);
                    this.openCaptureFileBrowser();
                }
                break;
            case R.id.tv_video_playback:
                if (!WifiUtil.isConnectedToSsid(this.wifiManager, this, this.wifiSsid)) {
                    NetworkUtils.restartToPreview(this);
                } else {
                    if (this.videoViewer != null) {
                        this.videoViewer.releasePlayer();
                    }

                    this.handler.removeMessages(MSG_CHECK_STATUS);
                    this.handler.removeMessages(MSG_CHECK_SETTING);
                    this.handler.removeMessages(MSG_PREVIEW_SHOWN);
                    this.handler.removeMessages(MSG_HIDE_SHARE_PANEL);
                    this.shareParent.setVisibility(View.INVISIBLE);
                    this.openDvrFileBrowser();
                }
                break;
            // Ignored while the stream is playing. Otherwise it asks the camera for its mode
            // before retrying the preview.
            case R.id.start_play_preview:
                if (!VideoViewer.isPlaying()) {
                    if (!WifiUtil.isConnectedToSsid(this.wifiManager, this, this.wifiSsid)) {
                        NetworkUtils.restartToPreview(this);
                    } else {
                        this.handler.removeMessages(MSG_CHECK_STATUS);
                        this.handler.removeMessages(MSG_PREVIEW_SHOWN);
                        WifiUtil.startImageAnimation(this.startPreviewButton, R.drawable.progress_large_loading, true);
                        CameraApi.getInstance().getStatus(this, new StringCallback() {
                            @Override
                            public void onResponse(Object o) {
                                String s = (String)o;
                                this.handleResult(s);
                            }

                            public void handleResult(String response) {
                                Logger.d(response + "-----setting");
                                if (response.contains(AppConfig.SUCCESS_FLAG)) {
                                    String preview = "";
                                    // Reads the value after the mode key up to the line separator,
                                    // in the same way as the record key in MSG_CHECK_SETTING.
                                    String[] split = response.split("Camera.Preview.MJPEG.status.mode=");
                                    if (split.length > 1) {
                                        String[] result = split[1].split(System.getProperty("line.separator"));
                                        if (result.length > 0) {
                                            preview = result[0];
                                        }
                                    }

                                    // An "Idlemode" camera is asked to leave playback, and only a
                                    // successful answer restarts the preview sequence after 200
                                    // ms.
                                    if (preview.contains("Idlemode")) {
                                        CameraApi.getInstance().exitPlayback(DeviceActivity.this, new StringCallback() {
                                            @Override
                                            public void onResponse(Object o) {
                                                String s = (String)o;
                                                this.handleResult(s);
                                            }

                                            public void handleResult(String response) {
                                                if (response.contains(AppConfig.SUCCESS_FLAG)) {
                                                    DeviceActivity.this.handler.removeMessages(MSG_CHECK_STATUS);
                                                    DeviceActivity.this.handler.sendEmptyMessageDelayed(MSG_CHECK_STATUS, 200L);
                                                }

                                                Logger.d("this is deviceActivit-----exitPlayback---" + response);
                                            }

                                            @Override
                                            public void onError(Call call, Exception e) {
                                            }
                                        });
                                    } else {
                                        // Any other mode retries the status step: the first and
                                        // second such answers re-queue MSG_CHECK_STATUS after 200
                                        // ms, and from the third on the debug panel is shown
                                        // instead.
                                        ++DeviceActivity.this.checkCount;
                                        if (DeviceActivity.this.checkCount < 3) {
                                            DeviceActivity.this.handler.removeMessages(MSG_CHECK_STATUS);
                                            DeviceActivity.this.handler.sendEmptyMessageDelayed(MSG_CHECK_STATUS, 200L);
                                        } else {
                                            DeviceActivity.this.handler.removeMessages(MSG_CHECK_STATUS);
                                            DeviceActivity.this.handler.removeMessages(MSG_SHOW_DEBUG);
                                            DeviceActivity.this.handler.sendEmptyMessage(MSG_SHOW_DEBUG);
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onError(Call call, Exception e) {
                            }
                        });
                    }
                }
                break;
            case R.id.switch_camera:
                // The requested side is the opposite of isFrontCamera, and the flag only flips
                // when the camera answers with the success flag, so a failed switch leaves it
                // unchanged.
                final boolean front = !this.isFrontCamera;
                CameraApi.getInstance().switchCamera(this, front, new StringCallback() {
                    @Override
                    public void onResponse(Object o) {
                        String s = (String)o;
                        this.handleResult(s);
                    }

                    public void handleResult(String response) {
                        Logger.d(response + "----this is switch  camera");
                        if (response.contains(AppConfig.SUCCESS_FLAG)) {
                            DeviceActivity.this.isFrontCamera = front;
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e) {
                    }
                });
                break;
            case R.id.dvr_catch_pic_title:
                // Title taps only move the pager once the preview is ready; page 0 is photo and
                // page 1 is video.
                if (this.isPreviewReady) {
                    this.capturePager.setCurrentItem(0, true);
                }
                break;
            case R.id.dvr_catch_video_title:
                if (this.isPreviewReady) {
                    this.capturePager.setCurrentItem(1, true);
                }
                break;
            case R.id.minute_share:
                // skipDisconnect is set before the list is checked, so even an empty-list tap
                // keeps the connection through the next onStop.
                this.skipDisconnect = true;
                if(this.shareFiles.size() == 0) {
                    this.shareParent.setVisibility(View.INVISIBLE);
                    this.handler.removeMessages(MSG_CHECK_STATUS);
                    this.handler.removeMessages(MSG_CHECK_SETTING);
                    this.handler.removeMessages(MSG_PREVIEW_SHOWN);
                } else if(this.shareType == MODE_TWO) {
                    this.shareParent.setVisibility(View.INVISIBLE);
                    this.handler.removeMessages(MSG_CHECK_STATUS);
                    this.handler.removeMessages(MSG_CHECK_SETTING);
                    this.handler.removeMessages(MSG_PREVIEW_SHOWN);
                    Intent intent = new Intent(this, ImageDetailsActivity.class);
                    // The detail screens get the one-item list and start at position 0; the photo
                    // screen also gets the photo share directory.
                    intent.putExtra("localMediaFileList", this.shareFiles);
                    intent.putExtra("image_position", 0);
                    intent.putExtra("dir", AppConfig2.SHARE_PIC_DIR);
                    this.startActivity(intent);
                } else if(this.shareType == MODE_ONE) {
                    this.handler.removeMessages(MSG_CHECK_STATUS);
                    this.handler.removeMessages(MSG_CHECK_SETTING);
                    this.handler.removeMessages(MSG_PREVIEW_SHOWN);
                    this.shareParent.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(this, VideoDetailsActivity.class);
                    intent.putExtra("localMediaFileList", this.shareFiles);
                    intent.putExtra("video_position", 0);
                    this.startActivity(intent);
                }
        }

    }

    /**
     * Sets skipDisconnect before leaving so onStop keeps the camera Wi-Fi and UdpService alive for
     * the browser screen.
     */
    private void openDvrFileBrowser() {
        this.skipDisconnect = true;
        Intent intent = new Intent(this, DvrFileBrowserActivity.class);
        this.startActivity(intent);
    }

    private void openCaptureFileBrowser() {
        this.skipDisconnect = true;
        Intent intent = new Intent(this, CaptureFileBrowserActivity.class);
        this.startActivity(intent);
    }

    /**
     * Back and the title-bar left button both end in backToMainActivity.
     */
    @Override
    public void onBackPressed() {
        this.backToMainActivity();
    }

    /**
     * UdpService reports the camera-side path of a new photo here. A FileBrowser is built from it,
     * with a remote file URL, a thumbnail URL and the last path segment as name, and downloaded
     * into the photo share directory.
     */
    @Override
    public void onCapturePic(String path) {
        if(!TextUtils.isEmpty(path)) {
            Logger.d(path + "-----------onCapturePic");
            String fileThumb = "";
            // Paths without an "SD\" part are used whole after "/thumb/". Otherwise the text after
            // the last "SD" plus one more character is used; for example, "SD\Photo\A.JPG" gives
            // thumb path "/thumb/Photo/A.JPG" after the backslash replacement.
            if(path.indexOf("SD\\") < 0) {
                fileThumb = "http://" + this.gatewayHost.getGateway() + "/thumb/" + path;
            } else {
                fileThumb = "http://" + this.gatewayHost.getGateway() + "/thumb/" + path.substring(path.lastIndexOf("SD") + 3);
            }

            FileBrowser browser = new FileBrowser();
            browser.setFileType("JPG");
            browser.setFilePath("http://" + this.gatewayHost.getGateway() + File.separator + path.replace("\\", "/"));
            browser.setThumbPath(fileThumb.replace("\\", "/"));
            String[] parts = path.replace("\\", "/").split("/");
            int len = parts.length;
            // split can return an empty array for a path made only of separators, and in that case
            // the file name is left unset.
            if(parts.length > 0) {
                browser.setFileName(parts[len - 1]);
            }

            this.downloadFile(AppConfig2.SHARE_PIC_DIR, browser);
            // The photo notification ends the busy state at once instead of waiting for the
            // 3-second reset.
            this.captureIdle = true;
        }

    }

    /**
     * Video counterpart of onCapturePic. It switches the dialog to its second-stage text, builds
     * the same kind of remote and thumbnail URLs, and downloads into the video share directory.
     */
    @Override
    public void onCaptureVideo(String path) {
        if(!TextUtils.isEmpty(path)) {
            // The dialog update is posted with runOnUiThread, so this text change never runs on
            // the thread that delivered the notification.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(DeviceActivity.this.captureDialog != null && DeviceActivity.this.captureDialog.isShowing()) {
                        DeviceActivity.this.captureDialog.setMessage(DeviceActivity.this.getString(R.string.dvr_catch_video_do_2));
                    }

                }
            });
            Logger.d(path + "-----------onCaptureVideo");
            String fileThumb = "";
            if(path.indexOf("SD\\") < 0) {
                fileThumb = "http://" + this.gatewayHost.getGateway() + "/thumb/" + path;
            } else {
                fileThumb = "http://" + this.gatewayHost.getGateway() + "/thumb/" + path.substring(path.lastIndexOf("SD") + 3);
            }

            FileBrowser browser = new FileBrowser();
            browser.setFileType("MP4");
            browser.setFilePath("http://" + this.gatewayHost.getGateway() + File.separator + path.replace("\\", "/"));
            browser.setThumbPath(fileThumb.replace("\\", "/"));
            String[] parts = path.replace("\\", "/").split("/");
            int len = parts.length;
            if(parts.length > 0) {
                browser.setFileName(parts[len - 1]);
            }

            try {
                // Pauses the calling thread for 2.5 seconds before the download is started.
                Thread.sleep(2500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.downloadFile(AppConfig2.SHARE_VIDEO_DIR, browser);
        }

    }

    /**
     * A non-empty notification schedules the lock outcome 3 seconds later: true becomes arg2 0 and
     * false becomes arg2 1. Removing any pending result first means only the latest notification
     * is shown.
     */
    @Override
    public void onCaptureResult(String in, boolean result) {
        if(!TextUtils.isEmpty(in)) {
            this.handler.removeMessages(MSG_LOCK_RESULT);
            Message message;
            if(result) {
                message = this.handler.obtainMessage();
                message.what = MSG_LOCK_RESULT;
                message.arg2 = 0;
                this.handler.sendMessageDelayed(message, 3000L);
            } else {
                message = this.handler.obtainMessage();
                message.what = MSG_LOCK_RESULT;
                message.arg2 = 1;
                this.handler.sendMessageDelayed(message, 3000L);
            }
        }

    }

    /**
     * The connecting dialog's OK; with sBackToMain at 1 it cancels the same messages as
     * backToMainActivity and returns to the main screen.
     */
    @Override
    public void onOk() {
        if(sBackToMain == 1) {
            this.handler.removeMessages(MSG_CREATE_PLAYER);
            this.handler.removeMessages(1002);
            this.handler.removeMessages(MSG_CHECK_STATUS);
            this.handler.removeMessages(MSG_CHECK_SETTING);
            this.handler.removeMessages(MSG_CAPTURE_RESET);
            Intent main = new Intent(this, MainActivity.class);
            main.putExtra("fragment_num", 0);
            main.putExtra("from", ShareArticleActivity.class.getSimpleName());
            this.startActivity(main);
            this.finish();
        } else {
            int state = sBackToMain;
        }

    }

    /**
     * Cancels pending player, layout, status, setting and capture-reset messages, then opens
     * MainActivity on fragment 0 and finishes this screen. The "from" extra names
     * ShareArticleActivity.
     */
    private void backToMainActivity() {
        this.handler.removeMessages(MSG_CREATE_PLAYER);
        this.handler.removeMessages(1002);
        this.handler.removeMessages(MSG_CHECK_STATUS);
        this.handler.removeMessages(MSG_CHECK_SETTING);
        this.handler.removeMessages(MSG_CAPTURE_RESET);
        Intent main = new Intent(this, MainActivity.class);
        main.putExtra("fragment_num", 0);
        main.putExtra("from", ShareArticleActivity.class.getSimpleName());
        this.startActivity(main);
        this.finish();
    }

    /**
     * Closes the connecting dialog if it is visible and keeps sBackToMain at 1.
     */
    @Override
    public void onCancel() {
        if(this.connectingDialog != null && this.connectingDialog.isShowing()) {
            this.connectingDialog.dismiss();
        }

        sBackToMain = 1;
    }

    @Override
    public void onConnectFailed(int code, String content) {
    }

    /**
     * Binds the capture button that captureButton currently points to: mode 0 makes it a photo
     * button and any other mode a video button. Both post their capture message with a 500 ms
     * delay after removing any pending one, so rapid taps collapse into one request.
     */
    public void setCaptureMode(int mode) {
        if(mode == 0) {
            this.captureButton.setImageResource(R.drawable.dvr_capture_bt);
            this.captureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!WifiUtil.isConnectedToSsid(DeviceActivity.this.wifiManager, DeviceActivity.this, DeviceActivity.this.wifiSsid)) {
                        NetworkUtils.restartToPreview(DeviceActivity.this);
                    } else {
                        Logger.d(DeviceActivity.this.isPreviewReady + "----isCaptureOk-----" + DeviceActivity.this.captureIdle);
                        // A photo needs both a ready preview and no capture in flight; otherwise
                        // the tap is ignored without feedback.
                        if(DeviceActivity.this.isPreviewReady && DeviceActivity.this.captureIdle) {
                            DeviceActivity.this.handler.removeMessages(MSG_HIDE_SHARE_PANEL);
                            DeviceActivity.this.shareParent.setVisibility(View.INVISIBLE);
                            DeviceActivity.this.handler.removeMessages(MSG_CAPTURE_PHOTO);
                            DeviceActivity.this.handler.sendEmptyMessageDelayed(MSG_CAPTURE_PHOTO, 500L);
                        }

                    }
                }
            });
        } else {
            this.captureButton.setImageResource(R.drawable.dvr_capture_video_bt);
            this.captureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!WifiUtil.isConnectedToSsid(DeviceActivity.this.wifiManager, DeviceActivity.this, DeviceActivity.this.wifiSsid)) {
                        NetworkUtils.restartToPreview(DeviceActivity.this);
                    } else if(DeviceActivity.this.isPreviewReady) {
                        DeviceActivity.this.handler.removeMessages(MSG_HIDE_SHARE_PANEL);
                        DeviceActivity.this.shareParent.setVisibility(View.INVISIBLE);
                        DeviceActivity.this.handler.removeMessages(MSG_CAPTURE_VIDEO);
                        DeviceActivity.this.handler.sendEmptyMessageDelayed(MSG_CAPTURE_VIDEO, 500L);
                    }

                }
            });
        }

    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Title colors follow the pager's current item on every scroll callback: the active page's
     * title gets the orange color and the other gets the dimmed one. Items other than 0 and 1
     * leave the colors unchanged.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if(this.capturePager.getCurrentItem() == 0) {
            this.picTitleView.setTextColor(Color.parseColor("#ff8400"));
            this.videoTitleView.setTextColor(Color.parseColor("#80000000"));
        } else if(this.capturePager.getCurrentItem() == 1) {
            this.picTitleView.setTextColor(Color.parseColor("#80000000"));
            this.videoTitleView.setTextColor(Color.parseColor("#ff8400"));
        }

    }

    /**
     * Both capture sounds share shutterPlayer, and any previous player is released before a new
     * one is created, so at most one sound player is held.
     */
    private void playShutterSound() {
        if(this.shutterPlayer != null) {
            this.shutterPlayer.release();
        }

        this.shutterPlayer = MediaPlayer.create(this, R.raw.shutter);
        this.shutterPlayer.start();
    }

    /**
     * Same release-then-create sequence as playShutterSound, using the short record sound.
     */
    private void playRecordSound() {
        if(this.shutterPlayer != null) {
            this.shutterPlayer.release();
        }

        this.shutterPlayer = MediaPlayer.create(this, R.raw.record_short);
        this.shutterPlayer.start();
    }

    /**
     * Supplies the two capture pages, photo at position 0 and video at position 1, each inflated
     * from the same item layout.
     */
    class CapturePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The page view passed in as object is removed from the container, in line with
            // instantiateItem returning the view itself.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View pager = LayoutInflater.from(DeviceActivity.this).inflate(R.layout.dvr_switch_capture_item, (ViewGroup)null);
            // captureButton must point at this page's button before setCaptureMode runs, because
            // setCaptureMode wires whatever the field holds at that moment.
            DeviceActivity.this.captureButton = (ImageView)pager.findViewById(R.id.device_catch_iv);
            if(position == 0) {
                DeviceActivity.this.setCaptureMode(0);
            } else if(position == 1) {
                DeviceActivity.this.setCaptureMode(1);
            }

            // -1 for both sizes makes each page fill the pager, as MATCH_PARENT does.
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-1, -1);
            container.addView(pager, buttonParams);
            return pager;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
