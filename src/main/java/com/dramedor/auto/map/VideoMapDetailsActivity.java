/*
 * Shows a swipeable pager of recorded video files, each page holding a map-aware player, with a
 * map below that traces the clip's GPS track when a matching .NMEA file exists. The intent
 * supplies the file list, the start index and an optional source directory; initData must fill
 * these before initViews builds the pager that reads them. Page callbacks keep currentPosition and
 * currentFile in step with the visible page, and the delete, share, edit and offline-map actions
 * all act on currentFile. Player start, stop and progress callbacks feed TrackMapController
 * through a delayed handler message, which moves a progress marker and shows the speed at that
 * point.
 */
package com.dramedor.auto.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.common.lib.core.util.StringUtils;
import com.baidu.mapapi.map.MapView;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.event.FileBrowserHolder;
import com.dramedor.auto.event.StringHolder;
import com.dramedor.auto.ui.activity.LoginActivity;
import com.dramedor.auto.ui.activity.ShareArticleActivity;
import com.dramedor.auto.ui.activity.VideoEditActivity;
import com.dramedor.auto.ui.device.UdpService;
import com.dramedor.auto.ui.widget.JCVideoPlayerStandard_map;
import com.dramedor.auto.utils.FileUtils;
import com.google.gson.Gson;
import com.vallator.tdraccount.sdk.util.Logger;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import dvr.vallator.com.ait_wifi_lib.util.WifiUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own listener for page changes, button clicks and player events, so all three paths
 * share the fields below rather than passing state around.
 */
public class VideoMapDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        JCVideoPlayerStandard_map.PlayerListener {
    private ViewPager viewPager;
    VideoPagerAdapter pagerAdapter;
    WifiManager wifiManager;
    MapView mapView;
    TrackMapController mapRouteHelper;
    TextView mapInfoView;

    /**
     * Comes from the "localMediaFileList" extra and is shared with the adapter; deletes remove
     * entries in place, so the adapter's page count and positions shift after each delete.
     */
    private List<FileBrowser> fileList;
    private int videoPosition;
    /**
     * currentPosition and currentFile are set only in onPageScrolled, and every action button
     * reads currentFile.
     */
    private int currentPosition;
    private FileBrowser currentFile;
    /**
     * Any non-empty value hides the share and publish buttons and shows the cut button instead.
     */
    private String fromActivity;
    /**
     * Null means the files are on the phone; otherwise the files also live on the camera, and
     * deletion must go through CameraApi first.
     */
    private String sourceDir;

    private static final int MSG_REFRESH_MAP = 1;


    /**
     * Handles only MSG_REFRESH_MAP, which is posted after playback starts or stops so the map is
     * redrawn from whatever track data has been loaded by then.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_MAP:

                    // Fewer than 5 points is treated as no usable track, so the map is centred on
                    // the app's stored location instead; with 5 or more the whole track is drawn.
                    // Both branches make the map visible.
                    if (mapRouteHelper.points.size() < 5) {
                        Logger.debug("this is ----mapview gone-----");
                        mapView.setVisibility(View.VISIBLE);
                        mapRouteHelper.showLocation(DvrApp.getInstance().longitude, DvrApp.getInstance().latitude);
                    } else {
                        Logger.debug("this is ----mapview show-----");
                        mapView.setVisibility(View.VISIBLE);
                        mapRouteHelper.drawTrack(mapRouteHelper.points);
                    }
                    break;
            }
        }
    };

    private ImageButton publishButton;
    private ImageButton shareButton;
    private ImageButton deleteButton;
    private ImageButton baiduDownloadButton;
    private ImageButton cutButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 打开应用屏幕常亮
         */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.video_details_map);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending refresh so the map is not redrawn while the activity is paused.
        handler.removeMessages(MSG_REFRESH_MAP);
    }

    @Override
    protected void onDestroy() {
        // Guarded because onVideoStop may already have unregistered this subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing extra leaves fileList null; getCount then reports 0 pages.
        fileList = (List<FileBrowser>) intent.getSerializableExtra("localMediaFileList");
        videoPosition = intent.getIntExtra("video_position", 0);
        sourceDir = intent.getStringExtra("dir");
        fromActivity = intent.getStringExtra("fromActivity");
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        EventBus.getDefault().register(this);

    }

    /**
     * Must run before the pager is set up, because player callbacks from its pages use
     * mapRouteHelper and mapInfoView.
     */
    protected void initMapView() {
        mapView = (MapView) findViewById(R.id.bmapView);
        mapRouteHelper = new TrackMapController(this, mapView);
        mapInfoView = (TextView) findViewById(R.id.show_map_info);
    }


    @Override
    protected void initViews() {
        initTitle(true, "");
        initMapView();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        //关闭预加载，默认1
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPageMargin(5);
        pagerAdapter = new VideoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(videoPosition);
        // The listener is added after the jump to videoPosition, so that jump does not reach
        // onPageSelected.
        viewPager.addOnPageChangeListener(this);
        viewPager.setEnabled(false);
        if (fileList != null) {
            // For example, a start index of 2 in a list of 10 files shows "3/10".
            setTitleText((videoPosition + 1) + "/" + fileList.size());
        }

        publishButton = (ImageButton) findViewById(R.id.ib_publish);

        shareButton = (ImageButton) findViewById(R.id.ib_share);

        deleteButton = (ImageButton) findViewById(R.id.ib_delete);

        baiduDownloadButton = (ImageButton) findViewById(R.id.ib_baidu_download);

        cutButton = (ImageButton) findViewById(R.id.ib_cut);

        if (!StringUtils.isEmpty(fromActivity)) {
            shareButton.setVisibility(View.GONE);
            publishButton.setVisibility(View.GONE);
            cutButton.setVisibility(View.VISIBLE);
        }
        baiduDownloadButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        // Publish and share both lead to the same shareFile flow.
        switch (v.getId()) {
            case R.id.ib_delete:
                showDeleteDialog();
                break;
            case R.id.ib_baidu_download:
                showBaiduDownloadDialog();
                break;
            case R.id.ib_publish:
            case R.id.ib_share:
                /**
                 * 分享视频
                 */
                shareFile();
                break;

            case R.id.ib_cut:
                startVideoEdit();

                break;
        }
    }

    /**
     * 启动视频编辑
     */
    private void startVideoEdit() {
        Intent intent = new Intent(VideoMapDetailsActivity.this, VideoEditActivity.class);
        intent.putExtra("inPath", currentFile.getFilePath());
        intent.putExtra("from", "local_from");
        startActivity(intent);
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoMapDetailsActivity.this);
        builder.setMessage(getString(R.string.sure_delete_video));
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                JCVideoPlayer.v();
                // A local file removes three items: the thumbnail, the video, and a file in the
                // thumbnail folder named like the video with .MP4 swapped for .NMEA (for example,
                // CLIP01.MP4 gives CLIP01.NMEA). The swap is case-sensitive, so a name ending in
                // ".mp4" is left unchanged.
                if (sourceDir == null) {
                    FileUtils.deleteFile(AppConstants.THUMBNAIL_DIR + File.separator + currentFile.fileName);
                    FileUtils.deleteFile(currentFile.filePath);
                    FileUtils.deleteFile(AppConstants.THUMBNAIL_DIR + File.separator + currentFile.fileName.replace(".MP4", ".NMEA"));
                    fileList.remove(currentFile);
                    refreshAfterDelete();
                    Logger.info("del:" + currentFile.filePath);
                } else {
                    // When the source is the shared-video folder, the camera path gets the
                    // "/SD/Share/F/" prefix; otherwise only the bare file name is sent.
                    String filePath = AppConfig2.SHARE_VIDEO_DIR.equals(sourceDir) ? "/SD/Share/F/" + currentFile.fileName : currentFile.fileName;
                    CameraApi.getInstance().formatStorage(VideoMapDetailsActivity.this, filePath, new StringCallback() {
                        @Override
                        public void onResponse(String response) {
                            Logger.info("delSingleFile onResponse=" + response);
                        }

                        @Override
                        public void onAfter() {
                            // The local copy and thumbnail are removed in onAfter rather than
                            // onResponse, so the cleanup does not depend on the response body.
                            super.onAfter();

                            // Removes the copy stored under sourceDir, found by the file name
                            // taken from the camera file's path.
                            FileUtils.deleteFile(sourceDir + File.separator + FileUtils.getFileName(currentFile.filePath));

                            FileUtils.deleteFile(AppConstants.THUMBNAIL_DIR + File.separator + currentFile.fileName);

                            fileList.remove(currentFile);
                            refreshAfterDelete();
                            Logger.info("delSingleFile onAfter");
                        }

                        @Override
                        public void onError(Call call, Exception e) {

                        }

                    });
                }

            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 删除文件后刷新界面并通知数据更新
     */
    private void refreshAfterDelete() {
        showTip(getString(R.string.rem_video_deleted));
        postDeleteEvent();
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentPosition);
        setTitleText((currentPosition + 1) + "/" + fileList.size());
        mapRouteHelper.clearOverlays();
        mapInfoView.setText("");
        if (fileList.size() == 0) {
            showToast(getString(R.string.video_delete_complete));
            finish();
        }
    }

    private void showBaiduDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(VideoMapDetailsActivity.this);
        builder.setMessage(getString(R.string.update_baidu_messgae));
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                openBaiduMap();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 打开百度离线地图
     */
    private void openBaiduMap() {
        if (WifiUtil.isSavedWifiConnected(wifiManager, VideoMapDetailsActivity.this)) {
            WifiUtil.connectSavedWifi(wifiManager, getApplicationContext(),false);
            stopService(new Intent(getApplicationContext(), UdpService.class));
        }
        startActivity(new Intent(this, BaiduMapOffActivity.class));
    }

    /**
     * Subscribers get the deleted FileBrowser through a FileBrowserHolder; Gson serialises it only
     * for the log line.
     */
    private void postDeleteEvent() {
        FileBrowserHolder fileHolder = new FileBrowserHolder();
        fileHolder.fileBrowser = currentFile;
        EventBus.getDefault().post(fileHolder);
        Logger.info("notiEventDelete:" + new Gson().toJson(currentFile));
    }

    /**
     * 分享视频
     */
    private void shareFile() {
        String videoPath = currentFile.filePath;

        // The network switch happens before the login check, so it runs even when sharing then
        // stops at the login screen.
        if (WifiUtil.isSavedWifiConnected(wifiManager, VideoMapDetailsActivity.this)) {

            // The "c_model" preference defaults to "m_preview". In "m_playback" mode
            // startRecording is sent first, and the network switch and UdpService stop wait for
            // that request to finish in onAfter.
            if (Preferences.getString(VideoMapDetailsActivity.this, "c_model", "m_preview").equals("m_playback")) {
                //如果相机模式是回放模式
                CameraApi.getInstance().startRecording(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
                    @Override
                    public void onResponse(String response) {

                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        WifiUtil.connectSavedWifi(wifiManager, VideoMapDetailsActivity.this,false);
                        stopService(new Intent(VideoMapDetailsActivity.this, UdpService.class));
                    }
                });
            } else {
                WifiUtil.connectSavedWifi(wifiManager, VideoMapDetailsActivity.this,false);
                stopService(new Intent(VideoMapDetailsActivity.this, UdpService.class));
            }
        }

        // Login state 1 is required to share; any other value opens LoginActivity and skips
        // sharing.
        if (DvrApp.getInstance().getLoginState() != 1) {
            startActivity(new Intent(VideoMapDetailsActivity.this, LoginActivity.class));
            return;
        }
        // ShareArticleActivity gets a one-element list holding only the current file, with
        // file_type 1.
        Intent intent = new Intent(VideoMapDetailsActivity.this,
                ShareArticleActivity.class);
        ArrayList<FileBrowser> fileList = new ArrayList<>();
        fileList.add(this.currentFile);
        intent.putExtra("file_list", fileList);
        intent.putExtra("file_type", 1);
        startActivity(intent);
    }

    @Override
    public void onVideoProgress(int what, int total, int curr, int duration) {
        if (null == mapRouteHelper || null == mapRouteHelper.points) {
            return;
        }


        // Only values of what from 1 to 100 move the marker; any other value leaves the map
        // unchanged.
        if (what <= 100 && what > 0) {

            int size = mapRouteHelper.points.size();
            int index = 0;
            // Maps playback time to a track point in proportion. For example, curr 30000 and
            // duration 60000 with 120 points gives 30000*120/60000 = 60, the middle point. At the
            // very end, curr equals duration, gap equals size, and the check below skips the
            // update.
            int gap = curr * size / duration;
            if (gap < size) {
                index = gap;
                mapRouteHelper.drawProgressIndex(index);
                if (null != mapRouteHelper.getFixes()) {
                    // The fixes list can be shorter than the points list, so an index past its end
                    // shows the last fix's speed instead.
                    int listSize = mapRouteHelper.getFixes().size();
                    int sp = 0;
                    // When the index is at or past the end of the fixes list, the speed of the
                    // last fix is shown instead.
                    if (index >= listSize) {
                        sp = (int) (Math.round(mapRouteHelper.getFixes().get(listSize - 1).getSpeed()));
                    } else {
                        sp = (int) (Math.round(mapRouteHelper.getFixes().get(index).getSpeed()));
                    }

                    // The speed is rounded to a whole number and shown with a km/h suffix.
                    mapInfoView.setText(sp + " km/h");
                }
            }
        }
    }


    @Override
    public void onVideoStart() {
        // Builds the track path from NMEA_DIR and the clip name with .MP4 swapped for .NMEA;
        // instantiateItem registers this listener only when that file exists.
        String savePath = AppConfig2.NMEA_DIR + File.separator + currentFile.getFileName().replace(".MP4", ".NMEA");

        mapRouteHelper.loadNmeaFile(savePath);
        // The 2 second delay gives the NMEA load time to finish before the refresh reads
        // mapRouteHelper.points.
        handler.sendEmptyMessageDelayed(MSG_REFRESH_MAP, 2000);
    }

    @Override
    public void onVideoStop() {
        // Removing before sending collapses any queued refreshes into a single redraw 1 second
        // later.
        handler.removeMessages(MSG_REFRESH_MAP);
        handler.sendEmptyMessageDelayed(MSG_REFRESH_MAP, 1000);
        // After this, "local_from" events no longer close the activity, and onDestroy's
        // isRegistered check skips a second unregister.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Reads the pager's current item rather than the callback's position argument, and runs
        // repeatedly while a page is dragged or settling.
        currentPosition = viewPager.getCurrentItem();
        currentFile = fileList.get(currentPosition);
    }


    @Override
    public void onPageSelected(int position) {
        Logger.info("currentPage=" + position);
        // The title is refreshed on each selection, using the list's current size.
        setTitleText((position + 1) + "/" + fileList.size());
        JCVideoPlayer.v();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Delivered on the main thread; only the "local_from" text closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUser(StringHolder stringHolder) {
        if (stringHolder.text.equals("local_from")) {
            finish();
        }
    }

    /**
     * Pages are inflated fresh for each position and removed in destroyItem, so no view is reused
     * between files.
     */
    class VideoPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            FileBrowser file = fileList.get(position);
            View child = LayoutInflater.from(VideoMapDetailsActivity.this).inflate(R.layout.video_page_view_map, null);
            JCVideoPlayerStandard_map videoView = (JCVideoPlayerStandard_map) child.findViewById(R.id.video_view);

            String p = AppConfig2.NMEA_DIR + File.separator + file.getFileName().replace(".MP4", ".NMEA");
            // The offline-map button is shown whenever any page is built, whether or not that clip
            // has a track.
            baiduDownloadButton.setVisibility(View.VISIBLE);
            // Without a .NMEA file the player gets a null listener, so clips with no track never
            // call onVideoStart, onVideoStop or onVideoProgress.
            if (FileUtils.fileExists(p)) {
                videoView.setVideoListener(VideoMapDetailsActivity.this);
            } else {
                videoView.setVideoListener(null);
            }
            videoView.setUp(file.filePath, 0, VideoMapDetailsActivity.this.getString(R.string.app_name));
            try {
                // Builds a preview frame from the video file; if this throws, the page is still
                // added.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(file.filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                videoView.aj.setImageBitmap(bitmap);

            } catch (Exception e) {

            }


            container.addView(child);

            return child;
        }

        @Override
        public int getCount() {
            // Reads the shared fileList each time, so deletions change the count that
            // notifyDataSetChanged sees.
            if (fileList != null) {
                return fileList.size();
            }
            return 0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * After a delete, the files after the removed one shift down one index, so every page must
         * be rebuilt to show the right file.
         */
        @Override
        public int getItemPosition(Object object) {
            //返回POSITION_NONE，notifyDataSetChanged()时所有页面都会重新加载
            return POSITION_NONE;
        }
    }


}
