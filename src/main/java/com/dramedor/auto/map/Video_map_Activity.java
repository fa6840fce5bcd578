/*
 * Pages through the videos passed in the intent, each page a map-enabled video player, with a
 * Baidu map showing the GPS track from the .NMEA file that matches each video. When playback
 * starts, the activity loads that file through TrackMapController and draws the whole track two
 * seconds later. Progress callbacks scale the playback position to an index into the controller's
 * points and draw the part already played. Delete removes local files, or asks the camera to
 * delete and then removes the local copies. Share may first switch the phone off the camera Wi-Fi
 * and needs a login before it opens the share screen. currentPosition and currentFile are set from
 * page scroll events and drive all three actions.
 */
package com.dramedor.auto.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.vendor.core.util.text.TextChecks;
import com.baidu.mapapi.map.MapView;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.event.FileBrowserHolder;
import com.dramedor.auto.ui.activity.LoginActivity;
import com.dramedor.auto.ui.activity.ShareArticleActivity;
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

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class Video_map_Activity
        extends BaseActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, JCVideoPlayerStandard_map.PlayerListener {
    private ViewPager pager;
    private VideoPagerAdapter pagerAdapter;

    /**
     * Shared by the adapter, the title counter and delete; removing an entry changes the page
     * count.
     */
    private List<FileBrowser> fileList;
    private String fromActivity;
    private int initialPosition;
    /**
     * Set in onPageScrolled and used to index fileList for playback, delete and the NMEA path.
     */
    private int currentPosition;
    private String sourceDir;
    /**
     * Assigned only in onPageScrolled, so delete and share rely on a scroll callback having run
     * first.
     */
    private FileBrowser currentFile;


    private ImageButton deleteButton;
    private ImageButton shareButton;
    private ImageButton publishButton;
    WifiManager wifiManager;

    public MapView mapView = null;
    TrackMapController mapController;
    /**
     * Created on the UI thread, so the runnables posted to it run on the main thread.
     */
    Handler handler = new Handler();
    /**
     * Overwritten by every instantiateItem call, so it refers to the most recently built page.
     */
    JCVideoPlayerStandard_map videoPlayer;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    @Override
    protected void setContentLayout() {
        setContentView(R.layout.video_details_map);
    }

    @Override
    protected void readIntent() {
        Intent intent = getIntent();
        // The unchecked cast expects the extra to be a serialized List of FileBrowser; the start
        // index defaults to 0.
        fileList = (List<FileBrowser>) intent.getSerializableExtra("localMediaFileList");
        currentPosition = initialPosition = intent.getIntExtra("video_position", 0);
        // A null "dir" marks local files in the delete logic; otherwise the files come from the
        // camera directory it names.
        sourceDir = intent.getStringExtra("dir");
        fromActivity = intent.getStringExtra("fromActivity");
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    protected void initViews() {
        initTitleBar(true, "");
        pager = (ViewPager) findViewById(R.id.view_pager);
        // ViewPager raises limits below 1 to 1, so neighbouring pages are still built.
        pager.setOffscreenPageLimit(0);
        pager.setPageMargin(5);
        pagerAdapter = new VideoPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(initialPosition);
        pager.addOnPageChangeListener(this);
        pager.setEnabled(false);
        // Shows a 1-based counter, e.g. "3/10" for index 2 of 10 files.
        setTitleText((initialPosition + 1) + "/" + fileList.size());

        publishButton = (ImageButton) findViewById(R.id.ib_publish);
        shareButton = (ImageButton) findViewById(R.id.ib_share);
        deleteButton = (ImageButton) findViewById(R.id.ib_delete);
        // Share and publish are hidden when no calling screen was named.
        if (!TextChecks.isNotEmpty(fromActivity)) {
            shareButton.setVisibility(View.GONE);
            publishButton.setVisibility(View.GONE);
        }
        publishButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);


        mapView = (MapView) findViewById(R.id.bmapView);
        // Built after the map view is found, because the controller takes its BaiduMap from that
        // view.
        mapController = new TrackMapController(this, mapView);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Publish and share both run the same share flow.
            case R.id.ib_publish:
            case R.id.ib_share:
                shareCurrentVideo();
                break;
            case R.id.ib_delete:
                showDeleteDialog();
                break;
        }
    }


    private void showDeleteDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(getString(R.string.sure_delete_video));
        dialog.setTitle(getString(R.string.prompt));
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Local case: deletes the thumbnail named after the file, then the file itself,
                // then drops it from the list.
                if (sourceDir == null) {
                    FileUtils.deleteFile(AppConstants.THUMBNAIL_DIR + File.separator + currentFile.fileName);
                    FileUtils.deleteFile(currentFile.filePath);
                    fileList.remove(currentFile);
                    refreshAfterDelete();
                    Logger.info("del:" + currentFile.filePath);
                } else {
                    String deletePath;
                    // Camera case: files from the share directory are addressed under
                    // "/SD/Share/F/", others by their bare file name.
                    if (AppConfig2.SHARE_VIDEO_DIR.equals(sourceDir)) {
                        deletePath = "/SD/Share/F/" + currentFile.fileName;
                    } else {
                        deletePath = currentFile.fileName;
                    }
                    // onAfter runs after success or error, so the local copy, the thumbnail and
                    // the list entry are removed whatever the camera answers.
                    CameraApi.getInstance().formatStorage(Video_map_Activity.this, deletePath, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {

                        }

                        @Override
                        public void onResponse(String response) {
                            Logger.info("delSingleFile onResponse=" + response);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            // The local copy is found by joining sourceDir with the file name
                            // taken from filePath.
                            FileUtils.deleteFile(sourceDir + File.separator + FileUtils.getFileName(currentFile.filePath));
                            FileUtils.deleteFile(AppConstants.THUMBNAIL_DIR + File.separator + currentFile.fileName);
                            fileList.remove(currentFile);
                            refreshAfterDelete();
                            Logger.info("delSingleFile onAfter");
                        }
                    });
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

    private void refreshAfterDelete() {
        showToast(getString(R.string.rem_video_deleted));
        notifyDeleteEvent();
        // getItemPosition returns POSITION_NONE, so this rebuilds every page from the shortened
        // list.
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(currentPosition);
        setTitleText((currentPosition + 1) + "/" + fileList.size());
        // After the last file is removed the activity reports completion and closes.
        if (fileList.size() == 0) {
            showMessage(getString(R.string.video_delete_complete));
            finish();
        }
    }

    private void notifyDeleteEvent() {
        FileBrowserHolder eventHolder = new FileBrowserHolder();
        eventHolder.fileBrowser = currentFile;
        // Posts the deleted entry on the default EventBus so other screens holding the same list
        // can drop it.
        EventBus.getDefault().post(eventHolder);
        Logger.info("notiEventDelete:" + new Gson().toJson(currentFile));
    }

    private void shareCurrentVideo() {
        String currentPath = currentFile.filePath;
        // Only when the phone is on the saved camera Wi-Fi: in "m_playback" mode (default
        // "m_preview") startRecording runs first and the Wi-Fi and UdpService steps wait for its
        // onAfter; otherwise they run at once. Either way the login check below does not wait for
        // them.
        if (WifiUtil.isSavedWifiConnected(wifiManager, this)) {
            String mode = Preferences.getString(Video_map_Activity.this, "c_model", "m_preview");
            if (mode.equals("m_playback")) {
                CameraApi.getInstance().startRecording(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        WifiUtil.connectSavedWifi(wifiManager, Video_map_Activity.this, false);
                        Video_map_Activity.this.stopService(new Intent(Video_map_Activity.this, UdpService.class));

                    }
                });
            } else {
                WifiUtil.connectSavedWifi(wifiManager, Video_map_Activity.this, false);
                Video_map_Activity.this.stopService(new Intent(Video_map_Activity.this, UdpService.class));
            }
        }
        int loginState = DvrApp.getInstance().getLoginState();
        // Any login state other than 1 sends the user to LoginActivity instead of sharing.
        if (loginState != 1) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        Intent intent = new Intent(this, ShareArticleActivity.class);
        List<FileBrowser> shareFileList = new ArrayList<>();
        shareFileList.add(currentFile);
        // Sends a one-element list with file_type 1 to the share screen.
        intent.putExtra("file_list", (Serializable) shareFileList);
        intent.putExtra("file_type", 1);
        startActivity(intent);
    }


    @Override
    public void onStartVideo() {
        Logger.debug("onStartVideo-----");
        // Guards against a position left past the end by deletions.
        if (currentPosition < fileList.size()) {
            //加载gps数据到list Points
            mapController.loadNmeaFile(fileList.get(currentPosition).getFilePath().replace(".MP4", ".NMEA"));
            // The 2000 ms delay gives the reader time to deliver fixes; drawTrack uses whatever
            // points holds when it runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mapController.drawTrack(mapController.points);

                }
            }, 2000);
        }
    }

    @Override
    public void onStopVideo() {
        Logger.debug("onStopVideo-----");
    }

    @Override
    public void onProgressChanged(int animatedPercent, int buffrePercent, int progress, int duration) {
        // Only percentages from 1 to 100 move the progress path.
        if (animatedPercent <= 100 && animatedPercent > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int pl = mapController.points.size();
                    // Integer scaling of playback position to a point index, e.g. progress 30000
                    // of duration 60000 with 120 points gives index 60; duration must be non-zero
                    // or the division throws.
                    int pxp = progress * pl / duration;
                    //打印进度信息
                    Logger.debug(duration + "&&&&&" + progress + "&&&" + animatedPercent + "&&&" + pl + "%%%%" + pxp);
                    if (pxp < pl) {
                        mapController.drawProgressIndex(pxp);
                    }
                }
            });

        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Uses the pager's current item rather than the callback's position argument, and keeps
        // currentFile in step with it.
        currentPosition = pager.getCurrentItem();
        currentFile = fileList.get(currentPosition);
    }

    @Override
    public void onPageSelected(int position) {
        Logger.info("currentPage=" + position);
        setTitleText((position + 1) + "/" + fileList.size());
        JCVideoPlayer.v();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class VideoPagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page,
            // which is how deletions show up.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FileBrowser fileBrowser = fileList.get(position);
            // Inflated without a parent; the view is attached by the addView call below.
            View itemView = LayoutInflater.from(Video_map_Activity.this).inflate(R.layout.video_map_page_view, null);
            videoPlayer = (JCVideoPlayerStandard_map) itemView.findViewById(R.id.video_view);
            videoPlayer.setUp(fileBrowser.filePath, 0, getString(R.string.app_name));
            videoPlayer.setVideoListener(Video_map_Activity.this);
            try {
                // Kind 1 is MediaStore's MINI_KIND; any failure is ignored and the player keeps
                // its default thumbnail.
                Bitmap bm = ThumbnailUtils.createVideoThumbnail(fileBrowser.filePath, 1);
                videoPlayer.thumbImageView.setImageBitmap(bm);
            } catch (Exception e) {

            }

            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {

            // Counts fileList directly, so the page count shrinks once deleted entries are
            // removed.
            return fileList.size();
        }
    }

}
