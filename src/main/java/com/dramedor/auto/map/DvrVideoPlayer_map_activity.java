/*
 * Runs a screen that plays clips listed by a camera over Wi-Fi while a map shows each clip's GPS
 * track. Two seconds after start a stopRecording command is sent, and an OK reply leads to
 * fetching the clip list a page at a time, which parseResponse sorts, pads with placeholder
 * entries, reverses and caches by page number. refreshList then plays the entry at CENTER_INDEX,
 * and the seek bar, skip buttons and ValueHolder events pick other entries of browserList through
 * currentBrowser. Each clip start loads its NMEA track, which is drawn later and followed by
 * playback progress. The popup downloads or deletes currentBrowser, and onPause sends
 * startRecording.
 */
package com.dramedor.auto.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.event.FileBrowserHolder;
import com.dramedor.auto.event.FileEntryHolder;
import com.dramedor.auto.event.ValueHolder;
import com.dramedor.auto.ui.widget.CustomDialog;
import com.dramedor.auto.ui.widget.JCVideoPlayerStandard_map;
import com.dramedor.auto.ui.widget.LoadingDialogHelper;
import com.dramedor.auto.utils.FileUtils;
import com.dramedor.auto.utils.NetworkUtils;
import com.dramedor.auto.utils.SystemUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.google.gson.Gson;
import com.vallator.tdraccount.sdk.util.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.api.FileListParser;
import dvr.vallator.com.ait_wifi_lib.api.LocalFileProvider;
import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import dvr.vallator.com.ait_wifi_lib.util.WifiUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All listener callbacks and handler messages here run on the main thread, because the handler is
 * created while the activity is constructed. The state they share is browserList, currentBrowser
 * and the paging counters.
 */
public class DvrVideoPlayer_map_activity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, JCVideoPlayerStandard_map.PlayerListener {

    /**
     * Codes for handler messages. onPause posts 1 as a literal and the page loaders post 4 as a
     * literal, so renumbering these constants changes those paths too.
     */
    private static final int MSG_PREVIEW_MODE = 1;
    private static final int MSG_ENTER_PLAYBACK = 2;
    private static final int MSG_SHOW_TRACK = 3;
    private static final int MSG_REFRESH_LIST = 4;
    private static final int MSG_RELOAD = 5;
    private static final int MSG_RELOAD_DELAYED = 6;
    private static final int MSG_NEXT_PAGE = 7;
    private static final int MSG_PREV_PAGE = 8;
    private static final int MSG_SEEK_PROGRESS = 9;
    private static final int MSG_SEEK_END = 10;
    private static final int MSG_TRACK_UPDATE = 11;

    /**
     * Index in a loaded page that refreshList selects, plays, shows in timeText and moves the seek
     * bar to. Every page must therefore hold at least 16 entries, which padding to pageSize gives
     * whenever pageSize is 16 or more.
     */
    private static final int CENTER_INDEX = 15;
    /**
     * Name, path and create time of the padding entries that parseResponse adds to short pages.
     * Most checks use endsWith, so a real name, path or time ending in 1000 is treated as padding
     * as well. refreshList's first check compares the name with equals.
     */
    private static final String PLACEHOLDER_NAME = "1000";
    /**
     * Default page size and also the seek bar maximum set in initViews, so the bar's steps 0 to 30
     * line up with list indices.
     */
    private static final int PAGE_SIZE_DEFAULT = 30;

    private Dialog exitLoadingDialog;
    private CustomDialog loadingDialog;
    /**
     * browserList is the page on screen, index-aligned with the seek bar. currentBrowser is the
     * entry last selected from it and is the target of playback, download and delete.
     */
    private FileBrowser currentBrowser;
    private ArrayList<FileBrowser> browserList;
    private JCVideoPlayerStandard_map videoView;
    private SeekBar seekBar;
    private TextView firstTimeText;
    private TextView lastTimeText;
    private ImageView nextButton;
    private ImageView previousButton;
    private ImageView popDownloadButton;
    private ImageView popDeleteButton;
    private View popupView;
    private PopupWindow popupWindow;
    private WifiManager wifiManager;
    private ProgressDialog progressDialog;
    /**
     * downloadFinished is false from a download's onBefore until its onAfter, and while it is
     * false cleanupLocalCopy deletes the local file. downloadRunning is set while progress arrives
     * and cleared in onAfter.
     */
    private boolean downloadFinished;
    private boolean downloadRunning;
    /**
     * deleteInProgress spans a camera delete request so onPause can cancel it by its del_tag.
     * enterPlaybackPending records that onPause removed a queued MSG_ENTER_PLAYBACK, so onResume
     * can queue it again.
     */
    private boolean deleteInProgress;
    private boolean enterPlaybackPending;
    /**
     * Holds the selected entry's path after refreshList, or the local target path while a download
     * runs. MSG_TRACK_UPDATE only draws a track once this is non-null.
     */
    private String currentFilePath;
    /**
     * pageSize is how many entries each camera request asks for and how far short pages are
     * padded. pageStep is the gap between the offsets of later pages in loadPage.
     */
    private int pageSize = PAGE_SIZE_DEFAULT;
    /**
     * Last percent written to the download dialog. It is reset to 0 when a download ends, so the
     * next download's first value always updates the message.
     */
    private int lastProgress;
    private int pageStep = PAGE_SIZE_DEFAULT;
    /**
     * currentPage and maxPage start at -1, meaning nothing is loaded yet. parseResponse sets both
     * to 1 on the first page and increments them after that. Tab switches reset them to -1.
     */
    private int currentPage = -1;
    private int maxPage = -1;

    /**
     * speedText shows the GPS speed at the playback position. timeText shows the create time of
     * the entry under the seek bar, or the no-video text for padding.
     */
    TextView speedText ;
    TextView timeText ;

    /**
     * pre_video_list_bt moves toward later pages and fetches from the camera when it reaches the
     * last cached page. next_video_list_bt moves back toward page 1 using only cached pages.
     */
    ImageView nextVideoListButton,preVideoListButton;
    FrameLayout leftTabFrame, rightTabFrame;
    TextView leftTabText, rightTabText;

    /**
     * Holds the track points loaded for the current clip. MSG_SHOW_TRACK and onVideoProgress read
     * them.
     */
    TrackMapController trackMapController;
    private AppConfig appConfig;

    /**
     * Pages already fetched, keyed by page number as a string ("1", "2", ...). Each value is the
     * same list object that was browserList when it was stored, so later in-place changes to
     * browserList such as selected flags show in the cache. Tab switches clear it.
     */
    private HashMap<String, ArrayList<FileBrowser>> pageCache = new HashMap<String, ArrayList<FileBrowser>>();
    /**
     * Cache size after the latest parse, used only in a log line.
     */
    private int pageCount = 0;

    public MapView mapView = null;

    /**
     * Seek bar position last read by the listeners, and the position parseResponse sets the bar to
     * before refreshList moves it to CENTER_INDEX.
     */
    private int progressIndex = 0;
    /**
     * List type passed to openPlaybackStream: 1 for the left tab, whose clips use CYCLE_DIR, and 3
     * for the right tab, which uses EVENT_DIR. Clicking the tab that is already active returns
     * early.
     */
    private int mode = 1;
    /**
     * Runs the delayed steps of the screen in order: camera mode commands, list refreshes after a
     * fetch, and track drawing after a clip starts.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PREVIEW_MODE:
                    // Cancels pending heartbeat requests before the mode command, as enterPlayback
                    // and the page loaders also do. onPause sends this message, so leaving the
                    // screen calls startRecording. Only a reply containing PREVIEW_ACK stores
                    // m_preview under c_model.
                    OkHttpUtils.getInstance().cancelTag("heartbeat");
                    CameraApi.getInstance().startRecording(DvrApp.getInstance().getApplicationContext(), new StringCallback(){@Override
                    public void onResponse(String response) {
                        Logger.d("---onResponse-----enterPlayback----" + response);
                        if (response.contains(AppConfig.PREVIEW_ACK)) {
                            Preferences.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
                        }
                    }

                        @Override
                        public void onError(Call call, Exception e) {
                            Logger.d("---onError-----enterPlayback----" + e);
                        }

                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            Logger.d("---onAfter-----enterPlayback----");
                        }});
                    break;


                case MSG_ENTER_PLAYBACK:
                    enterPlayback();
                    break;

                case MSG_SHOW_TRACK:
//                    轨迹点太少时只显示当前位置
                    if (trackMapController.points.size() < 5) {
                        Logger.d("this is ----mapview gone-----");
                        // Both branches make the map visible. With 3 points the map is centred on
                        // the app's last known longitude and latitude; with 5 or more the stored
                        // points are drawn as a track.
                        mapView.setVisibility(View.VISIBLE);
                        Logger.d(DvrApp.getInstance().latitude + "__la____long____" + DvrApp.getInstance().longitude);
                        trackMapController.showLocation(DvrApp.getInstance().longitude, DvrApp.getInstance().latitude);
                    } else {
                        Logger.d("this is ----mapview show-----");
                        mapView.setVisibility(View.VISIBLE);
                        trackMapController.drawTrack(trackMapController.points);
                    }
                    break;

                case MSG_REFRESH_LIST:
                    // Posted 1 second after parseResponse, 2 seconds after a cached page is
                    // swapped in, and once per downloadNmeaFiles pass. The loading dialog is
                    // dismissed before refreshList reads browserList.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    refreshList();
                    break;
                case MSG_RELOAD_DELAYED:
                    handler.sendEmptyMessage(MSG_RELOAD);
                    break;
                case MSG_NEXT_PAGE:
                    // These two cases only adjust counters and load no list. The previous-page
                    // case also lets loadPage fetch again after a short page had ended paging.
                    currentPage++;
                    break;

                case MSG_PREV_PAGE:
                    currentPage--;
                    hasMorePages = true;
                    Logger.d("this is mCurrentPage----" + currentPage);
                    break;
                case MSG_TRACK_UPDATE:
                    // Sent 1 second after onStartVideo. currentBrowser is read when the message
                    // runs, not when the clip started.
                    if (currentFilePath != null) {
                        showTrack(currentBrowser);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Local folder of the tab's clips, used to find downloaded copies. deleteVideo also uses it to
     * pick the camera folder, which it matches against SHARE_VIDEO_DIR, CYCLE_DIR or EVENT_DIR.
     */
    private String downloadDir = AppConfig2.CYCLE_DIR;
    private boolean hasMorePages = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_KEEP_SCREEN_ON holds the display awake for as long as this window is visible.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_dvr_video_map);
        // Registered here and again in onResume, unregistered in onPause. Events from the player
        // list (ValueHolder) come through onEventUser.
        EventBus.getDefault().register(this);//注册事件
    }

    @Override
    protected void onResume() {
        // Rebuilds wifiManager and AppConfig on each resume. If the saved Wi-Fi network is not
        // connected, restartToPreview is called and the rest still runs. The isRegistered check is
        // needed because initLayout registers first and onPause unregisters.
        super.onResume();
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        appConfig = new AppConfig(DvrApp.getInstance().getApplicationContext());
        appConfig.init();

        if (!WifiUtil.isSavedWifiConnected(wifiManager, this)) {
            NetworkUtils.restartToPreview(this);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Only a playback entry that onPause removed is queued again, with the same 2-second delay
        // as initData.
        if (enterPlaybackPending) {
            enterPlaybackPending = false;
            handler.sendEmptyMessageDelayed(MSG_ENTER_PLAYBACK, 2000);
        }
    }

    private void initTabs() {
        // The frames and the texts all get click handlers. The left frame closes the screen and
        // the right frame opens the popup, while the texts switch tabs. The screen starts on the
        // left tab, matching mode 1.
        leftTabFrame = (FrameLayout) findViewById(R.id.fr_tv_left);
        leftTabFrame.setOnClickListener(this);
        rightTabFrame = (FrameLayout) findViewById(R.id.fr_tv_right);
        rightTabFrame.setOnClickListener(this);
        leftTabText = (TextView) findViewById(R.id.tv_title_left);
        leftTabText.setOnClickListener(this);
        rightTabText = (TextView) findViewById(R.id.tv_title_right);
        rightTabText.setOnClickListener(this);
        setTabSelected(true);
    }

    private void setTabSelected(boolean isLeft) {
        leftTabText.setSelected(isLeft);
        rightTabText.setSelected(!isLeft);
        // The selected tab's text gets light_white and the other tab's text gets tab_text_chosen.
        leftTabText.setTextColor(isLeft ? getResources().getColor(R.color.light_white) : getResources().getColor(R.color.tab_text_chosen));
        rightTabText.setTextColor(isLeft ? getResources().getColor(R.color.tab_text_chosen) : getResources().getColor(R.color.light_white));
    }

    @Override
    protected void initData() {
        // The cancelable loading dialog appears at once and stays until a list refresh, an empty
        // result or playUrl dismisses it. The first camera command waits 2 seconds in
        // MSG_ENTER_PLAYBACK, so onPause can still withdraw it.
        loadingDialog = new CustomDialog(this, null, getString(R.string.rem_loading),
                5, null);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        exitLoadingDialog = LoadingDialogHelper.createLoadingDialog(this, getString(R.string.rem_exit_loading), true);
        exitLoadingDialog.setCancelable(false);
        browserList = new ArrayList<FileBrowser>();

        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        appConfig = new AppConfig(DvrApp.getInstance().getApplicationContext());
        appConfig.init();

        handler.sendEmptyMessageDelayed(MSG_ENTER_PLAYBACK, 2000);
    }

    @Override
    protected void initViews() {
        // initMapView runs here, before MSG_SHOW_TRACK or onVideoProgress can use
        // trackMapController. initProgressDialog must also run before any download, because the
        // download callbacks use progressDialog.
        videoView = (JCVideoPlayerStandard_map) findViewById(R.id.video_view);
        videoView.setVideoListener(this);
        seekBar = (SeekBar) findViewById(R.id.camera_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // The seek bar's steps run from 0 to 30, one per list index. Step 30 has no entry in a
        // 30-entry page, and the size checks skip it.
        seekBar.setMax(PAGE_SIZE_DEFAULT);

        speedText = (TextView) findViewById(R.id.tv_speed_show);
        timeText = (TextView) findViewById(R.id.tv_time_show);
        firstTimeText = (TextView) findViewById(R.id.tv_first_time);
        lastTimeText = (TextView) findViewById(R.id.tv_last_time);

        nextButton = (ImageView) findViewById(R.id.iv_skip_next);
        previousButton = (ImageView) findViewById(R.id.iv_skip_previous);
        nextVideoListButton = (ImageView) findViewById(R.id.next_video_list_bt);
        preVideoListButton = (ImageView) findViewById(R.id.pre_video_list_bt);

        nextVideoListButton.setOnClickListener(this);
        preVideoListButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);

        initMapView();
        initTabs();
        initPopup();
        initProgressDialog();
    }

    public void initMapView() {
        mapView = (MapView) findViewById(R.id.bmapView);
        trackMapController = new TrackMapController(this, mapView);
    }

    private void initPopup() {
        // The popup holds the download and delete buttons for currentBrowser, and both route
        // through onClick. It is focusable and closes on touches outside it.
        popupView = getLayoutInflater().inflate(R.layout.popup_slide_view, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popDownloadButton = (ImageView) popupView.findViewById(R.id.pop_iv_download);
        popDeleteButton = (ImageView) popupView.findViewById(R.id.pop_iv_delete);
        popDownloadButton.setOnClickListener(this);
        popDeleteButton.setOnClickListener(this);
    }

    private void showPopup() {
        // The popup is shown at the bottom of player_main_view, centred horizontally, with no
        // offset.
        popupWindow.showAtLocation(findViewById(R.id.player_main_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.update();
    }

    private void refreshList() {
        // Redraws after browserList changes: it resets the seek bar to CENTER_INDEX, fills the
        // first, centre and last time labels, and plays the centre entry unless it is padding. An
        // empty list only dismisses the loading dialog. The seek bar change also runs
        // onProgressChanged.
        if (browserList.size() > 0) {

            Logger.d(browserList.size() + "------initVideoView");
            seekBar.setProgress(CENTER_INDEX);
//                If the list starts with placeholders, show the first real record
            if (browserList.get(0).getFileName().equals(PLACEHOLDER_NAME)) {
                for (FileBrowser entry : browserList) {
                    if (!entry.getFileName().equals(PLACEHOLDER_NAME)) {
//                            Get the create time without date
                        String createTime = entry.getCreateTime().split(" ")[1];
                        String shortTime = createTime.substring(0, createTime.lastIndexOf(":"));
                        firstTimeText.setText(shortTime);
                        break;
                    }
                }
            } else {
                String createTime = browserList.get(0).getCreateTime().split(" ")[1];
                String shortTime = createTime.substring(0, createTime.lastIndexOf(":"));
                firstTimeText.setText(shortTime);
            }

            // Unlike the first and last labels, timeText keeps the date part and drops only the
            // seconds.
            final String firstTime = browserList.get(CENTER_INDEX).getCreateTime();
            if (firstTime.endsWith(PLACEHOLDER_NAME)) {
                timeText.setText(getString(R.string.no_video_doing));
            } else {
                String shortTime1 = firstTime.substring(0, firstTime.lastIndexOf(":"));
                timeText.setText(shortTime1);
            }

            String fileTime = browserList.get(browserList.size() - 1).getCreateTime();
            if (fileTime.endsWith(PLACEHOLDER_NAME)) {
                // The loop keeps the create time of each entry up to the first one whose path is a
                // placeholder, so the label shows the last real entry before the padding. When the
                // list starts with padding it breaks at once and keeps the last entry's time.
                for (FileBrowser entry : browserList) {
                    if (entry.filePath.endsWith(PLACEHOLDER_NAME)) {
                        break;
                    } else {
                        fileTime = entry.getCreateTime();
                    }
                }
                String createTime1 = fileTime.split(" ")[1];
                String shortTime1 = createTime1.substring(0, createTime1.lastIndexOf(":"));
                lastTimeText.setText(shortTime1);
            } else {
                String createTime1 = fileTime.split(" ")[1];
                String shortTime1 = createTime1.substring(0, createTime1.lastIndexOf(":"));
                lastTimeText.setText(shortTime1);

            }

            // currentBrowser and currentFilePath are set even for a placeholder, so the popup
            // checks and MSG_TRACK_UPDATE see the centre entry. A placeholder centre is not
            // played.
            currentBrowser = browserList.get(CENTER_INDEX);
            currentFilePath = currentBrowser.getFilePath();
            if (!(currentFilePath.endsWith(PLACEHOLDER_NAME))) {
                playUrl(browserList.get(CENTER_INDEX).filePath);

            } else {
                if ((loadingDialog != null) && (loadingDialog.isShowing())) {
                    loadingDialog.dismiss();
                }
            }
        } else {
            if ((loadingDialog != null) && (loadingDialog.isShowing())) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
//            向后翻页
            case R.id.pre_video_list_bt:
                Logger.d(maxPage + "---this is mCurrentPage----" + currentPage);
//             当前页已经大于最大页数了
                if (currentPage > maxPage) {
                    return;
                }
//             当前页等于最大页数的时候，加载下一页，当然也需要显示页面有更多的视频
                if (currentPage >= maxPage && hasMorePages) {
                    Logger.d(maxPage + "this is mCurrentPage----" + currentPage);
                    // loadPage computes its offset from maxPage: with pageSize and pageStep at 30,
                    // maxPage 1 asks from offset 30 and maxPage 2 from 60. parseResponse then
                    // raises both counters, so the new page becomes current.
                    loadPage(mode, maxPage);

//             当前页小于最大页数，直接进入下一页
                } else if (currentPage < maxPage) {
                    Logger.d("this is mCurrentPage----" + currentPage + "----" + maxPage);
                    // Pages below maxPage are already in pageCache and are swapped in without a
                    // camera request.
                    loadNextPage();
                }
                return;
//            向前翻页
            case R.id.next_video_list_bt:
                Logger.d(maxPage + "this is mCurrentPage----" + currentPage);
//            当前页面已经小于或等于1了，不向前无法再翻页
                if (currentPage <= 1) {
                    return;
                } else {
                    // Only reached from page 2 or later, so from here loadPreviousPage never goes
                    // below page 1.
                    loadPreviousPage();
                }
                break;
            case R.id.iv_skip_previous:

                // Steps the seek bar back one index, stopping at 0, and clears every entry's
                // selected flag before marking the new one. setProgress also runs
                // onProgressChanged, which updates progressIndex and timeText.
                progressIndex = seekBar.getProgress() - 1;
                if (progressIndex < 0) {
                    progressIndex = 0;
                }
                for (FileBrowser entry : browserList) {
                    entry.setSelected(false);
                }

                if (progressIndex < browserList.size() && progressIndex >= 0) {
                    seekBar.setProgress(progressIndex);
                    currentBrowser = browserList.get(progressIndex);
                    currentBrowser.setSelected(true);

                    if (currentBrowser.filePath.endsWith(PLACEHOLDER_NAME)) {
                        timeText.setText(getString(R.string.no_video_doing));
                        break;
                    }

                    String fileTime = currentBrowser.getCreateTime();
                    String shortTime = fileTime.substring(0, fileTime.lastIndexOf(":"));
                    timeText.setText(shortTime);

                    // The index is checked against the seek bar maximum of 30 as well as the list
                    // size before anything plays.
                    if (progressIndex < seekBar.getMax()) {
                        playUrl(currentBrowser.filePath);
                    }
                }
                break;

            case R.id.iv_skip_next:

                // Steps forward one index. At the end of the list nothing changes; moving to
                // another page is left to the list buttons.
                progressIndex = seekBar.getProgress() + 1;
                if (progressIndex < browserList.size()) {
                    seekBar.setProgress(progressIndex);
                    currentBrowser = browserList.get(progressIndex);
                    currentBrowser.setSelected(true);
                    if (currentBrowser.filePath.endsWith(PLACEHOLDER_NAME)) {
                        timeText.setText(getString(R.string.no_video_doing));
                        break;
                    }

                    String fileTime = currentBrowser.getCreateTime();
                    String shortTime = fileTime.substring(0, fileTime.lastIndexOf(":"));
                    timeText.setText(shortTime);

                    if (progressIndex < seekBar.getMax()) {
                        playUrl(currentBrowser.filePath);
                    }
                }
                break;
            case R.id.fr_tv_left:
                // Closes the screen; onPause then sends the camera its startRecording command.
                finish();
                break;

            case R.id.tv_title_left:
                // A tab switch drops the paging state and cached pages of the old list type and
                // sets downloadDir before page 1 is fetched. The download, cleanup and delete
                // paths all use downloadDir.
                if (mode == 1) {
                    return;
                }
                setTabSelected(true);
                currentPage = -1;
                maxPage = -1;
                hasMorePages = true;
                mode = 1;
                downloadDir = AppConfig2.CYCLE_DIR;
                pageCache.clear();
                loadFirstPage(mode);
                break;
            case R.id.tv_title_right:
                if (mode == 3) {
                    return;
                }
                setTabSelected(false);
                mode = 3;
                downloadDir = AppConfig2.EVENT_DIR;
                hasMorePages = true;
                currentPage = -1;
                maxPage = -1;
                pageCache.clear();
                loadFirstPage(mode);
                break;
            case R.id.fr_tv_right:
                // The popup opens only for a real selected entry. Before any list has loaded,
                // currentBrowser is null and a toast appears instead.
                if (currentBrowser == null || (currentBrowser.getCreateTime()).endsWith(PLACEHOLDER_NAME)) {
                    showToast(getString(R.string.no_video_download));
                } else {
                    showPopup();
                }
                break;

            case R.id.pop_iv_download:
                if ((currentBrowser.getCreateTime()).endsWith(PLACEHOLDER_NAME)) {
                    showToast(getString(R.string.no_video_download));
                } else {
                    downloadVideo();
                }
            break;
            case R.id.pop_iv_delete:
                if ((currentBrowser.getCreateTime()).endsWith(PLACEHOLDER_NAME)) {
                    showToast(getString(R.string.no_video_download));
                } else{
                    confirmDelete();
                }

                break;
            default:
                break;
        }
    }


    private void enterPlayback() {
        // Sends stopRecording before listing clips. Only a reply containing OK stores m_playback
        // under c_model and loads the first page of the current mode. An error or any other reply
        // is only logged, and the loading dialog stays up.
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        CameraApi.getInstance().stopRecording(DvrApp.getInstance().getApplicationContext(), new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Logger.log("enterPlayback onError -> " + e.getMessage());
            }

            @Override
            public void onResponse(String response) {
                if (response != null && response.contains("OK")) {
                    Preferences.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_playback");
                    loadFirstPage(mode);
                }
                Logger.log("enterPlayback onResponse -> " + response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

        });
    }

// 加载上一页的内容
private void loadPreviousPage() {
//    根据当前页减一
    currentPage--;
    // Swaps in the page before the current one from pageCache and posts MSG_REFRESH_LIST (code 4)
    // 2 seconds later. From page 2 it shows page 1. From page 0 it stays at 0 and does nothing
    // else.
    if(currentPage < 0){
        currentPage = 0;
        return;
    } else {
        JCVideoPlayer.v();
        if ((loadingDialog != null) && (!loadingDialog.isShowing())) {
            loadingDialog.show();
        }
        browserList = pageCache.get(String.valueOf(currentPage));
//        收到消息，更新控件
        handler.sendEmptyMessageDelayed(4, 2000);
    }

}

//   加载下一页
private void loadNextPage() {
//    根据当前页加一
    currentPage++;
    // Swaps in the next cached page. With pages 1 and 2 cached and page 1 shown, currentPage
    // becomes 2 and page 2 loads. If the new number is larger than the cache size, currentPage
    // goes back to maxPage and nothing loads.
    if(pageCache.size() < currentPage){
        currentPage = maxPage;
        return;
    } else {
        JCVideoPlayer.v();
        if ((loadingDialog != null) && (!loadingDialog.isShowing())) {
            loadingDialog.show();
        }
        Logger.d(browserList.size() + "-----this is size");
        browserList = pageCache.get(String.valueOf(currentPage));
//        收到消息，更新控件
        handler.sendEmptyMessageDelayed(4, 2000);
    }

}

// 加载第一页
private void loadFirstPage(int mode) {
    // Asks the camera for the first pageSize entries of the given mode, tagged load_data.
    // DvrApp.isPlaybackActive is true only while the request is open. A reply containing the 404
    // page is dropped. On error nothing is parsed and the loading dialog stays until it is
    // cancelled.
    JCVideoPlayer.v();

    if ((loadingDialog != null) && (!loadingDialog.isShowing())) {
        loadingDialog.show();
    }

    OkHttpUtils.getInstance().cancelTag("heartbeat");
    DvrApp.isPlaybackActive = true;
    CameraApi.getInstance().openPlaybackStream(DvrApp.getInstance().getApplicationContext(), mode, 0, pageSize, new StringCallback() {

        @Override
        public void onError(Call call, Exception e) {

        }

        @Override
        public void onResponse(String response) {
            Logger.log(response);
            if (response != null && !response.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                DvrApp.isPlaybackActive = false;
                parseResponse(response);
            }
        }

        @Override
        public void onBefore(Request request) {
            super.onBefore(request);
        }

        @Override
        public void onAfter() {
            super.onAfter();
            DvrApp.isPlaybackActive = false;
        }}, "load_data");
}

private void loadPage(int mode, int page) {
    // Returns at once after an empty or short page has ended paging, until a tab switch or
    // MSG_PREV_PAGE sets hasMorePages again.
    if (!hasMorePages) {
        return;
    }
//      加载新数据时关闭之前的视频，loadingDialog开始显示
    JCVideoPlayer.v();

    int offset = 0;
    // Page 0 starts at offset 0. Page n starts after the first pageSize entries plus n - 1 steps,
    // so with the defaults page 1 gives 30 and page 3 gives 30 + 2 * 30 = 90.
    if (page > 0) {
        offset = pageSize + (page - 1) * pageStep;
    }

    if ((loadingDialog != null) && (!loadingDialog.isShowing())) {
        loadingDialog.show();

    }

    OkHttpUtils.getInstance().cancelTag("heartbeat");
    DvrApp.isPlaybackActive = true;
    CameraApi.getInstance().openPlaybackStream(DvrApp.getInstance().getApplicationContext(), mode, offset, pageSize, new StringCallback() {

        @Override
        public void onError(Call call, Exception e) {
        }

        @Override
        public void onResponse(String response) {
            Logger.log(response);
            if (response != null && !response.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                DvrApp.isPlaybackActive = false;
                parseResponse(response);
            }
        }

        @Override
        public void onBefore(Request request) {
            super.onBefore(request);
        }

        @Override
        public void onAfter() {
            super.onAfter();
            DvrApp.isPlaybackActive = false;
        }}, "load_data");
}

    public  void downloadNmeaFiles(){
        // Fetches the NMEA track file of each real clip in browserList into NMEA_DIR, skipping
        // padding and files already there, after first sending a heartbeat command. It runs on the
        // calling thread and sleeps 100 ms after starting each request.
        FileBrowser entry = null;
        String filePath, fileName;
        int lastIndex = browserList.size() - 1;
        CameraApi.getInstance().sendCommand(this, "heartbeat", null);
        for (int i = 0; i <= lastIndex; i++) {
            entry = browserList.get(i);
            // MSG_REFRESH_LIST is queued once, when the loop reaches the last index and before
            // that entry's skip checks. A non-empty list therefore always gets a refresh 1 second
            // later, and an empty list gets none.
            if (i == lastIndex) {
                handler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, 1000);
            }

//            If it's the placeholder, skip.
            if (entry.getFileName().endsWith(PLACEHOLDER_NAME) ){
                continue;
            } else {
                // The track file name is the clip name with .MP4 replaced by .NMEA, so A.MP4
                // becomes A.NMEA. The same swap on the clip path gives the download URL.
                String nmeaPath = AppConfig2.NMEA_DIR + File.separator + entry.getFileName().replace(".MP4", ".NMEA");
                if (FileUtils.fileExists(nmeaPath)) {
                    continue;
                } else {
                    filePath = entry.getFilePath().replace(".MP4", ".NMEA");
                    fileName =entry.getFileName().replace(".MP4", ".NMEA");
                    LocalFileProvider.getInstance().downloadUrl(filePath, new FileCallBack(AppConfig2.NMEA_DIR, fileName) {
                        @Override
                        public void onError(Call call, Exception e) {}


                        @Override
                        public void onResponse(File
                                                          file) {
                            handleFile(file);
                        }


                        public void handleFile(File file) {
                            if (!file.isFile()) {
                                return;
                            }

                        }


                        @Override
                        public void onAfter() {
                            super.onAfter();
                        }


                        @Override
                        public void inProgress
                                (float progress, long total) {}
                    });
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }

        }
    }
    /**
     * Parses the camera's file list into the current page. An empty result ends paging. A short
     * result is padded to pageSize and also ends paging. A full or short result advances
     * the page counters. Parse errors are only logged.
     */
    private void parseResponse(String response) {
        FileListParser parser = new FileListParser(DvrApp.getInstance().getApplicationContext());
        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(response.getBytes("UTF-8"));
            // The reply is parsed as UTF-8 bytes. Any exception here or later leaves browserList
            // and the page counters as they were, and the stream is still closed in finally.
            ArrayList<FileBrowser> dataList = parser.parseFileList(stream);

            //            空的browser
            FileBrowser nullBrowser = new FileBrowser(PLACEHOLDER_NAME, PLACEHOLDER_NAME, PLACEHOLDER_NAME);

            Logger.log("first page size = " + dataList.size());
            int size = dataList.size();
            if (size == 0) {
                ToastUtils.showToast(this, getString(R.string.pull_up_load_no_more_data), Toast.LENGTH_SHORT);
                hasMorePages = false;
                if ((loadingDialog != null) && (loadingDialog.isShowing())) {
                    loadingDialog.dismiss();
                }
            } else {
//                pageCache的key是对应的页数，value是对应页的抓拍列表
                Collections.sort(dataList);
                // A short page also advances the page counters, so it is cached under a new page
                // number.
                if (size < pageSize) {
                    hasMorePages = false;
                    // browserList and dataList are the same list from here on, so the padding, the
                    // reverse and the cached page all refer to one object.
                    browserList = dataList;
//                用空白的browser补足一页
                    for (int k = 0; k < pageSize - size; k++) {
                        browserList.add(nullBrowser);
                    }

                } else {
                    browserList = dataList;
                }
//            如果当前页的初始值未定义，说明还未加载过
                if (currentPage < 0) {
                    currentPage = 1;
                    maxPage = 1;
                } else {
                    currentPage++;
                    maxPage++;
                }
                Collections.reverse(browserList);
                // The page is cached under the new currentPage number, so a page fetched while
                // page 1 is shown becomes page 2 whatever offset was requested.
                pageCache.put(String.valueOf(currentPage), dataList);
                pageCount = pageCache.size();
                Logger.d(browserList.size() + "this is all size----" + pageCount + "-----" + currentPage + "----" + currentPage);
                // progressIndex is put on the bar first. The MSG_REFRESH_LIST posted a second
                // later moves the bar to CENTER_INDEX and starts playback.
                seekBar.setProgress(progressIndex);
                handler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, 1000);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here means no list events arrive while paused. Dismissing the progress
        // dialog runs dismissListener, which cancels an open download and removes its file. An
        // open delete request is cancelled by tag, and a queued playback entry is kept for
        // onResume. The last message (code 1, MSG_PREVIEW_MODE) calls startRecording.
        super.onPause();
        JCVideoPlayer.v();
        EventBus.getDefault().unregister(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (deleteInProgress) {
            OkHttpUtils.getInstance().cancelTag("del_tag");
        }
        if (handler.hasMessages(MSG_ENTER_PLAYBACK)) {
            handler.removeMessages(MSG_ENTER_PLAYBACK);
            enterPlaybackPending = true;
        }
        handler.sendEmptyMessage(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    //    Set up download progress dialog
    private void initProgressDialog() {
        // The dialog cannot be cancelled with the back button. The Cancel button's listener is
        // empty, but as an AlertDialog button it still dismisses the dialog, which runs
        // dismissListener and cancels the v_download request.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.rem_video_downloading));
        progressDialog.setProgress(0);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), cancelListener);
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(dismissListener);
    }

    /**
     * Runs on each dismissal, whether from Cancel, onPause or the end of a download. It cancels
     * the v_download request, removes the local file while downloadFinished is false, and redraws
     * the list.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            OkHttpUtils.getInstance().cancelTag("v_download");
            cleanupLocalCopy();
            refreshList();
        }
    };

    private void cleanupLocalCopy() {
        // Looks up the selected clip's file name in downloadDir and deletes the file only while
        // downloadFinished is false, so a completed download is kept.
        String fileName = FileUtils.getFileName(currentBrowser.filePath);
        String localFilePath = FileUtils.findFileInDirectory(fileName, downloadDir);
        if (localFilePath != null) {
            if (!downloadFinished) {
                FileUtils.deleteFile(localFilePath);
            }
        }
    }

    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    private void downloadVideo() {
        // Downloads the selected clip into downloadDir under its own file name. It refuses when
        // getAvailableStorageMb reports under 100, when the entry is padding, or when a file of
        // that name is already in downloadDir.
        if (SystemUtils.getAvailableStorageMb() < 100) {
            showToast(getString(R.string.rem_sdcard_memory_not_enough));
            return;
        }

        String fileName = FileUtils.getFileName(currentBrowser.filePath);
        if (fileName.endsWith(PLACEHOLDER_NAME)) {
            showToast(getString(R.string.no_video_download));
            return;
        }

        if (FileUtils.findFileInDirectory(fileName, downloadDir) != null) {
            showToast(getString(R.string.rem_video_downloaded));
            return;
        }

//		Stop the video before downloading.

        JCVideoPlayer.v();

        // From here currentFilePath holds the local target path, not the camera URL. The request
        // is tagged v_download so dismissListener can cancel it.
        currentFilePath = downloadDir + File.separator + fileName;
        OkHttpUtils.get().
                url(currentBrowser.filePath).tag("v_download").build()
                .execute(new FileCallBack(downloadDir, fileName) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure the partial file is removed and the list redrawn. onAfter
                        // still runs afterwards and dismisses the dialog.
                        cleanupLocalCopy();
                        refreshList();
                    }

                    @Override
                    public void onResponse(File file) {
                        handleFile(file);
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        // The dialog is shown and downloadFinished cleared before any data
                        // arrives.
                        progressDialog.setMessage(getString(R.string.rem_video_downloading));
                        progressDialog.show();
                        downloadFinished = false;
                    }


                    public void handleFile(File file) {
                        // Posts the finished file's absolute path, together with the selected
                        // entry, as a FileEntryHolder event.
                        FileEntryHolder holder = new FileEntryHolder();
                        holder.fileBrowser = currentBrowser;
                        holder.name = file.getAbsolutePath();
                        EventBus.getDefault().post(holder);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Runs after success or error. Dismissing here triggers dismissListener,
                        // and lastProgress is reset so the next download's first percent updates
                        // the dialog.
                        progressDialog.dismiss();
                        downloadFinished = true;
                        downloadRunning = false;
                        lastProgress = 0;
                    }

                    @Override
                    public void inProgress(float progress, long total) {
                        // progress is a fraction, so 0.375 gives 37 percent. total is in bytes, so
                        // 52428800 gives 50 MB for the message.
                        final int percent = (int) (progress * 100);
                        final int sizeMb = (int) (total / 1024 / 1024);

                        Logger.log(percent + "%  " + total);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
//                        New setMessage only when progress changed.
                                if (lastProgress != percent) {
                                    String template = getString(R.string.fmt_video_progress);
                                    String message = String.format(template, sizeMb);
                                    progressDialog.setMessage(message);
                                    progressDialog.setProgress(percent);
                                }
                                lastProgress = percent;
                            }
                        });
                        downloadRunning = true;
                    }
                });
    }

    private void confirmDelete() {
        // Asks for confirmation. Only the OK button goes on to deleteVideo.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.sure_delete_video));
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteVideo();
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    private void deleteVideo() {
        String deleteDir = null;
        // Builds the camera-side path from downloadDir. CYCLE_DIR maps to /SD/Normal/F/, EVENT_DIR
        // to /SD/Event/F/ and SHARE_VIDEO_DIR to /SD/Share/F/, each followed by the entry's file
        // name. Any other downloadDir leaves the path null.
        if (AppConfig2.SHARE_VIDEO_DIR.equals(downloadDir)) {
            deleteDir = "/SD/Share/F/" + currentBrowser.fileName;
        } else if (AppConfig2.CYCLE_DIR.equals(downloadDir)) {
            deleteDir = "/SD/Normal/F/" + currentBrowser.fileName;
        } else if (AppConfig2.EVENT_DIR.equals(downloadDir)) {
            deleteDir = "/SD/Event/F/" + currentBrowser.fileName;
        }
        // Set before the request so onPause can cancel it by del_tag. Cleared in onAfter on both
        // paths.
        deleteInProgress = true;
        CameraApi.getInstance().deleteFile(this, deleteDir, "del_tag", new StringCallback() {
            // Belongs to this one callback object, so each delete request starts with it false.
            private boolean deleteFailed;

            @Override
            public void onError(Call call, Exception e) {
                deleteFailed = true;
            }

            @Override
            public void onResponse(String response) {
                Logger.log("delSingleFile onResponse=" + response);
            }


            // onAfter runs after either success or error. After an error it only clears
            // deleteInProgress; otherwise the thumbnail and any local copy are removed, and a
            // deleted notice is posted.
            @Override
            public void onAfter() {
                super.onAfter();
                if (deleteFailed) {
                    deleteInProgress = false;
                    return;
                }
                // currentBrowser is read when the reply arrives, so the thumbnail and local copy
                // removed belong to whichever entry is selected at that moment.
                String fileName = FileUtils.getFileName(currentBrowser.filePath);
                FileUtils.deleteFile(AppConstants.THUMBNAIL_DIR + File.separator + currentBrowser.fileName);
//        Remove the local copy as well if it's present.
                String localFilePath = FileUtils.findFileInDirectory(fileName, downloadDir);
                if (localFilePath != null) {
                    FileUtils.deleteFile(localFilePath);
                }
                DvrVideoPlayer_map_activity.this.onVideoDeleted();
                deleteInProgress = false;
                Logger.log("deleteVideo:" + new Gson().toJson(currentBrowser));
                Logger.log("delSingleFile onAfter");
            }


        });
    }

    private void onVideoDeleted() {
        // Shows a toast and posts the deleted entry as a FileBrowserHolder event. browserList
        // itself is not changed here.
        showToast(getString(R.string.rem_video_deleted));
        FileBrowserHolder holder = new FileBrowserHolder();
        holder.fileBrowser = currentBrowser;
        EventBus.getDefault().post(holder);
    }

    /**
     * Selects the entry at the index given by the event. The seek bar and the play check use that
     * index too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUser(ValueHolder eventData) {
        // The event's count must be a valid index into browserList, because the entry is read
        // before any check. For a padding entry only currentBrowser changes.
        int index = eventData.getCount();
        currentBrowser = browserList.get(index);

        if (!currentBrowser.getFileName().endsWith(PLACEHOLDER_NAME)) {
            if (index < browserList.size()) {
                seekBar.setProgress(index);
                String filePath = currentBrowser.filePath;
                String startTime = currentBrowser.getCreateTime();
                String shortTime = startTime.substring(0, startTime.lastIndexOf(":"));
                timeText.setText(shortTime);

                if (index < seekBar.getMax()) {
                    playUrl(filePath);
                }
            }
        }
    }

//    通过视频的播放进度来定位车辆的位置
    @Override
    public void onVideoProgress(int progress, int secondaryProgress, int position, int duration) {
        // Maps the playback position onto the track points in proportion: with 120 points,
        // position 30000 and duration 60000 give point 60. Only progress from 1 to 100 is handled.
        // The speed comes from getFixes at the same index and is shown with up to two decimals, so
        // 42.567 shows as 42.57 and 0.25 as .25.
        if (progress <= 100 && progress > 0) {
            int size = trackMapController.points.size();
            int pointIndex = position * size / duration;
            if (pointIndex < size) {
                trackMapController.drawProgressIndex(pointIndex);
                String speed = new DecimalFormat(".##").format(((GpsPoint) trackMapController.getFixes().get(pointIndex)).getSpeed());
                speedText.setText(speed + " km/h");
            } else if (size > 0 && pointIndex >= size) {
                // Once the position maps past the last point, progressIndex rises by one on each
                // such callback.
                progressIndex++;
            }
        }
    }

    @Override
    public void onStartVideo() {
        // Each start removes any earlier queued track update, so only the latest clip start loads
        // a track, 1 second later.
        Logger.d("onStartVideo-----");
        handler.removeMessages(MSG_TRACK_UPDATE);
        handler.sendEmptyMessageDelayed(MSG_TRACK_UPDATE, 1000);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs both for user drags and for every setProgress call in this class. Queued seek
        // messages are replaced by MSG_SEEK_PROGRESS, and timeText follows the entry under the
        // bar, showing the no-video text for padding. A position past the end of the list changes
        // nothing else.
        progressIndex = seekBar.getProgress();
        handler.removeMessages(MSG_SEEK_PROGRESS);
        handler.removeMessages(MSG_SEEK_END);
        handler.sendEmptyMessage(MSG_SEEK_PROGRESS);
        Logger.d(progressIndex + "------setOnSeekBarChangeListener");

        if (progressIndex < browserList.size()) {

            final String timeStr = browserList.get(progressIndex).getCreateTime();
            if (timeStr.endsWith(PLACEHOLDER_NAME)) {
                timeText.setText(getString(R.string.no_video_doing));
                return;
            }
            String shortTime = timeStr.substring(0, timeStr.lastIndexOf(":"));
            timeText.setText(shortTime);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Plays the entry where the drag ended, after marking it selected. MSG_SEEK_END is queued
        // 3 seconds later in place of any pending seek messages.
        progressIndex = seekBar.getProgress();
        int total = seekBar.getMax();

        handler.removeMessages(MSG_SEEK_PROGRESS);
        handler.removeMessages(MSG_SEEK_END);
        handler.sendEmptyMessageDelayed(MSG_SEEK_END, 3000);


        if (progressIndex < browserList.size()) {
            currentBrowser = browserList.get(progressIndex);
            currentBrowser.setSelected(true);

            String filePath = currentBrowser.filePath;
            if (filePath.endsWith(PLACEHOLDER_NAME)) {
                timeText.setText(getString(R.string.no_video_doing));
            } else {
                String startTime = currentBrowser.getCreateTime();
                String shortTime = startTime.substring(0, startTime.lastIndexOf(":"));
                timeText.setText(shortTime);
                if (progressIndex < seekBar.getMax()) {
                    playUrl(filePath);
                }

            }
        }
    }
    @Override
    public void onVideoCompleted() {

    }

    //直接解析NMEA文件来获取GPS点
    public void showTrack(FileBrowser browser){
        // Clips whose path contains ROOT_DIR_COPY read their track from NMEA_DIR by file name.
        // Others fetch it from the clip URL with .MP4 replaced by .NMEA. MSG_SHOW_TRACK draws
        // whatever points trackMapController holds 2 seconds later.
        if (browser.getFilePath().contains(AppConfig2.ROOT_DIR_COPY)) {
            String filePath = AppConfig2.NMEA_DIR + File.separator + browser.getFileName().replace(".MP4", ".NMEA");
            trackMapController.loadNmeaFile(filePath);
        } else {
            trackMapController.loadNmeaViaOkHttp(browser.getFilePath().replace(".MP4", ".NMEA"));
        }
        handler.sendEmptyMessageDelayed(MSG_SHOW_TRACK, 2000);
    }
    private void playUrl(String url) {
        //        隐藏加载的进度条
        if ((loadingDialog != null) && (loadingDialog.isShowing())) {
            // The loading dialog is dismissed even for an empty URL, which then returns without
            // touching the player.
            loadingDialog.dismiss();
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Logger.d(url + "---this is play url");
        videoView.t();
        videoView.a(url, 0, getString(R.string.app_name));
        videoView.A();
    }
}
