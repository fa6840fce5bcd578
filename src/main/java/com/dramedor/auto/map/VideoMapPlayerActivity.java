/*
 * Plays a recorded video, taken from a local copy when one exists and otherwise from its remote
 * path, next to a map that shows the GPS track from a companion .NMEA file. Intent extras supply
 * the file and its folder. Player callbacks drive the map: onMapHide schedules loadTrack, which
 * loads the track and then posts a Handler message to draw it, and onSeekProgress moves a marker
 * and the speed readout. The popup and buttons download the video (optionally opening the editor
 * afterwards), delete it, or switch to the offline map screen. Downloads fetch the MP4 and then
 * its .NMEA, sharing the downloading, downloadDone and lastProgress flags with a progress dialog
 * whose dismissal cancels the transfer.
 */
package com.dramedor.auto.map;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.MapView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.event.FileBrowserHolder;
import com.dramedor.auto.event.FileEntryHolder;
import com.dramedor.auto.event.StringHolder;
import com.dramedor.auto.ui.activity.VideoEditActivity;
import com.dramedor.auto.ui.device.UdpService;
import com.dramedor.auto.ui.widget.JCVideoPlayerStandard_map;
import com.dramedor.auto.ui.widget.JCVideoPlayerStandard_map.PlayerListener;
import com.dramedor.auto.utils.FileUtils;
import com.dramedor.auto.utils.NetworkUtils;
import com.dramedor.auto.utils.SystemUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.google.gson.Gson;
import com.vallator.tdraccount.sdk.util.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.api.LocalFileProvider;
import dvr.vallator.com.ait_wifi_lib.util.WifiUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for its own buttons and popup items, and as the player's
 * PlayerListener. Delayed map and download-finish work runs through the Handler at the bottom, on
 * the main thread.
 */
public class VideoMapPlayerActivity extends BaseActivity implements View.OnClickListener,PlayerListener {
    //播放视频
    private JCVideoPlayerStandard_map videoPlayer;

    private WifiManager wifiManager;
    /**
     * Handler message codes: 1 draws or locates the map, 2 loads the track, 3 closes out a
     * finished download.
     */
    private static final int MSG_MAP_SHOW = 1;
    private static final int MSG_MAP_HIDE = 2;
    private static final int MSG_DOWNLOAD_DONE = 3;
    private static final int MSG_FLAG_4 = 4;

    /**
     * 编辑下载
     */
    private boolean downloadFromEdit = false;
    private ImageButton downloadButton;
    private ImageButton deleteButton;
    private ProgressDialog progressDialog;
    private String localPath;

    /**
     * 当前播放的视频信息
     */
    private FileBrowser currentFile;

    private View popupView;
    LinearLayout bottomParent;

    private PopupWindow popupWindow;
    private ImageView downloadView, mapShowView, deleteView, cutView;

    /**
     * Local folder where downloaded copies are looked up and saved; deleteVideo also uses it to
     * pick the device folder.
     */
    private String dirName;

    /**
     * 当前是否正在下载
     */
    private boolean downloading;

    /**
     * 进度条进度
     */
    private int lastProgress;

    /**
     * 是否正在删除
     */
    private boolean deleting;

    /**
     * 是否下载完成
     */
    private boolean downloadDone;

    /**
     * 保持播放器运行
     */
    private boolean keepPlaying = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this screen is shown, so playback is not cut off by the screen
        // timeout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.video_player_map);




    }

    @SuppressLint("WifiManagerLeak")
    @Override
    protected void onResume() {
        super.onResume();
        // The WifiManager is fetched again on every resume and stored in the field, because
        // switchToBaiduMap later reads it.
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // If the saved Wi-Fi network is no longer connected, the video source may be unreachable,
        // so control passes to NetworkUtils.restartToPreview.
        if (!WifiUtil.isSavedWifiConnected(wifiManager, this)) {
            NetworkUtils.restartToPreview(this);
        }
    }


    MapView mapView;
    /**
     * Owns the track data: points, which drives the progress index, and getFixes(), whose GpsPoint
     * entries supply speeds.
     */
    TrackMapController trackHelper;
    TextView speedText;






    @Override
    public void onSeekProgress(int percent, int secondaryProgress, int currentTimeProgress, int duration) {

        // Returns early while no track is loaded, so seeking before loadTrack finishes is ignored.
        if (null == trackHelper || null == trackHelper.points) {
            return;
        }

        // A percent of 0 is skipped, so the marker starts moving only after playback advances.
        if (percent <= 100 && percent > 0) {
            int size = trackHelper.points.size();
            // Maps elapsed time onto the point list proportionally. For example, 15000 of 60000
            // with 300 points gives index 75; time and duration must share units.
            int index =  currentTimeProgress * size / duration;

            if (index < size) {
                trackHelper.drawProgressIndex(index);

                if (trackHelper.getFixes() != null) {
                    int position = index;
                    int gpsSize = trackHelper.getFixes().size();
                    // The fix list can be shorter than points, so the index is clamped to its last
                    // entry. With index 75 and 50 fixes, speed comes from fix 49.
                    if (index >= gpsSize){
                        position = gpsSize - 1;
                    }

                    // The speed value is rounded to the nearest whole number before it is labelled
                    // km/h.
                    int speed = (int) Math.round(((GpsPoint) trackHelper.getFixes().get(position)).getSpeed().doubleValue());
                    speedText.setText(speed + " km/h");
                }
            }

        }
    }

    @Override
    public void onMapHide() {
        // Sends code 2 (MSG_MAP_HIDE), which runs loadTrack after one second. Removing any pending
        // copy first means repeated calls collapse into a single load.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2,1000);
    }

    @Override
    public void onMapShow() {
        // Sends code 1 (MSG_MAP_SHOW) one second later, debounced the same way, so the map is
        // drawn or located without reloading the track.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1,1000);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // currentFile and dirName come only from these extras. playVideo finishes the screen
            // if currentFile is missing, and the download and delete paths all depend on both
            // values.
            currentFile = (FileBrowser) intent.getSerializableExtra("localMediaFile");
            dirName = intent.getStringExtra("dir");

        }
        // Registration is needed for onEventUser, and onDestroy unregisters it.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void initViews() {

        initPopup();
        initTitle(true, getString(R.string.video_player));

        leftLayout = (FrameLayout)findViewById(R.id.fr_tv_left);
        leftLayout.setOnClickListener(this);

        setRightButton(R.drawable.fengxiang, true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPopup();
                }
            });
        videoPlayer = (JCVideoPlayerStandard_map) findViewById(R.id.video_view);
        // Routes seek and map-visibility callbacks from the player to this activity.
        videoPlayer.setVideoListener(this);

        downloadButton = (ImageButton)findViewById(R.id.ib_download);
        deleteButton = (ImageButton)findViewById(R.id.ib_delete);

        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        bottomParent = (LinearLayout)findViewById(R.id.bottom_parent);

        initMap();

        // playVideo reads currentFile and dirName, so initData must already have run when
        // initViews is called.
        playVideo();
        initProgressDialog();

    }


    public void initMap() {

        mapView = (MapView) findViewById(R.id.bmapView);
        trackHelper = new TrackMapController(this, mapView);
        speedText = (TextView) findViewById(R.id.show_map_info);
    }


    /**
     * Chooses the track source from where the video lives. A path containing ROOT_DIR_COPY is a
     * local copy whose .NMEA sits in NMEA_DIR under the same base name; otherwise the .NMEA next
     * to the remote MP4 is fetched. Only an upper-case ".MP4" suffix is swapped.
     */
    public void loadTrack() {
        if (currentFile != null) {

            if (currentFile.getFilePath().contains(AppConfig2.ROOT_DIR_COPY)){
                String path=AppConfig2.NMEA_DIR + File.separator + currentFile.getFileName().replace(".MP4",".NMEA");
                trackHelper.loadNmeaFile(path);
            }else {
                trackHelper.loadNmeaViaOkHttp(currentFile.getFilePath().replace(".MP4",".NMEA"));
            }

            // Waits two seconds before MSG_MAP_SHOW to give the load time to fill points; the
            // handler then decides between drawing the track and showing a location.
            handler.sendEmptyMessageDelayed(MSG_MAP_SHOW, 2000);
        }
    }


    private void initProgressDialog(){

        progressDialog = new ProgressDialog(this);
        // A horizontal style with determinate progress lets inProgress set whole percentages from
        // 0 to 100.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.rem_video_downloading));
        progressDialog.setProgress(0);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), cancelClickListener);
        progressDialog.setIndeterminate(false);
        // Back cannot close the dialog; it closes only through the Cancel button, a download
        // callback, the Handler or onPause, and each of these goes through dismissListener.
        progressDialog.setCancelable(false);
        progressDialog.setOnDismissListener(dismissListener);
    }

    /**
     * Left empty because pressing a dialog button already dismisses the dialog, and
     * dismissListener does the actual cancellation.
     */
    private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {


        }
    };

    /**
     * Every dismissal comes here, including those after a successful download. The request tagged
     * v_download is cancelled, a partial file is removed, and the player is reset to whichever
     * source now exists.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            Logger.d("this is -------onDismissListener");
            OkHttpUtils.getInstance().cancelTag("v_download");

            cleanupDownload();
            playVideo();
        }
    };

    /**
     * Finds the local copy by name and deletes it only while downloadDone is false, so a
     * half-written file goes but a finished download stays.
     */
    private void cleanupDownload(){
        String localPath = FileUtils.findFileInDirectory(FileUtils.getFileName(currentFile.filePath), dirName);
        if (localPath != null && !downloadDone){
            FileUtils.deleteFile(localPath);
        }
    }

    /**
     * Prefers the local copy over currentFile.filePath, so after a download the same screen
     * replays from disk.
     */
    private void playVideo() {
        JCVideoPlayer.v();
        // With no file to play, the screen shows an empty toast and closes.
        if (currentFile == null) {
            ToastUtils.showToast(this, "", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        //判断本地是否已经存在
        String name = FileUtils.getFileName(currentFile.filePath);
        String localPath = FileUtils.findFileInDirectory(name, dirName);
        String thumbnailPath;
        if (localPath != null){
            videoPlayer.a(localPath, 0, getString(R.string.app_name));
        }else{
            videoPlayer.a(currentFile.filePath, 0, getString(R.string.app_name));
        }

        // Image precedence: first a cached thumbnail in THUMBNAIL_DIR named after the video, then
        // a thumbPath that contains "thumb", and last a frame taken from the video itself.
        if (FileUtils.isExistingFile((thumbnailPath = AppConstants.THUMBNAIL_DIR + File.separator + FileUtils.getFileName(currentFile.filePath)))){
            Glide.with(this)
                    .load(thumbnailPath)
                    .placeholder(new ColorDrawable(Color.rgb(85, 85, 85)))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(videoPlayer.aj);
            Logger.log("localThumbnailPath:" + thumbnailPath);
        }else if (currentFile.thumbPath != null && currentFile.thumbPath.contains("thumb")){
            Glide.with(this)
                    .load(currentFile.thumbPath)
                    .placeholder(new ColorDrawable(Color.rgb(85, 85, 85)))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(videoPlayer.aj);
            Logger.log(currentFile.thumbPath);
        }else {
            // Any exception while taking the frame is swallowed, so the image stays unchanged
            // rather than the screen failing.
            try {
                videoPlayer.aj.setImageBitmap(ThumbnailUtils.createVideoThumbnail(currentFile.filePath, 1));
            }catch (Exception e){}
        }

    }

    @Override
    public void onClick(View v) {
        // The bottom buttons and the popup items share ids by action, so both routes end in the
        // same handlers.
        switch (v.getId()) {
            case R.id.ib_delete:
            case R.id.pop_iv_delete:
                confirmDelete();
                break;
            case R.id.ib_download:
            case R.id.pop_iv_download:
                // editMode false only downloads; the cut item passes true so the editor opens once
                // the download completes.
                downloadVideo(currentFile.filePath, dirName, false);


                break;
            case R.id.pop_iv_cut:
                downloadVideo(currentFile.filePath, dirName, true);

                break;
            case R.id.fr_tv_left:

                // The back area ends the screen directly; onPause then tears down the popup,
                // dialog and map messages.
                keepPlaying = false;
                finish();



                break;
            case R.id.pop_iv_map:

                confirmBaiduMap();

                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化相关popupWindow
     */
    private void initPopup() {

        popupView = getLayoutInflater().inflate(R.layout.popup_slide_map, null);
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        downloadView = (ImageView)popupView.findViewById(R.id.pop_iv_download);
        deleteView = (ImageView)popupView.findViewById(R.id.pop_iv_delete);
        mapShowView = (ImageView)popupView.findViewById(R.id.pop_iv_map);
        cutView = (ImageView)popupView.findViewById(R.id.pop_iv_cut);


        mapShowView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        cutView.setOnClickListener(this);

    }

    /**
     * 显示Popup
     */
    private void showPopup(){
        // The popup is anchored to bottom_parent and slides in at the bottom centre across the
        // full width.
        popupWindow.showAtLocation(findViewById(R.id.bottom_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.update();
    }

    /**
     * Needs at least 100 MB free; below that it only shows a message.
     */
    private void downloadVideo(String filePath, String localDir, final boolean editMode){

        if (SystemUtils.getAvailableStorageMb() < 100) {
            showMessage(getString(R.string.rem_sdcard_memory_not_enough));
            return;
        }

        String name = FileUtils.getFileName(filePath);
        String localPath = FileUtils.findFileInDirectory(name, localDir);

        // An existing local copy is never downloaded again. In edit mode the editor opens on that
        // copy; otherwise the user is told it is already downloaded.
        if (localPath != null) {

            if (editMode){
                showMessage(getString(R.string.edit_video_downloaded));
                Intent intent = new Intent(this, VideoEditActivity.class);
                intent.putExtra("inPath", localPath);
                intent.putExtra("from", "http_from");
                startActivity(intent);
            }else{
                showMessage(getString(R.string.rem_video_downloaded));
            }

        }else{
            // The Handler reads this flag after MSG_DOWNLOAD_DONE to decide whether to open the
            // editor.
            downloadFromEdit = editMode;
            JCVideoPlayer.v();
            this.localPath = localDir + File.separator + name;
            final String url = filePath;
            // The v_download tag is what dismissListener cancels. FileCallBack writes the body to
            // localDir under the same file name as the remote file.
            OkHttpUtils.get()//
                    .url(url)//
                    .tag("v_download")
                    .build()//
                    .execute(new FileCallBack(localDir, name)//
                    {
                        @Override
                        public void onBefore(Request request) {
                            super.onBefore(request);
                            if (editMode){
                                progressDialog.setMessage(getString(R.string.edit_video_syc));
                            }else
                                progressDialog.setMessage(getString(R.string.rem_video_downloading));
                            progressDialog.show();

                            // Reset at the start, so a dismissal during the transfer makes
                            // cleanupDownload delete the partial file.
                            downloadDone = false;

                        }


                        @Override
                        public void inProgress(float progress, final long total) {

                            // progress is a fraction, so 0.4567 becomes 45. total is in bytes:
                            // 52428800 gives 50 for the MB shown in the message.
                            final int percent=(int)(100*progress);
                            final int mTotal=(int)(total/1024/1024);
                            Logger.log(percent + "%  " + total);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The dialog text is rebuilt only when the whole percent
                                    // changes; lastProgress holds the last value across callbacks.
                                    if (lastProgress != percent){
                                        //更新文案

                                        String message;
                                        if (editMode){
                                            message = getString(R.string.edit_video_progress);
                                        }else
                                            message = String.format(getString(R.string.fmt_video_progress), mTotal);
                                        progressDialog.setMessage(message);
                                        progressDialog.setProgress(percent);
                                    }
                                    lastProgress = percent;
                                }
                            });

                            downloading = true;

                        }


                        // On failure the partial file is removed, the player is reset and the
                        // flags return to idle. Dismissing the dialog then runs dismissListener,
                        // which repeats the cleanup and playback reset.
                        @Override
                        public void onError(Call call, Exception e) {

                            cleanupDownload();
                            playVideo();
                            downloadFromEdit = false;
                            downloadDone = false;
                            downloading = false;
                            lastProgress = 0;
                            if (progressDialog != null && progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onAfter() {
                            // The short pause runs after onResponse. downloadDone, set in
                            // onFileReady, is the signal that the MP4 arrived and the .NMEA should
                            // follow.
                            super.onAfter();
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            if (downloadDone){
                                downloadNmea(url);
                            }
                        }

                        @Override
                        public void onResponse(File response) {

                            onFileReady(response);
                        }

                        // Posts a FileEntryHolder with the new local path so other screens can
                        // update, then points currentFile at the local file so later steps work on
                        // the copy.
                        public void onFileReady(File file) {
                            FileEntryHolder holder = new FileEntryHolder();
                            holder.fileBrowser = currentFile;
                            holder.name = file.getAbsolutePath();
                            // After this, currentFile.getFilePath() holds the local path, which
                            // openEditor passes to VideoEditActivity.
                            currentFile.setFilePath(file.getAbsolutePath());
                            EventBus.getDefault().post(holder);

                            downloadDone = true;
                        }
                    });
        }

    }



    /**
     * Fetches the track file stored beside the MP4 into NMEA_DIR under the matching name, so
     * loadTrack can later read it from disk for the local copy.
     */
    private void downloadNmea(String filePath){


        String nmeaUrl=filePath.replace(".MP4",".NMEA");
        String localMediaName = FileUtils.getFileName(filePath).replace(".MP4",".NMEA");



        // The finish message is sent three seconds later whether or not the .NMEA request
        // succeeds, so the dialog closes and the editor opens even without a track.
        handler.sendEmptyMessageDelayed(MSG_DOWNLOAD_DONE, 3000);
        LocalFileProvider.getInstance().downloadUrl(nmeaUrl, new FileCallBack( AppConfig2.NMEA_DIR, localMediaName) {

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);

            }


            @Override
            public void inProgress(float progress, final long total) {



            }


            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onAfter() {
                super.onAfter();
                // downloadDone is already true at this point, so the dismiss listener keeps the
                // MP4, and playVideo switches to the local copy.
                progressDialog.dismiss();
                downloadDone=true;
                downloading = false;
                lastProgress = 0;
            }

            @Override
            public void onResponse(File response) {

                onFileReady(response);
            }

            // A missing or non-file result is ignored; no further step depends on it.
            public void onFileReady(File file) {
                if (!file.isFile()){
                    return;
                }
            }
        });

    }

    /**
     * Passes the path that onFileReady changed to the local copy, with the same "from" value that
     * onEventUser watches for.
     */
    private void openEditor(){
        Intent intent = new Intent(this, VideoEditActivity.class);
        intent.putExtra("inPath", currentFile.getFilePath());
        intent.putExtra("from", "http_from");
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }

        // Dismissing here runs dismissListener, so leaving the screen mid-download cancels it and
        // deletes the partial file.
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();

        }
        JCVideoPlayer.v();

        // A delete in progress is cancelled through its del_tag request tag; its callback then
        // clears deleting.
        if (deleting){
            OkHttpUtils.getInstance().cancelTag("del_tag");
        }
        // Only map messages are removed; a pending MSG_DOWNLOAD_DONE still runs.
        handler.removeMessages(MSG_MAP_HIDE);
        handler.removeMessages(MSG_MAP_SHOW);
    }

    private void confirmDelete(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.sure_delete_video));
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deletion starts only after the user confirms.
                deleteVideo();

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

    /*
  切换百度地图
   */
    private void confirmBaiduMap(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.update_baidu_messgae));
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                switchToBaiduMap();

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

    private void switchToBaiduMap() {

        // When the saved Wi-Fi is connected, connectSavedWifi is called with false and UdpService
        // is stopped before the offline map screen opens.
        if (WifiUtil.isSavedWifiConnected(wifiManager,this)){
            WifiUtil.connectSavedWifi(wifiManager,getApplicationContext(),false);
            stopService(new Intent(getApplicationContext(), UdpService.class));
        }

        startActivity(new Intent(this, BaiduMapOffActivity.class));


    }

    private void deleteVideo() {


        // The device folder is chosen from dirName: shared, cycle or event recordings each map to
        // their own folder under /SD.
        String path = null;
        if (AppConfig2.SHARE_VIDEO_DIR.equals(dirName)) {
            path = "/SD/Share/F/" + currentFile.fileName;
        } else if (AppConfig2.CYCLE_DIR.equals(dirName)) {
            path = "/SD/Normal/F/" + currentFile.fileName;
        } else if (AppConfig2.EVENT_DIR.equals(dirName)) {
            path = "/SD/Event/F/" + currentFile.fileName;
        }

        // The companion track file on the device has the same path with .NMEA in place of .MP4.
        String nmeaPath=path.replace(".MP4",".NMEA");

        // Marks the delete as in progress so onPause can cancel its request by del_tag.
        deleting = true;
        CameraApi.getInstance().renameFile(this, path, "del_tag", new StringCallback() {
            @Override
            public void onResponse(String response) {
                logResponse(response);
            }

            private void logResponse(String response){
                Logger.log("delSingleFile onResponse=" + response);
            }

            // onAfter runs after either onResponse or onError, so this flag carries the outcome to
            // it.
            private boolean failed;

            @Override
            public void onError(Call call, Exception e) {
                failed = true;
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // On failure the flag is cleared and nothing is removed locally; the screen stays
                // open.
                if (failed) {
                    deleting = false;
                    return;
                }
                String fileName=FileUtils.getFileName(currentFile.filePath);
                // The cached thumbnail, local MP4 and local .NMEA are removed, matching the files
                // that playVideo and loadTrack would look for.
                FileUtils.deleteFile(AppConstants.THUMBNAIL_DIR + File.separator + currentFile.fileName);

                String localPathh=FileUtils.findFileInDirectory(fileName,dirName);
                if (localPathh!=null){
                    FileUtils.deleteFile(localPathh);
                    FileUtils.deleteFile(localPathh.replace(".MP4",".NMEA"));
                }


                // The same device request is sent for the .NMEA path with no callback, so its
                // result is not checked.
                CameraApi.getInstance().renameFile(VideoMapPlayerActivity.this,nmeaPath,"del_tag",null);

                notifyDeleted();
                deleting = false;
                // The screen closes after a successful delete, once notifyDeleted has posted a
                // FileBrowserHolder for other screens.
                finish();

                Logger.log("deleteVideo:" + new Gson().toJson(currentFile));
                Logger.log("delSingleFile onAfter");
            }
        });
    }

    /**
     * Shows the deleted message and posts the deleted FileBrowser so list screens can drop it.
     */
    private void notifyDeleted(){
        showMessage(getString(R.string.rem_video_deleted));
        FileBrowserHolder holder = new FileBrowserHolder();
        holder.fileBrowser = currentFile;
        EventBus.getDefault().post(holder);
    }

    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_MAP_SHOW:
                    // With fewer than 5 points the track is not drawn; the map is centred on the
                    // coordinates stored in DvrApp.
                    if (trackHelper.points.size() < 5) {
                        Logger.d("this is ----mapview gone-----");

                        Logger.d(DvrApp.getInstance().longitude + "__la____long____" + DvrApp.getInstance().latitude);
                        trackHelper.showLocation(DvrApp.getInstance().longitude, DvrApp.getInstance().latitude);
                    } else {
                        Logger.d("this is ----mapview show-----");

                        // Both the popup's map item and the map become visible only when there is
                        // a track to draw.
                        mapShowView.setVisibility(View.VISIBLE);
                        mapView.setVisibility(View.VISIBLE);
                        trackHelper.drawTrack(trackHelper.points);

                    }
                    break;
                case MSG_MAP_HIDE:
                    loadTrack();

                    break;
                case MSG_DOWNLOAD_DONE:
                    // Cancels any request tagged gps_download before closing the dialog.
                    OkHttpUtils.getInstance().cancelTag("gps_download");

                    if (progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    // Opens the editor only for a download started from the cut item, once the
                    // video is saved.
                    if (downloadFromEdit) {
                        openEditor();
                    }
                    downloadDone=true;
                    downloading = false;
                    lastProgress = 0;
                    break;

                default:
                    break;
            }

        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUser(StringHolder holder) {
        // Closes this screen when a StringHolder carrying "http_from" is posted, the same value
        // passed as "from" to VideoEditActivity.
        if (holder.text.equals("http_from"))
            finish();
    }
}
