/*
 * Plays one video from the camera's file list, preferring a copy already in the local download
 * directory over the remote path, and lets the user download or delete it. initData reads the
 * FileBrowser entry and the directory from the intent before initView starts playback, so
 * fileBrowser and dir must be set before any other method runs. Downloads go through OkHttpUtils
 * tagged "v_download", drive a horizontal progress dialog, and post a FileEntryHolder on the
 * EventBus when the file arrives. Dismissing that dialog cancels the request, removes an
 * incomplete file and restarts playback. Deletion sends a CameraApi request, then removes the
 * cached thumbnail and local copy, posts a FileBrowserHolder and closes the activity.
 */
package com.dramedor.auto.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.event.FileBrowserHolder;
import com.dramedor.auto.event.FileEntryHolder;
import com.dramedor.auto.ui.widget.JCVideoPlayerStandard_vallator;
import com.dramedor.auto.utils.FileUtils;
import com.dramedor.auto.utils.NetworkUtils;
import com.dramedor.auto.utils.SystemUtils;
import com.google.gson.Gson;
import com.vallator.tdraccount.sdk.util.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.util.WifiUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {

    private JCVideoPlayerStandard_vallator videoView;
    private ImageButton downloadButton;
    private ImageButton deleteButton;
    private FileBrowser fileBrowser;
    private String dir;
    private boolean downloading;
    private boolean deleting;
    /**
     * Cleared in onBefore and set in onAfter; deleteDownloadedFile keeps the local file only while
     * this is true.
     */
    private boolean downloadCompleted;
    private ProgressDialog progressDialog;
    /**
     * Last whole percentage shown in the dialog, so the dialog is redrawn only when the percentage
     * changes; reset to 0 in onAfter.
     */
    private int downloadProgress;
    private String downloadPath;
    private WifiManager wifiManager;

    /**
     * Does nothing itself; the dialog's negative button still dismisses the dialog, and
     * dismissListener does the cancel work.
     */
    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
        }
    };
    /**
     * Runs on every dismissal of the progress dialog: its cancel button, onAfter, or onPause.
     * downloadCompleted decides whether the local file survives.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Cancels any in-flight download carrying this tag; with none running it has no
            // effect.
            OkHttpUtils.getInstance().cancelTag("v_download");
            deleteDownloadedFile();
            playVideo();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display on while a video is watched or downloaded.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.video_player);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //检查是否为连接状态
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // Re-checked on every resume so that losing the saved camera Wi-Fi while paused sends the
        // user back through NetworkUtils.restartToPreview.
        if (!WifiUtil.isSavedWifiConnected(wifiManager, this)) {
            NetworkUtils.restartToPreview(this);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Every later method reads fileBrowser.filePath, so the launching intent is expected
            // to carry this extra.
            fileBrowser = (FileBrowser) intent.getSerializableExtra("localMediaFile");
            dir = intent.getStringExtra("dir");
        }
    }

    @Override
    protected void initView() {
        setupTitle(true, getString(R.string.video_player));
        videoView = (JCVideoPlayerStandard_vallator) findViewById(R.id.video_view);
        downloadButton = (ImageButton) findViewById(R.id.ib_download);
        deleteButton = (ImageButton) findViewById(R.id.ib_delete);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Playback starts first; the progress dialog is only needed once a download begins.
        playVideo();
        createProgressDialog();
    }

    private void createProgressDialog() {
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
     * Finds the file, by the name taken from the remote path, inside dir and deletes it only while
     * downloadCompleted is false. This removes what a cancelled or failed download left behind.
     */
    private void deleteDownloadedFile() {
        String fileName = FileUtils.getFileName(fileBrowser.filePath);
        String localMediaPath = FileUtils.findFileInDirectory(fileName, dir);
        if (localMediaPath != null && !downloadCompleted) {
            FileUtils.deleteFile(localMediaPath);
        }
    }

    private void playVideo() {
        JCVideoPlayer.v();
        String fileName = FileUtils.getFileName(fileBrowser.filePath);
        // A file of the same name already in dir is played locally; otherwise the remote filePath
        // is streamed.
        String localMediaPath = FileUtils.findFileInDirectory(fileName, dir);
        if (localMediaPath != null) {
            videoView.a(localMediaPath, 0, getString(R.string.app_name));
        } else {
            videoView.a(fileBrowser.filePath, 0,
                    getString(R.string.app_name));
        }

        // Thumbnail source, in order: a cached file with the same name under THUMBNAIL_DIR, then
        // the remote thumbPath, then a frame extracted from the video itself.
        String localThumbnailPath = AppConstants.THUMBNAIL_DIR + File.separator +
                FileUtils.getFileName(fileBrowser.filePath);
        if (FileUtils.isExistingFile(localThumbnailPath)) {
            Glide.with(this)
                    .load(localThumbnailPath)
                    .placeholder(new ColorDrawable(0xFF555555))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(videoView.aj);
            Logger.info("localThumbnailPath:" + localThumbnailPath);
        } else if (fileBrowser.thumbPath != null && fileBrowser.thumbPath.contains("thumb")) {
            Glide.with(this)
                    .load(fileBrowser.thumbPath)
                    .placeholder(new ColorDrawable(0xFF555555))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(videoView.aj);
            Logger.info(fileBrowser.thumbPath);
        } else {
            try {
                // An exception here is swallowed, leaving the thumbnail view as it was.
                Bitmap thumbnailBitmap =
                        ThumbnailUtils.createVideoThumbnail(fileBrowser.filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                videoView.aj.setImageBitmap(thumbnailBitmap);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_download:
                downloadVideo(fileBrowser.filePath, dir);
                break;
            case R.id.ib_delete:
                showDeleteConfirm();
                break;
        }
    }

    private void downloadVideo(String videoUrl, String destinationDir) {
        //检查是否有剩余空间
        long availableMemoryMB = SystemUtils.getAvailableStorageMb();
        // Requires at least 100 MB free; for example, 80 MB available shows the low-storage toast
        // and nothing is requested.
        if (availableMemoryMB < 100L) { //100MB
            showToast(getString(R.string.rem_sdcard_memory_not_enough));
            return;
        }

        final String fileName = FileUtils.getFileName(videoUrl);
        String localMediaPath = FileUtils.findFileInDirectory(fileName, destinationDir);
        // A same-named file already in the directory counts as downloaded, and no second copy is
        // fetched.
        if (localMediaPath != null) {
            showToast(getString(R.string.rem_video_downloaded));
            return;
        }

        JCVideoPlayer.v();

        downloadPath = destinationDir + File.separator + fileName;

        OkHttpUtils.get()
                .url(videoUrl)
                .tag("v_download")
                .build()
                .execute(new FileCallBack(destinationDir, fileName) {
                    @Override
                    public void onResponse(Object response) {
                        publishFile((File) response);
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        progressDialog.setMessage(getString(R.string.rem_video_downloading));
                        progressDialog.show();
                        // Cleared at the start so that dismissing the dialog mid-download deletes
                        // the partial file.
                        downloadCompleted = false;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Drops the partial file so the later lookup by name does not play it,
                        // then restarts playback from the remaining source.
                        deleteDownloadedFile();
                        playVideo();
                    }

                    // Posts the entry and the absolute path of the saved file so that EventBus
                    // subscribers can record the new local copy.
                    public void publishFile(File file) {
                        FileEntryHolder holder = new FileEntryHolder();
                        holder.fileBrowser = fileBrowser;
                        holder.name = file.getAbsolutePath();
                        org.greenrobot.eventbus.EventBus.getDefault()
                                .post(holder);
                    }

                    @Override
                    public void inProgress(float progress, long total) {
                        // progress is a fraction and total is in bytes. For example, 0.437 becomes
                        // 43, and 157286400 bytes become 150 MB through integer division.
                        final int progress_value = (int) (progress * 100);
                        final int total_length = (int) (total / 1024 / 1024);
                        Logger.info(progress_value + "%  " + total);
                        // The dialog is changed on the main thread, and only when the whole
                        // percentage differs from the last one shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadProgress != progress_value) {
                                    String progressMessage =
                                            String.format(getString(R.string.fmt_video_progress), total_length);
                                    progressDialog.setMessage(progressMessage);
                                    progressDialog.setProgress(progress_value);
                                }
                                downloadProgress = progress_value;
                            }
                        });
                        downloading = true;
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        progressDialog.dismiss();
                        downloadCompleted = true;
                        downloading = false;
                        downloadProgress = 0;
                    }
                });
    }

    /**
     * Only the positive button goes on to deleteVideo; the negative one just closes the dialog.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.sure_delete_video));
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteVideo();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create()
                .show();
    }

    /**
     * Maps the local directory constant to the camera's folder. For example, dir equal to
     * CYCLE_DIR and fileName "A.MOV" gives "/SD/Normal/F/A.MOV".
     */
    private void deleteVideo() {
        String path = null;
        if (AppConfig2.SHARE_VIDEO_DIR.equals(dir)) {
            path = "/SD/Share/F/" + fileBrowser.fileName;
        } else if (AppConfig2.CYCLE_DIR.equals(dir)) {
            path = "/SD/Normal/F/" + fileBrowser.fileName;
        } else if (AppConfig2.EVENT_DIR.equals(dir)) {
            path = "/SD/Event/F/" + fileBrowser.fileName;
        }
        // While set, onPause cancels requests tagged "del_tag".
        deleting = true;
        CameraApi.getInstance()
                .renameFile(VideoPlayerActivity.this, path, "del_tag", new StringCallback() {
                    @Override
                    public void onResponse(Object response) {
                        handleDeleteResponse((String) response);
                    }

                    public void handleDeleteResponse(String response) {
                        Logger.info("delSingleFile onResponse=" + response);
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        //删除文件后同时删除本地缓存文件
                        String fileName = FileUtils.getFileName(fileBrowser.filePath);
                        String thumbFilePath = AppConstants.THUMBNAIL_DIR + File.separator + fileBrowser.fileName;
                        FileUtils.deleteFile(thumbFilePath);
                        String localMediaFilePath = FileUtils.findFileInDirectory(fileName, dir);
                        if (localMediaFilePath != null) {
                            FileUtils.deleteFile(localMediaFilePath);
                        }
                        notifyVideoDeleted();
                        deleting = false;
                        finish();
                        Logger.info("deleteVideo:" + new Gson().toJson(fileBrowser));
                        Logger.info("delSingleFile onAfter");
                    }
                });
    }

    /**
     * Posts the deleted entry so that EventBus subscribers can drop it from their lists.
     */
    private void notifyVideoDeleted() {
        showToast(getString(R.string.rem_video_deleted));
        FileBrowserHolder holder = new FileBrowserHolder();
        holder.fileBrowser = fileBrowser;
        org.greenrobot.eventbus.EventBus.getDefault()
                .post(holder);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here fires dismissListener, so leaving the screen abandons a running download
        // and deletes its partial file.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        JCVideoPlayer.v();
        if (deleting) {
            OkHttpUtils.getInstance()
                    .cancelTag("del_tag");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
