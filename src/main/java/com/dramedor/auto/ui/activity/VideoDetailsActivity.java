/*
 * Shows locally stored shared videos one per page in a ViewPager and lets the user delete, publish
 * or share the video on screen. initData joins the videos of two share directories into one list
 * and reads the start index and the optional dir and fromActivity extras. initView relies on that
 * list and index, so initData must have run first. Paging keeps currentPage and currentFile up to
 * date, and every action works on that file. Publish and share may first send a recording command
 * to the camera, reconnect the saved Wi-Fi and stop UdpService before going on.
 */
package com.dramedor.auto.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.shared.base.text.util.StringUtils;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.event.FileBrowserHolder;
import com.dramedor.auto.ui.device.UdpService;
import com.dramedor.auto.ui.widget.JCVideoPlayerStandard_vallator;
import com.dramedor.auto.utils.FileUtils;
import com.google.gson.Gson;
import com.vallator.tdraccount.sdk.util.Logger;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.api.LocalFileProvider;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import dvr.vallator.com.ait_wifi_lib.util.WifiUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class VideoDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    WifiManager wifiManager;
    private ImageButton publishButton;
    private ImageButton shareButton;
    private ImageButton deleteButton;
    /**
     * Share-directory videos come first, then hidden-share ones; the pager, the title counter and
     * deletes all index into this one list.
     */
    private List<FileBrowser> fileBrowsers;
    private int videoPosition;
    private String fromActivity;
    /**
     * Null means the file is deleted locally only; when set, a camera request is sent before the
     * local copies are removed.
     */
    private String directory;
    private ViewPager viewPager;
    /**
     * Set only in onPageScrolled; read by refreshAfterDelete to keep the pager at the same index
     * after a removal.
     */
    private int currentPage;
    /**
     * Shared by delete, publish and share. It still points at a deleted entry until the next
     * scroll, which is why the delete log and event can use it.
     */
    private FileBrowser currentFile;
    private VideoPagerAdapter pagerAdapter;

    /**
     * Builds one page per list entry on demand; each page is a player set up for that entry's file
     * path.
     */
    class VideoPagerAdapter extends PagerAdapter {
        VideoPagerAdapter() {
        }

        public Object instantiateItem(ViewGroup container, int position) {
            FileBrowser fileBrowser = (FileBrowser) VideoDetailsActivity.this.fileBrowsers.get(position);
            View view = LayoutInflater.from(VideoDetailsActivity.this).inflate(R.layout.video_page_view, null);
            JCVideoPlayerStandard_vallator jcVideoPlayer = (JCVideoPlayerStandard_vallator) view.findViewById(R.id.video_view);
            jcVideoPlayer.setUp(fileBrowser.filePath, 0 ,VideoDetailsActivity.this.getString(R.string.app_name));
            try {
                // Any thumbnail failure is swallowed, so the page still shows a working player
                // with no preview image.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fileBrowser.filePath, 1);
                jcVideoPlayer.thumbImageView.setImageBitmap(bitmap);
            } catch (Exception e) {
            }
            // The inflated view is both added to the container and returned as the page key, which
            // isViewFromObject checks by identity.
            container.addView(view);
            return view;
        }

        public int getCount() {
            return VideoDetailsActivity.this.fileBrowsers.size();
        }

        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // POSITION_NONE: pages are rebuilt whenever the data set changes
        public int getItemPosition(Object object) {
            return -2;
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(128, 128);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.video_details);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Position from the intent refers to this joined list: with 3 share and 2 hidden videos,
        // index 3 is the first hidden video.
        this.fileBrowsers = LocalFileProvider.getInstance().listVideos(AppConfig2.SHARE_VIDEO_DIR);
        this.fileBrowsers.addAll(LocalFileProvider.getInstance().listVideos(AppConfig2.HIDDEN_SHARE_VIDEO_DIR));
        this.videoPosition = intent.getIntExtra("video_position", 0);
        this.directory = intent.getStringExtra("dir");
        this.fromActivity = intent.getStringExtra("fromActivity");
        this.wifiManager = (WifiManager) getSystemService("wifi");
    }

    @Override
    protected void initView() {
        initTitleBar(true, "");
        setTitleRightButton(R.drawable.fengxiang, true, new View.OnClickListener() {
            public void onClick(View v) {
                VideoDetailsActivity.this.stopPreviewAndShare();
            }
        });
        this.viewPager = (ViewPager) findViewById(R.id.view_pager);
        this.viewPager.setOffscreenPageLimit(0);
        this.viewPager.setPageMargin(5);
        this.pagerAdapter = new VideoPagerAdapter();
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setCurrentItem(this.videoPosition);
        this.viewPager.addOnPageChangeListener(this);
        this.viewPager.setEnabled(false);
        // Counter is one-based, so start index 3 in a 5-item list shows "4/5".
        setTitleText((this.videoPosition + 1) + "/" + this.fileBrowsers.size());
        this.publishButton = (ImageButton) findViewById(R.id.ib_publish);
        this.shareButton = (ImageButton) findViewById(R.id.ib_share);
        this.deleteButton = (ImageButton) findViewById(R.id.ib_delete);
        // Hiding share and publish applies only when the caller passed a non-empty fromActivity;
        // delete stays available either way.
        if (!StringUtils.isEmpty(this.fromActivity)) {
            this.shareButton.setVisibility(8);
            this.publishButton.setVisibility(8);
        }
        this.publishButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(this);
    }

    /**
     * Only the three bottom buttons are routed here; the title bar's right button calls
     * stopPreviewAndShare directly.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_delete:
                showDeleteDialog();
                return;
            case R.id.ib_publish:
                publishVideo();
                return;
            case R.id.ib_share:
                stopPreviewAndShare();
                return;
            default:
                return;
        }
    }

    /**
     * Nothing is removed until the positive button is pressed; cancel only closes the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getString(R.string.sure_delete_video));
        builder1.setTitle(getString(R.string.prompt));
        builder1.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (VideoDetailsActivity.this.directory == null) {
                    // Thumbnails are stored by file name under THUMBNAIL_DIR, so each delete
                    // removes both the video and its cached image.
                    FileUtils.deleteFile(AppConstants.THUMBNAIL_DIR + File.separator + VideoDetailsActivity.this.currentFile.fileName);
                    FileUtils.deleteFile(VideoDetailsActivity.this.currentFile.filePath);
                    // Removal is by object, so it relies on currentFile being the same instance
                    // held in the list.
                    VideoDetailsActivity.this.fileBrowsers.remove(VideoDetailsActivity.this.currentFile);
                    VideoDetailsActivity.this.refreshAfterDelete();
                    Logger.log("del:" + VideoDetailsActivity.this.currentFile.filePath);
                } else {
                    // Files of the share directory live under this path on the recorder's card
                    String path = AppConfig2.SHARE_VIDEO_DIR.equals(VideoDetailsActivity.this.directory) ? "/SD/Share/F/" + VideoDetailsActivity.this.currentFile.fileName : VideoDetailsActivity.this.currentFile.fileName;
                    // Local cleanup lives in onAfter rather than onResponse, so it is tied to the
                    // end of the request and not to the reply text.
                    CameraApi.getInstance().formatStorage(VideoDetailsActivity.this, path, new StringCallback() {
                        public void onResponse(String response) {
                            handleResponse(response);
                        }

                        public void handleResponse(String response) {
                            Logger.log("delSingleFile onResponse=" + response);
                        }

                        public void onError(Call call, Exception e) {
                        }

                        public void onAfter() {
                            super.onAfter();
                            // Local copy path is rebuilt from directory plus the name taken from
                            // filePath, not from filePath itself.
                            FileUtils.deleteFile(VideoDetailsActivity.this.directory + File.separator + FileUtils.getFileName(VideoDetailsActivity.this.currentFile.filePath));
                            FileUtils.deleteFile(AppConstants.THUMBNAIL_DIR + File.separator + VideoDetailsActivity.this.currentFile.fileName);
                            VideoDetailsActivity.this.fileBrowsers.remove(VideoDetailsActivity.this.currentFile);
                            VideoDetailsActivity.this.refreshAfterDelete();
                            Logger.log("delSingleFile onAfter");
                        }
                    });
                }
            }
        });
        builder1.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog deleteDialog = builder1.create();
        deleteDialog.show();
    }

    /**
     * Pages are rebuilt because getItemPosition returns POSITION_NONE. Reselecting currentPage
     * lets the next video move into the freed index. For example, deleting index 1 of 5 leaves 4
     * entries, shows the former third video and sets the title to "2/4". An empty list closes the
     * screen.
     */
    private void refreshAfterDelete() {
        showTip(getString(R.string.rem_video_deleted));
        postDeleteEvent();
        this.pagerAdapter.notifyDataSetChanged();
        this.viewPager.setCurrentItem(this.currentPage);
        setTitleText((this.currentPage + 1) + "/" + this.fileBrowsers.size());
        if (this.fileBrowsers.size() == 0) {
            showToast(getString(R.string.video_delete_complete));
            finish();
        }
    }

    /**
     * Sends the removed entry over the default EventBus so other screens holding this file can
     * drop it.
     */
    private void postDeleteEvent() {
        FileBrowserHolder holder = new FileBrowserHolder();
        holder.fileBrowser = this.currentFile;
        EventBus.getDefault().post(holder);
        Logger.log("notiEventDelete:" + new Gson().toJson(this.currentFile));
    }

    /**
     * Wi-Fi handling is asynchronous in playback mode. The login check and the launch of the share
     * screen run at once, without waiting for the camera reply.
     */
    private void publishVideo() {
        if (WifiUtil.isSavedWifiConnected(this.wifiManager, this)) {
            // Mode defaults to "m_preview". Unlike the share path, this path never writes the
            // preference back.
            String model = Preferences.getString(this, "c_model", "m_preview");
            if (model.equals("m_playback")) {
                CameraApi.getInstance().startRecording(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                    }

                    public void onError(Call call, Exception e) {
                    }

                    public void onAfter() {
                        super.onAfter();
                        WifiUtil.connectSavedWifi(VideoDetailsActivity.this.wifiManager, VideoDetailsActivity.this, false);
                        VideoDetailsActivity.this.stopService(new Intent(VideoDetailsActivity.this, UdpService.class));
                    }
                });
            } else {
                WifiUtil.connectSavedWifi(this.wifiManager, this, false);
                stopService(new Intent(this, UdpService.class));
            }
        }
        // Any state other than 1 sends the user to login, and the video is not passed on.
        if (DvrApp.getInstance().getLoginState() != 1) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        Intent detailIntent = new Intent(this, ShareArticleActivity.class);
        // Target screen takes a list, so the single current file is wrapped in a one-element list
        // with file_type 1.
        ArrayList<FileBrowser> fileBrowsers = new ArrayList();
        fileBrowsers.add(this.currentFile);
        detailIntent.putExtra("file_list", fileBrowsers);
        detailIntent.putExtra("file_type", 1);
        startActivity(detailIntent);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Reads the pager's current item instead of the position argument, so currentFile follows
        // the selected page even while another page is scrolling.
        this.currentPage = this.viewPager.getCurrentItem();
        this.currentFile = this.fileBrowsers.get(this.currentPage);
    }

    public void onPageSelected(int position) {
        Logger.log("currentPage=" + position);
        // Only the counter is refreshed here; currentFile is set by onPageScrolled.
        setTitleText((position + 1) + "/" + this.fileBrowsers.size());
        JCVideoPlayer.v();
    }

    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Same Wi-Fi and camera steps as publishVideo. Here an OK reply also stores "m_preview", and
     * sharing starts right away without waiting for the request.
     */
    private void stopPreviewAndShare() {
        if (WifiUtil.isSavedWifiConnected(this.wifiManager, this)) {
            String model = Preferences.getString(this, "c_model", "m_preview");
            if (model.equals("m_playback")) {
                CameraApi.getInstance().startRecording(this, new StringCallback() {
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        // Mode is switched only when the reply contains RESPONSE_OK; errors leave
                        // the stored mode as it was.
                        if (response.contains(AppConfig.RESPONSE_OK)) {
                            Preferences.putString(VideoDetailsActivity.this, "c_model", "m_preview");
                        }
                    }

                    public void onError(Call call, Exception e) {
                    }

                    public void onAfter() {
                        super.onAfter();
                        WifiUtil.connectSavedWifi(VideoDetailsActivity.this.wifiManager, VideoDetailsActivity.this, false);
                        VideoDetailsActivity.this.stopService(new Intent(VideoDetailsActivity.this, UdpService.class));
                    }
                });
            } else {
                WifiUtil.connectSavedWifi(this.wifiManager, this, false);
                stopService(new Intent(this, UdpService.class));
            }
        }
        shareCurrentFile();
    }

    private void shareCurrentFile() {
        // Does nothing if no page has been scrolled yet, since currentFile is only set in
        // onPageScrolled.
        if (this.currentFile != null) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("video/*");
            // The file is passed as a file Uri in the stream extra, and the chooser lets the user
            // pick the receiving app.
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(this.currentFile.filePath)));
            startActivity(Intent.createChooser(intent, getString(R.string.share_to)));
        }
    }
}
