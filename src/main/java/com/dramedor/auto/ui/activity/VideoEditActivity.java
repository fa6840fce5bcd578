/*
 * Trims a segment out of a recorded video and hands the result to a share screen. initData reads
 * the inPath extra, derives the output path and starts LoadFileInfoTask, whose background
 * loadFileInfo fills the duration, formats and a default end time that the timeline and start
 * button then rely on. The timeline reports the chosen bounds through onSegmentStart and
 * onSegmentEnd, and the start button builds a MediaComposer over that region in setupComposer.
 * Composer callbacks become messages on messageHandler, which drives the progress dialog, a
 * delayed forced stop and the dialog that leads to openShareScreen with or without deleting the
 * source.
 */
package com.dramedor.auto.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.event.StringHolder;
import com.dramedor.auto.ui.device.UdpService;
import com.dramedor.auto.ui.widget.CustomDialog;
import com.dramedor.auto.utils.FileUtils;
import com.dramedor.auto.utils.LogUtils;
import com.dramedor.auto.utils.NetworkUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.VideoView.GpsInfo;
import dvr.vallator.com.ait_wifi_lib.VideoView.VideoInfo;
import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import dvr.vallator.com.ait_wifi_lib.util.WifiUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.m4m.MediaComposer;
import org.m4m.android.a_2;
import org.m4m.android.af;
import org.m4m.android.c;
import org.m4m.controls.TimelineItem;
import org.m4m.domain.bd;
import org.m4m.domain.bs;
import org.m4m.f;
import org.m4m.j;
import org.m4m.l;
import org.m4m.m;

public class VideoEditActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener,
        CustomDialog.OnDialogActionListener, TimelineItem.SegmentListener {

    /**
     * Built from the inPath extra; its a() string is what the http: checks, the source deletion
     * and the NMEA name lookup use.
     */
    protected l sourceFile;
    protected String outputPath = null;

    /**
     * Created and filled by loadFileInfo on the background thread, then read on the UI thread by
     * showPreviewFrame and handed to the timeline.
     */
    protected j fileReader = null;
    protected long durationUs = 0;
    protected long durationSec = 0;

    private long startTimeUs = 0;
    /**
     * Starts at 12 until loadFileInfo or onSegmentEnd replaces it; a value of zero keeps the start
     * button disabled.
     */
    private long endTimeUs = 12;

    protected org.m4m.a_2 audioFormat = null;
    protected m videoFormat = null;

    /**
     * Output resolution passed to the target video format, independent of the source size.
     */
    protected int targetWidth = 1280;
    protected int targetHeight = 720;

    /**
     * Defaults that are overwritten from the video format once loadFileInfo succeeds.
     */
    protected int sourceWidth = 640;
    protected int sourceHeight = 480;

    protected final String videoMime = "video/avc";
    protected int videoBitRate = 5000;
    protected final int frameRate = 30;
    protected final int iFrameInterval = 1;

    protected final String audioMime = "audio/mp4a-latm";
    protected final int audioSampleRate = 44100;
    protected final int audioChannelCount = 2;
    protected final int audioBitRate = 98304;

    protected MediaComposer composer;
    protected a_2 mediaFactory;

    /**
     * Set whenever the composer is stopped on purpose, so its b() callback deletes the output
     * instead of reporting completion; only the start button clears it.
     */
    private boolean stopRequested = false;
    protected ProgressBar progressBar;
    protected Button startButton;

    protected boolean fileInfoLoaded = false;
    /**
     * Set at the 96% progress report or on completion; it gates progress updates and whether the
     * delete-source dialog appears, and is cleared on resume, on error and by msgStop.
     */
    protected boolean cutFinished = false;
    /**
     * Set by either dialog button and by openShareScreen; once true, a later msgStopped no longer
     * reopens the delete-source dialog.
     */
    private boolean shareRequested = false;
    TimelineItem timeline;
    /**
     * Shown only by the msgRedo case; the other cases update its message or dismiss it.
     */
    CustomDialog progressDialog;
    /**
     * This activity is passed as its listener, so its buttons land in onOk and onCancel.
     */
    CustomDialog deleteSourceDialog;
    private String sourceFrom;

    /**
     * msgStop is the handler's own delayed forced stop, while msgStopped is posted by the
     * composer's d() callback; the values must stay distinct because they are switch cases.
     */
    private final int msgStop = 1;
    private final int msgProgress = 2;
    private final int msgError = 3;
    private final int msgFinished = 4;
    private final int msgStopped = 5;

    private final int msgRedo = 6;
    protected WifiManager wifiManager;
    /**
     * Stay 0 when GPS reading fails in initData; both are passed to the share screen.
     */
    float videoLat = 0;
    float videoLon = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Keeps the display on while the screen is open, so it does not time out during a long
        // cut.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_video_edit);
    }

    @SuppressLint("WifiManagerLeak")
    @Override
    protected void initData() {
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        String mediaPath = getIntent().getStringExtra("inPath");
        sourceFrom = getIntent().getStringExtra("from");
        // The output path depends only on the source file name, so it is fixed before the file is
        // opened.
        outputPath = buildSharePath(mediaPath);
        sourceFile = new l(mediaPath);
        LogUtils.logVerbose(mediaPath + "----" + sourceFile.a() + "---" + outputPath);

        // Loading runs off the UI thread; the timeline and start button are only enabled from its
        // result.
        new LoadFileInfoTask(sourceFile.a()).execute();
        progressDialog = new CustomDialog(
                this,
                null,
                getResources().getString(R.string.dvr_catch_loading),
                CustomDialog.TYPE_NO_CLICK_LOAD,
                null);
        // The progress text starts at 0% and is rewritten by each msgProgress.
        progressDialog.setMessage(getString(R.string.dvr_cut_video_doing, "0%"));
        progressDialog.setCancelable(false);
        deleteSourceDialog = new CustomDialog(
                this,
                null,
                getResources().getString(R.string.dvr_cut_video_delet_source),
                CustomDialog.TYPE_FINISH,
                this
        );
        deleteSourceDialog.setCancelable(false);
        deleteSourceDialog.setButtonTexts(getString(R.string.dvr_cut_video_sava_n), getString(R.string.dvr_cut_video_sava_y));
        // GPS extraction is best effort: any exception leaves videoLat and videoLon at 0.
        try {
            VideoInfo vi = new VideoInfo();
            GpsInfo mGpsInfo = vi.getOnePointGpsInfo(mediaPath);
            videoLat = (float) mGpsInfo.getDwLat();
            videoLon = (float) mGpsInfo.getDwLon();
        } catch (Exception e) {
        }
    }

    @Override
    protected void initViews() {
        setTitleBar(true, getString(R.string.dvr_cut_video_title));
        startButton = (Button) findViewById(R.id.buttonStart);
        startButton.setOnClickListener(this);
        // Wired with listener and handler here, and again in onLoadResult once a file is loaded.
        timeline = (TimelineItem) findViewById(R.id.timelineItem);   // 初次布局加载
        timeline.setEventsListener(this);
        timeline.pausePlayback();
        timeline.setmHandler(messageHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sources whose path contains http: are only usable while the saved Wi-Fi is connected;
        // otherwise restartToPreview is called instead.
        if (!sourceFile.a().contains("http:") ||
                WifiUtil.isSavedWifiConnected(wifiManager, VideoEditActivity.this)) {
            cutFinished = false;
            timeline.showSegment(1);
        } else {
            NetworkUtils.restartToPreview(this);
        }
    }

    private void deleteOutputFile() {
        FileUtils.deleteFile(outputPath);
    }

    @Override
    protected void onDestroy() {
        // Marking the stop as deliberate makes the composer's b() callback delete the partial
        // output.
        if (composer != null) {
            composer.stop();
            stopRequested = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels any cut in progress, and the dialogs and timeline preview are
        // closed with it.
        if (composer != null) {
            composer.stop();
            stopRequested = true;
        }
        if (deleteSourceDialog != null && deleteSourceDialog.isShowing()) {
            deleteSourceDialog.dismiss();
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (timeline != null) {
            timeline.pausePlayback();
        }
    }

    /**
     * Runs on the AsyncTask's background thread and returns true only when a video format was
     * found; any exception returns false with fileInfoLoaded cleared. Besides the duration fields
     * it sets the default endTimeUs that the start button checks.
     */
    protected boolean loadFileInfo() {
        boolean retVal = false;
        try {
            fileReader = new j(new a_2(getApplicationContext()));
            fileReader.a(sourceFile);

            durationUs = fileReader.f();
            // Converting to seconds truncates, so a clip of 59.9 s counts as 59 s against the
            // TimelineItem.maxSegmentSec limit.
            durationSec = TimeUnit.SECONDS.convert(durationUs, TimeUnit.MICROSECONDS);
            if (durationSec > TimelineItem.maxSegmentSec) {
                // Above TimelineItem.maxSegmentSec seconds the half-duration end is scaled down by maxSegmentSec /
                // durationSec; the multiplication comes first so the ratio does not truncate to zero.
                endTimeUs = durationUs / 2 * TimelineItem.maxSegmentSec / durationSec / 100;
            } else {
                // Example: a 10-second clip, durationUs 10,000,000, gets a default end of
                // 5,000,000 microseconds, its midpoint.
                endTimeUs = durationUs / 2;
            }
            LogUtils.logVerbose(endTimeUs + "------this is getFileInfo" + durationSec);
            videoFormat = (m) fileReader.d();
            // Audio is only read when a video format exists, so audioFormat stays null otherwise.
            if (videoFormat != null) {
                audioFormat = (org.m4m.a_2) fileReader.e();
            }

            if (videoFormat != null) {
                sourceWidth = videoFormat.b().width();
                sourceHeight = videoFormat.b().height();
                fileInfoLoaded = true;
                retVal = true;  // everything done!
            } else {
                LogUtils.logVerbose("--" + videoFormat.a() + "----this is format----" + audioFormat.a());
                retVal = false;
            }
        } catch (Exception ex) {
            fileInfoLoaded = false;
            retVal = false;
        }

        return retVal;
    }

    /**
     * Only tries a frame once a video format is loaded: it binds the holder's surface to
     * fileReader, then calls a(100L, buffer) with a one-byte buffer. Failures are swallowed, so a
     * missing preview never blocks editing.
     */
    protected void showPreviewFrame(SurfaceHolder holder) {
        if (videoFormat != null) {
            try {

                bd ibd = a_2.a.a(holder.getSurface());
                fileReader.a(ibd);

                ByteBuffer buffer = ByteBuffer.allocate(1);
                fileReader.a(100L, buffer);

            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        showPreviewFrame(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    protected void setupComposer() throws IOException {

        // Any earlier composer is stopped and dropped, so each run starts from a fresh one;
        // source, target, formats and cut region must all be set before startCut calls start().
        if (composer != null) {
            composer.stop();
            composer = null;
        }

        mediaFactory = new a_2(getApplicationContext());

        composer = new MediaComposer(mediaFactory, composerListener);
        composer.stop();
        composer.addSourceFile(sourceFile);
        composer.setTargetFile(outputPath);

        // Fixed target: 1280x720, bit rate 5000, 30 frames per second, key-frame interval 1,
        // whatever the source size.
        af videoFormatTmp = new af(videoMime, targetWidth, targetHeight);
        videoFormatTmp.a(videoBitRate);
        videoFormatTmp.b(frameRate);
        videoFormatTmp.c(iFrameInterval);

        composer.setTargetVideoFormat(videoFormatTmp);

        // The audio target is added only when the source had an audio format, reusing that
        // format's b() and c() values with the fixed bit rate and channel count.
        if (audioFormat != null) {
            c audioFormatTmp = new c(audioMime, audioFormat.b(), audioFormat.c());
            audioFormatTmp.c(audioBitRate);
            audioFormatTmp.e(audioChannelCount);
            composer.setTargetAudioFormat(audioFormatTmp);
        }

        // The cut region uses the microsecond bounds last reported by the timeline through onSegmentStart
        // and onSegmentEnd.
        bs cutRegion = new bs(startTimeUs, endTimeUs);
        // Only one source was added above, so index 0 is the file just set.
        composer.getSourceFiles().get(0).a(cutRegion);
    }

    /**
     * Halts timeline playback before composing, then builds and starts a new composer. Any setup
     * or start failure disables the start button and shows the exception message, falling back to
     * toString when the message is null.
     */
    public void startCut() {
        try {
            timeline.stopPlayback();
            timeline.pausePlayback();
            setupComposer();
            composer.start();
        } catch (Exception ex) {
            startButton.setEnabled(false);
            showMessageDialog(
                    ex.getMessage() != null ? ex.getMessage() : ex.toString(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }
            );
        }
    }

    @Override
    public void onSegmentStart(long l) {
        startTimeUs = l;
        if (endTimeUs == 0) {
            startButton.setEnabled(false);
        } else {
            startButton.setEnabled(true);
        }
        LogUtils.logVerbose("-onStartItem------" + startTimeUs);
    }

    @Override
    public void onSegmentEnd(long l) {
        // Only stores the bound; the button state is not re-evaluated until the next
        // onSegmentStart.
        endTimeUs = l;
    }


    /**
     * Each callback only posts to messageHandler or logs, so all dialog work happens there:
     * a(Exception) passes its message text, d() posts msgStopped, a() posts msgRedo and c() only
     * logs.
     */
    public f composerListener = new f() {
        @Override
        public void a(Exception exception) {
            Message msg = messageHandler.obtainMessage();
            msg.obj = exception.getMessage();
            msg.what = msgError;
            messageHandler.sendMessage(msg);
            LogUtils.logVerbose("this is ---onError");
        }

        @Override
        public void c() {
            LogUtils.logVerbose("this is ---onMediaPause");
        }

        @Override
        public void d() {
            messageHandler.sendEmptyMessage(msgStopped);
            LogUtils.logVerbose("this is ---onMediaStop");
        }

        @Override
        public void a(float progress) {
            Message msg = messageHandler.obtainMessage();
            // Example: 0.42 becomes 42, while 1.0 gives 100 % 100, which is 0; for non-negative
            // progress the value stays between 0 and 99.
            int progressIntVal = (int) (progress * 100) % 100;
            msg.arg2 = progressIntVal;
            msg.what = msgProgress;
            messageHandler.sendMessage(msg);
        }

        @Override
        public void b() {

            // Completion counts only when the run was not stopped on purpose; after a deliberate
            // stop the partial output is deleted here.
            if (!stopRequested) {
                cutFinished = true;
                messageHandler.sendEmptyMessage(msgFinished);
            } else {
                deleteOutputFile();
            }
            LogUtils.logVerbose("this is ---done");
        }

        @Override
        public void a() {
            messageHandler.sendEmptyMessage(msgRedo);
        }
    };

    /**
     * Created on the UI thread while the activity is constructed, so its cases can touch dialogs;
     * an exception inside any case is swallowed.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case msgProgress: {
                        int p = msg.arg2;
                        if (!cutFinished) {
                            // Only a report of exactly 96 marks the cut as finished and schedules
                            // a forced stop five seconds later; removing pending msgStop first
                            // keeps a single one queued. Later progress reports are ignored
                            // because cutFinished is now true.
                            if (p == 96) {
                                cutFinished = true;
                                messageHandler.removeMessages(msgStop);
                                messageHandler.sendEmptyMessageDelayed(msgStop, 5000);
                            }
                            progressDialog.setMessage(getString(R.string.dvr_cut_video_doing, p + "%"));

                        }
                        break;
                    }
                    case msgFinished: {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (cutFinished && (deleteSourceDialog != null) && !deleteSourceDialog.isShowing()) {
                            // Cancelling the queued stop keeps it from clearing cutFinished and
                            // deleting the output after the dialog is shown.
                            messageHandler.removeMessages(msgStop);
                            deleteSourceDialog.show();
                        }
                        break;
                    }
                    case msgStopped: {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        if (cutFinished && (deleteSourceDialog != null) && !deleteSourceDialog.isShowing()) {
                            messageHandler.removeMessages(msgStop);
                            // Once a share choice was made, a stop report must not reopen the
                            // dialog.
                            if (!shareRequested) {
                                deleteSourceDialog.show();
                            }
                        }
                        break;
                    }
                    case msgError: {
                        // Clearing cutFinished keeps a following stop report from offering the
                        // delete-source dialog.
                        cutFinished = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        String errorStr = (String) msg.obj;

                        showMessageDialog(getString(R.string.dvr_cut_video_fail) + "\n" + errorStr, null);
                        break;
                    }
                    case msgRedo: {
                        progressDialog.setMessage(getString(R.string.dvr_cut_video_redo));
                        progressDialog.show();
                        break;
                    }
                    // Fired five seconds after the 96% report: stopRequested makes b() delete the
                    // output, and clearing cutFinished keeps msgStopped from showing the
                    // delete-source dialog.
                    case msgStop: {
                        if (composer != null) {
                            stopRequested = true;
                            cutFinished = false;
                            composer.stop();
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            } catch (Exception exception) {
            }
        }
    };

    /**
     * execute is called without arguments, so params go unused and the constructor's mediaPath is
     * what reaches the timeline.
     */
    class LoadFileInfoTask extends AsyncTask<String, Void, Boolean> {

        private String mediaPath;

        public LoadFileInfoTask(String mediaPath) {
            this.mediaPath = mediaPath;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return loadInBackground(params);
        }

        protected Boolean loadInBackground(String... params) {
            return loadFileInfo();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onLoadResult(aBoolean);
        }

        /**
         * Runs on the UI thread. On success it rebinds the timeline and gives it mediaPath with
         * the shared fileReader; on failure the dialog's button closes the activity.
         */
        protected void onLoadResult(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                timeline = (TimelineItem) findViewById(R.id.timelineItem);
                timeline.setEventsListener(VideoEditActivity.this);
                timeline.pausePlayback();
                timeline.setmHandler(messageHandler);
                timeline.setMediaFileNamehttp(mediaPath, fileReader);
                startButton.setEnabled(true);
                timeline.setEnabled(true);
                // The start button follows the default end time set by loadFileInfo: a zero end
                // keeps it disabled.
                if (endTimeUs == 0) {
                    startButton.setEnabled(false);
                } else {
                    startButton.setEnabled(true);
                }
            } else {
                startButton.setEnabled(false);
                showMessageDialog(
                        getString(R.string.video_read_fail),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.buttonStart) {
            // Cleared before each run so an earlier deliberate stop does not make b() delete the
            // new output.
            stopRequested = false;
            if (!sourceFile.a().contains("http:") ||
                    WifiUtil.isSavedWifiConnected(this.wifiManager, VideoEditActivity.this)) {
                startCut();
            } else {

                NetworkUtils.restartToPreview(this);
            }

        } else if (i == R.id.buttonStop) {
            composer.stop();
        }
    }

    @Override
    public void onOk() {
        shareRequested = true;
        if (deleteSourceDialog != null && deleteSourceDialog.isShowing()) {
            deleteSourceDialog.dismiss();
        }
        if (shareRequested) stopDeviceService();
        openShareScreen(true);
    }

    @Override
    public void onCancel() {
        // Same as onOk except that openShareScreen keeps the source file.
        shareRequested = true;
        if (shareRequested) stopDeviceService();
        if (deleteSourceDialog != null && deleteSourceDialog.isShowing()) {
            deleteSourceDialog.dismiss();
        }
        openShareScreen(false);
    }
    //关闭设备连接网络生效
    public void stopDeviceService() {

        // Nothing happens unless the saved Wi-Fi is connected. In m_playback mode, read from the
        // c_model preference with m_preview as default, startRecording is requested first and the
        // Wi-Fi switch and UdpService stop wait for onAfter rather than onResponse or onError;
        // other modes do them at once.
        if (WifiUtil.isSavedWifiConnected(wifiManager, this)) {
            //同步状态
            String mode_str = Preferences.getPreference(this, "c_model", "m_preview");
            if (mode_str.equals("m_playback")) {
                CameraApi.getInstance().startRecording(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {}

                    @Override
                    public void onResponse(String response) {}

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        WifiUtil.connectSavedWifi(wifiManager, VideoEditActivity.this, false);
                        Intent intent = new Intent(VideoEditActivity.this, UdpService.class);
                        stopService(intent);
                    }
                });
            } else {
                WifiUtil.connectSavedWifi(wifiManager, this, false);
                Intent  intent = new Intent(this, UdpService.class);
                stopService(intent);
            }
        }
    }

    /**
     * Example: FILE0012.MP4 and EVENT0012.MP4 both become SHARE0012.MP4 under SHARE_VIDEO_DIR.
     * When the name contains FILE only FILE is replaced, and a name with neither word keeps its
     * name in the new directory.
     */
    private String buildSharePath(String mediaPath) {
        String oldFileName = FileUtils.getFileName(mediaPath);
        String newFileName;
        if (oldFileName.contains("FILE")) {
            newFileName = oldFileName.replace("FILE", "SHARE");
        } else {
            newFileName = oldFileName.replace("EVENT", "SHARE");
        }
        return AppConfig2.SHARE_VIDEO_DIR + File.separator + newFileName;
    }

    /**
     * Only a login state of 1 goes on; otherwise LoginActivity opens and nothing is deleted. With
     * deleteOldFile the source video and its NMEA companion are removed and the event posted
     * before ShareArticleActivity starts, and the activity then finishes; without it the editor
     * stays open beneath the share screen.
     */
    private void openShareScreen(boolean deleteOldFile) {
        DvrApp app = DvrApp.getInstance();
        FileBrowser browser = new FileBrowser();
        browser.setFilePath(outputPath);
        shareRequested = true;
        if (app.getLoginState() == 1) {
            if (deleteOldFile) {
                FileUtils.deleteFile(sourceFile.a());
                String fileName = FileUtils.getFileName(sourceFile.a());
                // The .MP4 replacement is case-sensitive, so only an upper-case extension maps to
                // the .NMEA name in THUMBNAIL_DIR.
                FileUtils.deleteFile(AppConstants.THUMBNAIL_DIR +
                        File.separator +
                        fileName.replace(".MP4", ".NMEA"));
                postSourceEvent();
            }
            Intent intent = new Intent(this, ShareArticleActivity.class);
            ArrayList<FileBrowser> list = new ArrayList<>();
            list.add(browser);
            // The share screen gets a one-item list holding outputPath, with file_type 1 and the
            // GPS point read in initData.
            intent.putExtra("file_list", list);
            intent.putExtra("file_type", 1);
            intent.putExtra("video_lat", videoLat);
            intent.putExtra("video_lon", videoLon);
            startActivity(intent);
            if (deleteOldFile) {
                finish();
            }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Posted after the source is deleted so EventBus subscribers know which list it came from; any
     * from value other than local_from is reported as http_from.
     */
    public void postSourceEvent() {
        StringHolder sourceFrom = new StringHolder();
        if (this.sourceFrom.equals("local_from")) {
            sourceFrom.text = "local_from";
        } else {
            sourceFrom.text = "http_from";
        }
        EventBus.getDefault().post(sourceFrom);
    }

    /**
     * Default back handling; onStop and onDestroy still stop a running composer as the activity
     * goes away.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

}
