/*
 * Shows a Wi-Fi-connected camera's captured photos and videos in two tabs after switching the
 * camera into playback, and switches it back when the user leaves. onCreate loads the config,
 * shows a loading dialog and posts enterPlaybackRunnable for 3000 ms later. onPause cancels that
 * post and onResume posts it again while playbackEntryPending is still true. The runnable calls
 * stopRecording; the reply decides the flag that setupPager hands through TabPagerAdapter to the
 * two fragments. Leaving through back or the left title button writes "m_preview" under the
 * "c_model" preference, then sends MSG_EXIT_PLAYBACK to the handler, which calls startRecording
 * and finishes the activity.
 */
package com.dramedor.auto.ui.device;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.ui.fragment.OnFragmentInteractionListener;
import com.dramedor.auto.ui.widget.LoadingDialogHelper;
import com.dramedor.auto.utils.DensityUtils;
import com.dramedor.auto.utils.NetworkUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.util.Logger;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import dvr.vallator.com.ait_wifi_lib.util.WifiUtil;

import okhttp3.Call;
import okhttp3.Request;

public class CaptureFileBrowserActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, OnFragmentInteractionListener {

    /**
     * Message codes read by handler.handleMessage; onClick and onBackPressed send
     * MSG_EXIT_PLAYBACK, at once or after a delay.
     */
    private static final int MSG_EXIT_PLAYBACK = 1;
    private static final int MSG_ENTER_PLAYBACK = 2;
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Both fragments stay null until TabPagerAdapter.getItem first builds them, so onPageSelected
     * checks for null before using them.
     */
    private CaptureVideoFragment videoFragment;
    private CapturePhotoFragment photoFragment;
    private FrameLayout leftLayout;
    private FrameLayout rightLayout;
    private ImageView rightIcon;
    private TextView leftText;
    private TextView titleText;
    private AppConfig cameraManager;
    private Dialog loadingDialog;
    private Dialog exitDialog;
    private WifiManager wifiManager;
    /**
     * Set to true in initViews and cleared only when enterPlaybackRunnable runs, so onResume can
     * tell whether the camera switch is still to come.
     */
    private boolean playbackEntryPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_dvr_file_browser);
        // initConnection must come first because onResume, which always follows onCreate, passes
        // wifiManager to WifiUtil.
        initConnection();
        initViews();
    }

    protected void initConnection() {
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        cameraManager = new AppConfig(DvrApp.getInstance()
                .getApplicationContext());
        cameraManager.load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Builds and loads a fresh AppConfig on every resume, replacing the one made in
        // initConnection.
        cameraManager = new AppConfig(DvrApp.getInstance()
                .getApplicationContext());
        cameraManager.load();
        //检查是否为连接状态
        if (!WifiUtil.isSavedWifiConnected(wifiManager, this)) {
            // With the saved network not connected, control goes to NetworkUtils.restartToPreview
            // and no playback entry is posted.
            NetworkUtils.restartToPreview(this);
            return;
        }
        // removeCallbacks first stops the runnable being queued twice. On the first resume,
        // initViews has already posted it, so the 3000 ms wait now restarts from this resume.
        if (playbackEntryPending) {
            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            handler.removeCallbacks(enterPlaybackRunnable);
            handler.postDelayed(enterPlaybackRunnable, 3000);
        }
    }

    protected void initViews() {
        initTitleBar();
        tabLayout = (SmartTabLayout) findViewById(R.id.dvr_tab);
        viewPager = (ViewPager) findViewById(R.id.dvr_viewpager);
        // Shown at once and not cancelable; it is dismissed when the stopRecording request
        // finishes, or in onPause.
        loadingDialog = LoadingDialogHelper.createLoadingDialog(this, getString(R.string.rem_loading), true);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        exitDialog = LoadingDialogHelper.createLoadingDialog(this, getString(R.string.rem_exit_loading), true);
        exitDialog.setCancelable(false);
        // Playback starts after a 3000 ms delay. onPause removes the pending runnable and onResume
        // posts it again, so the camera only switches while this screen is shown.
        playbackEntryPending = true;
        handler.postDelayed(enterPlaybackRunnable, 3000);
    }

    /**
     * Clears the flag before switching so that a later onResume does not post the switch again.
     */
    private Runnable enterPlaybackRunnable = new Runnable() {
        @Override
        public void run() {
            playbackEntryPending = false;
            enterPlayback();
        }
    };

    private void enterPlayback() {
        // Cancels OkHttpUtils requests tagged "heartbeat" before asking the camera to stop
        // recording.
        OkHttpUtils.getInstance()
                .cancelTag("heartbeat");
        CameraApi.getInstance()
                .stopRecording(DvrApp.getInstance()
                        .getApplicationContext(), new StringCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Dismisses the loading dialog once the request is done, whatever the
                        // reply.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Logger.info("enterPlayback onError -> " + e.getMessage());
                        // On a network error the tabs are still built, with the flag false, so the
                        // screen is not left empty.
                        setupPager(false);
                    }

                    public void handleResponse(String response) {
                        // Success is a substring test: a reply such as "...OK..." records
                        // "m_playback" and builds the pager with true; a null reply or one without
                        // "OK" builds it with false.
                        if (response != null && response.contains("OK")) {
                            Preferences.put(CaptureFileBrowserActivity.this, "c_model", "m_playback");
                            setupPager(true);
                        } else {
                            setupPager(false);
                        }
                        Logger.info("enterPlayback onResponse -> " + response);
                    }
                });
    }

    /**
     * Builds the two-tab pager. With an offscreen limit of 1 and only two pages, the page next to
     * the current one is also kept alive.
     */
    private void setupPager(boolean isPlaying) {
        viewPager.setOffscreenPageLimit(1);
        String[] titles = {getString(R.string.image), getString(R.string.video)};
        // isPlaying reaches the adapter's preview field, which reaches the fragments only when
        // getItem first creates them.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), titles, isPlaying));
        viewPager.addOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);
    }

    private void initTitleBar() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(getString(R.string.dvr_video_capture));
        leftLayout = (FrameLayout) findViewById(R.id.fr_tv_left);
        rightLayout = (FrameLayout) findViewById(R.id.fr_tv_right);
        leftText = (TextView) findViewById(R.id.tv_left);
        leftLayout.setOnClickListener(this);
        rightIcon = (ImageView) findViewById(R.id.iv_right);
        rightIcon.setImageResource(R.drawable.fengxiang);
        // The right-hand text and its frame are hidden, so only the left button is usable in the
        // title bar.
        findViewById(R.id.tv_right).setVisibility(View.INVISIBLE);
        rightLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixel) {

    }

    @Override
    public void onPageSelected(int pos) {
        // Page 1 is the video tab, as titles and getItem both map index 1 to video. Moving to it
        // clears the photo selection and lets the video fragment refresh. Any other page clears
        // the video selection.
        if (pos == 1) {
            if (videoFragment != null) {
                if (photoFragment != null && photoFragment.adapter != null) {
                    photoFragment.adapter.clearSelection();
                }
                videoFragment.refreshIfNeeded();
            }
        } else {
            if (videoFragment != null && videoFragment.fileAdapter != null) {
                videoFragment.fileAdapter.clearSelection();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fr_tv_left:
                //退出playback模式回到preview模式
                Preferences.put(DvrApp.getInstance()
                        .getApplicationContext(), "c_model", "m_preview");
                // While a download or playback is active, the exit waits 2000 ms behind the
                // loading dialog. Otherwise the message is handled on the next loop turn.
                if (DvrApp.isDownloadActive || DvrApp.isPlaybackActive) {
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    handler.sendEmptyMessageDelayed(MSG_EXIT_PLAYBACK, 2000);
                } else {
                    handler.sendEmptyMessage(MSG_EXIT_PLAYBACK);
                }
                //现在位于playback模式，直接点左键需要先退回到preview模式
                break;
            case R.id.fr_tv_right:
                showSwitchCameraMenu();
                break;
        }
    }

    /**
     * Drop-down menu 120 by 132 dp, focusable, placed under rightLayout; each choice closes it
     * before calling switchCamera.
     */
    private void showSwitchCameraMenu() {
        View menuView = getLayoutInflater().inflate(R.layout.switch_camera_menu, null);
        final PopupWindow pw = new PopupWindow(menuView, DensityUtils.dpToPx(this, 120),
                DensityUtils.dpToPx(this, 132), true);
        // A background drawable is set on the popup before it is shown.
        pw.setBackgroundDrawable(new BitmapDrawable());
        TextView frontTv = (TextView) menuView.findViewById(R.id.switch_front);
        frontTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                switchCamera(true);
            }
        });
        TextView backTv = (TextView) menuView.findViewById(R.id.switch_back);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
                switchCamera(false);
            }
        });
        pw.showAsDropDown(rightLayout, 0, 0);
    }

    /**
     * Sends setFlag with true for the front camera and false for the back camera. The reply is
     * only logged, and an error is ignored.
     */
    public void switchCamera(boolean isFrontCameraSelected) {
        if (isFrontCameraSelected) {//前
            CameraApi.getInstance()
                    .setFlag(this, true, new StringCallback() {
                        @Override
                        public void onResponse(Object response) {
                            handleSwitchResponse((String) response);
                        }

                        public void handleSwitchResponse(String response) {
                            Logger.debug(response + "----this is switch " + " camera");
                            if (response.contains(AppConfig.RESPONSE_OK)) {

                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {

                        }
                    });
        } else {
            CameraApi.getInstance()
                    .setFlag(this, false, new StringCallback() {
                        @Override
                        public void onResponse(Object response) {
                            handleSwitchResponse((String) response);
                        }

                        public void handleSwitchResponse(String response) {
                            Logger.debug(response + "----this is switch " + " camera");
                            if (response.contains(AppConfig.RESPONSE_OK)) {

                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {

                        }
                    });
        }
    }

    /**
     * Created with no Looper argument while the activity is constructed, so messages and posted
     * runnables run on the thread that builds the activity.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Cancels "heartbeat" requests and starts recording. onBefore writes "m_preview"
                // and calls finish before any reply comes, so the activity is already closing when
                // the response arrives. An "OK" reply writes "m_preview" again.
                case MSG_EXIT_PLAYBACK:
                    OkHttpUtils.getInstance()
                            .cancelTag("heartbeat");
                    CameraApi.getInstance()
                            .startRecording(DvrApp.getInstance()
                                    .getApplicationContext(), new StringCallback() {
                                @Override
                                public void onResponse(Object response) {
                                    handleExitResponse((String) response);
                                }

                                @Override
                                public void onBefore(Request request) {
                                    super.onBefore(request);
                                    Preferences.put(DvrApp.getInstance()
                                            .getApplicationContext(), "c_model", "m_preview");
                                    finish();
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                    Logger.debug("---onError-----exitPlayback----" + e);
                                }

                                public void handleExitResponse(String response) {
                                    Logger.debug("---onResponse-----exitPlayback----" + response);
                                    if (response.contains(AppConfig.RESPONSE_OK)) {
                                        Preferences.put(DvrApp.getInstance()
                                                .getApplicationContext(), "c_model", "m_preview");
                                    }
                                }

                                @Override
                                public void onAfter() {
                                    super.onAfter();
                                    Logger.debug("---onAfter-----enterPlayback----");
                                }
                            });
                    break;
                // Stops recording, writes "m_playback" on an "OK" reply, and finishes the activity
                // in onAfter once the request is done.
                case MSG_ENTER_PLAYBACK:
                    OkHttpUtils.getInstance()
                            .cancelTag("heartbeat");
                    CameraApi.getInstance()
                            .stopRecording(DvrApp.getInstance()
                                    .getApplicationContext(), new StringCallback() {
                                @Override
                                public void onResponse(Object response) {
                                    handleEnterResponse((String) response);
                                }

                                @Override
                                public void onAfter() {
                                    super.onAfter();
                                    Logger.debug("---onAfter-----enterPlayback----");
                                    finish();
                                }

                                @Override
                                public void onError(Call call, Exception e) {
                                    Logger.debug("---onError-----enterPlayback----" + e);
                                }

                                public void handleEnterResponse(String response) {
                                    Logger.debug("---onResponse-----enterPlayback----" + response);
                                    if (response.contains(AppConfig.RESPONSE_OK)) {
                                        Preferences.put(DvrApp.getInstance()
                                                .getApplicationContext(), "c_model", "m_playback");
                                    }
                                }
                            });
                    break;
            }
        }
    };

    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onBackPressed() {
        // Writes "m_preview" before the exit request is sent. An active download or playback shows
        // exitDialog and delays the exit by 4000 ms, longer than the 2000 ms the left button uses.
        Preferences.put(DvrApp.getInstance()
                .getApplicationContext(), "c_model", "m_preview");
        if (DvrApp.isDownloadActive || DvrApp.isPlaybackActive) {
            if (exitDialog != null && !exitDialog.isShowing()) {
                exitDialog.show();
            }
            handler.sendEmptyMessageDelayed(MSG_EXIT_PLAYBACK, 4000);
        } else {
            handler.sendEmptyMessage(MSG_EXIT_PLAYBACK);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog only if it is still showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // An absent key reads as "m_preview". "heartbeat" requests are cancelled only when the
        // stored mode is something else, and back and the left button both store "m_preview"
        // first.
        String mode = Preferences.get(getApplicationContext(), "c_model", "m_preview");
        if (mode.equals("m_preview")) {
            return;
        }
        OkHttpUtils.getInstance()
                .cancelTag("heartbeat");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.debug("---this is onPause");
        // Both dialogs are closed so that none stays on screen while the activity is paused.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }

        // Only the pending post is removed; playbackEntryPending stays true, so onResume shows the
        // dialog and posts the switch again.
        if (enterPlaybackRunnable != null) {
            handler.removeCallbacks(enterPlaybackRunnable);
        }
    }

    /**
     * Serves the photo and video fragments. Reusing the activity's fragment fields means each
     * fragment is built once, and its flag is fixed at that moment.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Tab titles; their count is the page count, two as passed by setupPager.
         */
        String[] titles;
        boolean preview;

        public TabPagerAdapter(FragmentManager fm, String[] headers, boolean preview) {
            super(fm);
            this.titles = headers;
            this.preview = preview;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the title by index, so it expects a position below titles.length.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    if (photoFragment == null) {
                        photoFragment = CapturePhotoFragment.newInstance(0);
                        // Copies the adapter's flag to the photo fragment only on creation; later
                        // adapters do not update it.
                        photoFragment.isDeviceConnected = preview;
                    }
                    return photoFragment;
                case 1:
                    if (videoFragment == null) {
                        videoFragment = CaptureVideoFragment.newInstance(1);
                        // Copies the adapter's flag to the video fragment only on creation, as for
                        // the photo fragment.
                        videoFragment.previewing = preview;
                    }
                    return videoFragment;
            }
            // Reached only for a position other than 0 or 1; with two titles, getCount does not
            // give the pager such a position.
            return null;
        }
    }

}
