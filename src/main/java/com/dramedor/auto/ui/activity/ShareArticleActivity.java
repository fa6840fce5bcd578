/*
 * Runs the publish screen for an article built from one video (file type 1) or a set of images
 * (file type 2) passed in the intent. Setup reuses or fetches an upload token, derives storage
 * keys, URLs and a cover image, loads channels, and geocodes a location once the network is up.
 * Publishing is a chain of EventBus events: each plain upload result reaches onEventCommonUpload,
 * which starts the next upload or the final article upload, whose result arrives at
 * onEventUploadArticle. The uploading, cancelled, uploadIndex and uploadTask fields are shared by
 * that chain and by the loading dialog's listeners.
 */
package com.dramedor.auto.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.MainActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.ChannelAdapter;
import com.dramedor.auto.adapter.FileImageAdapter;
import com.dramedor.auto.api.IOSS;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.api.impl.BaiduGeoCoderResult;
import com.dramedor.auto.api.impl.OSSImpl;
import com.dramedor.auto.api.impl.OSSingleUploadArticle;
import com.dramedor.auto.api.impl.SystemImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.dao.ChannelDao;
import com.dramedor.auto.dao.UploadTokenDao;
import com.dramedor.auto.event.MapPointHolder;
import com.dramedor.auto.event.FlagHolder;
import com.dramedor.auto.event.TextPairHolder;
import com.dramedor.auto.event.UploadResultHolder;
import com.dramedor.auto.model.Channel;
import com.dramedor.auto.model.ImageOssInfo;
import com.dramedor.auto.model.VideoOssInfo;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.request.Attach;
import com.dramedor.auto.net.request.UploadArticleReq;
import com.dramedor.auto.net.response.LoadLocalInfoRsp;
import com.dramedor.auto.net.response.LoadUploadTokenOauthOssRsp;
import com.dramedor.auto.ui.widget.LoadingDialogHelper;
import com.dramedor.auto.ui.widget.VallatorAnnouncementDialog;
import com.dramedor.auto.utils.BitmapUtils;
import com.dramedor.auto.utils.FileUtils;
import com.dramedor.auto.utils.LocationHelper;
import com.dramedor.auto.utils.PhoneInfoUtils;
import com.dramedor.auto.utils.PreferenceUtils;
import com.dramedor.auto.utils.SystemUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.dinuscxj.itemdecoration.LinearOffsetsItemDecoration;
import com.vallator.tdraccount.sdk.database2.CurrentUserDao;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.PhoneData;
import com.vallator.tdraccount.sdk.util.Logger;

import dvr.vallator.com.ait_wifi_lib.VideoView.GpsInfo;
import dvr.vallator.com.ait_wifi_lib.VideoView.VideoInfo;
import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文章发布
 */
public class ShareArticleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent key for a serializable List of FileBrowser entries; in video mode only the first
     * entry is used.
     */
    public static final String EXTRA_FILE_LIST = "file_list";
    /**
     * Intent key for the file type, 1 for video and 2 for images; initData falls back to 0 when
     * the extra is absent.
     */
    public static final String EXTRA_FILE_TYPE = "file_type";
    /**
     * Intent keys for a known video position; loadVideoLocation uses them when either one differs
     * from NO_LOCATION, and otherwise reads the first GPS point from the video file.
     */
    public static final String EXTRA_VIDEO_LAT = "video_lat";
    public static final String EXTRA_VIDEO_LON = "video_lon";
    /**
     * Sentinel for a missing coordinate, far outside any valid latitude or longitude, so it cannot
     * match a real position.
     */
    private static final float NO_LOCATION = -10000.0f;
    private EditText titleEdit;
    private RecyclerView channelRecycler;
    private ChannelAdapter channelAdapter;
    private RecyclerView coverRecycler;
    private FileImageAdapter coverAdapter;
    /* 发布位置 */
    private ImageView privateIcon;
    private TextView locationText;
    private RelativeLayout declarationLayout;
    private ImageView declarationCheck;
    /* 加载提示框 */
    private Dialog loadingDialog;
    /* 当前用户信息 */
    private CurrentLoginUser currentUser;
    /* 文章OSS存储地址信息 */
    private LoadUploadTokenOauthOssRsp uploadToken;
    /* 视频OSS信息 */
    private VideoOssInfo videoOss;
    /* 图片OSS信息列表 */
    private List<ImageOssInfo> imageOssList;
    /* 图片缩略图OSS信息列表 */
    private List<ImageOssInfo> thumbOssList;
    /* 本次发布的选中频道 */
    private Channel selectedChannel;

    /* 传入的文件列表 */
    private List<FileBrowser> files;

    /* 文件类型 2 图文 ，1  视频*/
    private int fileType;

    /* 文章发布位置是否可见，默认打开 */
    private boolean locationVisible = true;
    /* 声明是否勾选，默认已勾选 */
    private boolean declarationAgreed = true;
    /* 视频封面是否生成成功 */
    private boolean thumbReady = true;

    /**
     * The five mood labels, indexed 0 to 4 in the same order as moodSelected, moodNames and
     * moodBackgrounds.
     */
    private TextView mood1Text;
    private TextView mood2Text;
    private TextView mood3Text;
    private TextView mood4Text;
    private TextView mood5Text;

    /**
     * Per-mood selection flags, 1 for selected and 0 otherwise; buildMoodText reads them in index
     * order.
     */
    private int[] moodSelected = {0, 0, 0, 0, 0};

    /**
     * Comma-joined names of the selected moods, rebuilt after each toggle and sent as the
     * request's tags only when non-empty.
     */
    private String selectedMoods = "";

    /**
     * Display names read from string resources in initData, parallel to moodSelected.
     */
    private String[] moodNames;

    /* 当前视频纬度和经度 */
    float videoLat = 0.0f;
    /**
     * Both hold NO_LOCATION after initData when the intent carried no coordinates; the 0.0 initial
     * values remain only if there is no intent at all.
     */
    float videoLon = 0.0f;

    /* 当前上传第几个图片信息 */
    private int uploadIndex = -1;
    /* 上传是否正在进行中 */
    private boolean uploading = false;
    /* 是否是取消操作 */
    private boolean cancelled = false;

    /**
     * Handle to the article upload started by uploadArticleEx; it stays null while plain
     * uploadCommon uploads run, and is cleared when the article result arrives or the upload is
     * cancelled.
     */
    private OSSingleUploadArticle uploadTask;

    /**
     * Selected-state backgrounds for the five moods, indexed like moodSelected.
     */
    private int[] moodBackgrounds = {
            R.drawable.channel_item_bg_selected1,
            R.drawable.channel_item_bg_selected2,
            R.drawable.channel_item_bg_selected3,
            R.drawable.channel_item_bg_selected4,
            R.drawable.channel_item_bg_selected5
    };

    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    //当网络异常的时候，如果网络连接恢复后重新查询位置
    private boolean waitingNetwork = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_share_article);
    }

    /**
     * initViews and prepareUploadInfo read files, fileType and currentUser, so these must be set
     * before initViews runs.
     */
    @Override
    protected void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            // Unchecked cast of the serializable extra; without the extra files stays null and
            // prepareUploadInfo returns without building any upload info.
            files = (List<FileBrowser>) intent.getSerializableExtra(EXTRA_FILE_LIST);
            fileType = intent.getIntExtra(EXTRA_FILE_TYPE, 0);
            videoLat = intent.getFloatExtra(EXTRA_VIDEO_LAT, NO_LOCATION);
            videoLon = intent.getFloatExtra(EXTRA_VIDEO_LON, NO_LOCATION);
        }
        moodNames = new String[]{getString(R.string.mood_1), getString(R.string.mood_2),
                getString(R.string.mood_3), getString(R.string.mood_4), getString(R.string.mood_5)};

        currentUser = CurrentUserDao.getInstance().getCurrentUser(this);

        // Kept for onTouchEvent, which hides the soft keyboard on a tap that no view consumes.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 输入法管理对象
        //注册EventBus
        EventBus.getDefault().register(this);
    }


    @Override
    protected void initViews() {
        showBack(true);
        initToolbar();

        setTitle(getString(R.string.publish));

        // The toolbar's right button is the only path into publish.
        setRightButton(getString(R.string.finish), true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publish();
            }
        });

        channelRecycler = (RecyclerView) findViewById(R.id.rv_channel);
        coverRecycler = (RecyclerView) findViewById(R.id.rv_article_cover);
        locationText = (TextView) findViewById(R.id.tv_location);
        titleEdit = (EditText) findViewById(R.id.et_article_title);

        //禁止输入表情符号
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Scans the characters before the cursor and deletes each one for which
                // isValidChar returns true, which includes surrogate halves, so an emoji typed or
                // pasted into the title is removed; each delete edits the same Editable and fires
                // this watcher again.
                for (int j = 0; j < titleEdit.getSelectionStart(); j++) {
                    if (isValidChar(editable.charAt(j))) {
                        titleEdit.getText().delete(j, j + 1);
                    }
                }

            }
        });
        privateIcon = (ImageView) findViewById(R.id.iv_private);
        privateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePrivate();
            }
        });
        declarationCheck = (ImageView) findViewById(R.id.iv_declaration);
        declarationCheck.setImageResource(R.drawable.check_box_true);
        declarationCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeclarationClick();
            }
        });
        // The whole declaration row behaves the same as the checkbox icon.
        declarationLayout = (RelativeLayout) findViewById(R.id.tv_declaration);
        declarationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeclarationClick();
            }
        });

        mood1Text = (TextView) findViewById(R.id.mood_1);
        mood2Text = (TextView) findViewById(R.id.mood_2);
        mood3Text = (TextView) findViewById(R.id.mood_3);
        mood4Text = (TextView) findViewById(R.id.mood_4);
        mood5Text = (TextView) findViewById(R.id.mood_5);

        mood1Text.setOnClickListener(this);
        mood2Text.setOnClickListener(this);
        mood3Text.setOnClickListener(this);
        mood4Text.setOnClickListener(this);
        mood5Text.setOnClickListener(this);

        // initUploadToken must run before initCoverList: with a cached token, prepareUploadInfo
        // creates videoOss synchronously, and the cover list needs it for the video snapshot path.
        initChannels();
        initUploadToken();
        initCoverList();
        initDeclaration();
        initLocation();


        // The connectivity receiver, not initViews, starts the image or video location lookup, so
        // the lookup happens once a network is available.
        registerNetworkReceiver();

    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * An available network starts one location lookup while waitingNetwork is set, then clears the
     * flag so later broadcasts do not repeat it; losing the network sets the flag again and shows
     * a timeout toast, so the lookup reruns on reconnect. File types other than 1 and 2 leave the
     * flag set and start nothing.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();//获取网络连接对象
                if (networkInfo != null && networkInfo.isAvailable()) {//判断网络变化
                    if (waitingNetwork) {
                        if (fileType == 2) {
                            waitingNetwork = false;
                            loadImageLocation();//图片加载图片位置
                        } else if (fileType == 1) {
                            waitingNetwork = false;
                            loadVideoLocation();//视频加载视频位置
                        }
                    }
                } else {
                    waitingNetwork = true;
                    ToastUtils.showToast(ShareArticleActivity.this, getString(R.string.rem_connect_outtime), Toast.LENGTH_SHORT);
                }
            }
        }
    };


    private void initCoverList() {
        // For video this runs twice. The first run is from initViews, after initUploadToken. The
        // second run is on the UI thread once the snapshot has been written. If the token had to
        // be fetched, videoOss is still null on the first run and the list is built on the second.
        if (fileType == 1) {
            // With a token present, videoOss is null when prepareUploadInfo returned early for a
            // null or empty file list, and the screen then closes; with no token yet, the list
            // waits for the run after the snapshot is written.
            if (videoOss == null) {
                if (uploadToken != null) {
                    finish();
                }
                return;
            }
            // The adapter shows the first file's thumbnail from this snapshot path; on the first
            // run the background thread may not have written the file yet, and the second run
            // builds the adapter again.
            files.get(0).setThumbPath(videoOss.videoSnapshotPath);
        }
        coverAdapter = new FileImageAdapter(files, fileType, this, null);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        coverRecycler.setLayoutManager(manager);
        coverRecycler.setHasFixedSize(true);
        LinearOffsetsItemDecoration decoration = new LinearOffsetsItemDecoration(0);
        decoration.setItemOffsets(4);
        coverRecycler.addItemDecoration(decoration);
        coverRecycler.setAdapter(coverAdapter);
    }

    /**
     * A cached token lets the upload info be built right away; otherwise it is fetched and
     * prepareUploadInfo runs from the success callback, and until then uploadToken stays null, so
     * publish refuses to start.
     */
    private void initUploadToken() {
        uploadToken = UploadTokenDao.getInstance().get(this);
        if (uploadToken == null) {
            loadUploadToken(currentUser);
        } else {
            prepareUploadInfo();
        }
    }

    /**
     * For each file this derives the object key, the local path and the public URL
     * endpoint/bucket/directory/key that publish uses. For images it produces a list whose entry 0
     * is the cover and whose entries from 1 are the originals; for video it fills videoOss and
     * writes the snapshot on a background thread. Both uploadToken and currentUser must be
     * non-null.
     */
    private void prepareUploadInfo() {
        if (files == null || files.isEmpty()) return;
        if (fileType == 2) {
            imageOssList = new ArrayList<>();
            thumbOssList = new ArrayList<>();
            for (FileBrowser file : files) {
                ImageOssInfo imageOssInfo = new ImageOssInfo();
                // Each image gets a fresh jpg object key built from the user id; the same key is
                // the object name in storage and the last segment of its URL.
                String fileName = SystemUtils.buildFileName(currentUser.userId, null, "jpg");
                String oss_url = String.format("%s/%s/%s/%s", uploadToken.getEndpoint(), uploadToken.getBucket(),
                        imageOssInfo.directory, fileName);
                imageOssInfo.imagePath = file.filePath;
                imageOssInfo.ossImageUrl = oss_url;
                imageOssInfo.imageObjectKey = fileName;
                imageOssList.add(imageOssInfo);
                // Only the first file gets a thumbnail, which becomes the cover.
                if (file != files.get(0)) {
                    continue;
                }

                try {
                    //生成缩略图
                    ImageOssInfo thumbInfo = new ImageOssInfo();

                    String thumb_name = "thumb_" + fileName;
                    String path = file.filePath;
                    // Derives the thumbnail's name from the original's: '/x/y/z/IMG1.jpg' becomes
                    // '/x/y/z/IMG1_thumb', and only 'IMG1_thumb' is kept below; a name without a
                    // .jpg or .JPG ending just gets '_thumb' appended.
                    if (path.endsWith(".jpg")) {
                        path = path.replace(".jpg", "_thumb");
                    } else if (path.endsWith(".JPG")) {
                        path = path.replace(".JPG", "_thumb");
                    } else {
                        path = path + "_thumb";
                    }

                    Bitmap bitmap = BitmapUtils.decodeFile(file.filePath, 1280, 720);
                    // If decoding fails, the original is added a second time, giving [A, A, B] for
                    // files A and B, so entry 0 still serves as the cover and the originals still
                    // start at index 1.
                    if (bitmap == null) {
                        //缩略图生成失败的时候进行普通上传
                        imageOssList.add(imageOssInfo);
                        continue;
                    }
                    String thumb_url = String.format("%s/%s/%s/%s", uploadToken.getEndpoint(), uploadToken.getBucket(),
                            imageOssInfo.directory, thumb_name);

                    //生成缩略图文件流

                    File mbucket = new File(file.filePath);
                    // The thumbnail goes in a 'thumb' folder two levels above the original: for
                    // '/x/y/z/IMG1.jpg' that is '/x/y/thumb'. If a parent is missing,
                    // getParentFile returns null and the exception is caught below. The list then
                    // holds only the original for this file, so a single image yields a one-entry
                    // list.
                    File filesPath = mbucket.getParentFile().getParentFile(); //得到文件的上两级目录
                    String dir = filesPath.getAbsolutePath();
                    // 保存缩略图路径
                    File dirFile = new File(dir, "/thumb");
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    thumbInfo.imagePath = BitmapUtils.saveToFile(bitmap, dirFile, path.substring(path.lastIndexOf("/") + 1)).getAbsolutePath();

                    // The thumbnail shares the original's storage directory, and its key is the
                    // original's key with a 'thumb_' prefix.
                    thumbInfo.ossImageUrl = thumb_url;
                    thumbInfo.imageObjectKey = thumb_name;
                    // The thumbnail is inserted at the front, while originals are appended in
                    // file order. For files A and B the list becomes [thumbA, A, B], so
                    // entry 0, which is the cover, is the first file's thumbnail.
                    imageOssList.add(0, thumbInfo);
                } catch (Exception e) {
                }
            }
        } else {
            // Video mode uses only the first file.
            final String videoPath = files.get(0).filePath;
            videoOss = new VideoOssInfo();
            videoOss.videoSnapshotObjectKey = SystemUtils.buildFileName(currentUser.userId, "snapshot", "jpg");
            // The local snapshot path is the thumbnail directory plus the object key; onDestroy
            // deletes this file.
            videoOss.videoSnapshotPath = String.format("%s%s%s", AppConstants.THUMBNAIL_DIR, File.separator, videoOss.videoSnapshotObjectKey);
            // The snapshot is made off the UI thread. A null frame clears thumbReady, which then
            // blocks publish, and in either case initCoverList reruns on the UI thread. Until the
            // thread finishes, thumbReady keeps its default of true.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath,
                            MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    if (bitmap == null) {
                        thumbReady = false;
                    }
                    BitmapUtils.saveToPath(bitmap, videoOss.videoSnapshotPath);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initCoverList();

                        }
                    });
                }
            }).start();
            // These URLs are set on the calling thread right after the snapshot thread starts and
            // do not depend on its result.
            videoOss.ossVideoSnapshotUrl = String.format("%s/%s/%s/%s", uploadToken.getEndpoint(), uploadToken.getBucket(),
                    videoOss.snapshotDir, videoOss.videoSnapshotObjectKey);
            videoOss.videoPath = videoPath;
            videoOss.videoObjectKey = SystemUtils.buildFileName(currentUser.userId, null, "mp4");
            videoOss.ossVideoUrl = String.format("%s/%s/%s/%s", uploadToken.getEndpoint(), uploadToken.getBucket(),
                    videoOss.videoDir, videoOss.videoObjectKey);
        }
    }

    /**
     * Asks the location helper for a fix and stops the client on the callback. The app-wide fields
     * are updated only with non-zero or non-empty values, so an empty fix keeps the previous ones.
     */
    private void initLocation() {
        LocationHelper.requestLocation(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                DvrApp app = DvrApp.getInstance();
                app.locationClient.stop();
                // app.latitude receives the longitude and app.longitude the latitude; the request
                // builders read them crosswise, so a request's latitude field carries the reported
                // latitude.
                app.latitude = bdLocation.getLongitude() == 0 ? app.latitude : bdLocation.getLongitude();
                app.longitude = bdLocation.getLatitude() == 0 ? app.longitude : bdLocation.getLatitude();
                app.radius = bdLocation.getRadius() == 0 ? app.radius : bdLocation.getRadius();
                app.city = TextUtils.isEmpty(bdLocation.getAddrStr()) ? app.city : bdLocation.getAddrStr();
                // The city is shown only when the text is still empty, so a geocoded address that
                // onEventLocationUpload set first is kept.
                if (TextUtils.isEmpty(locationText.getText())) {
                    locationText.setText(app.city);
                }
            }
        });
    }

    /**
     * geoLatitude and geoLongitude hold the point sent to the geocoder and later the geocoded
     * result; once locationAddress is non-empty, it and these coordinates replace the app's city
     * and position in every request.
     */
    InputMethodManager inputMethodManager;
    BaiduGeoCoderResult geoCoder;
    String locationAddress, recordedAddress;
    float geoLatitude, geoLongitude;

    //查询图片地址，通过原图的exif标签
    private void loadImageLocation() {
        geoCoder = new BaiduGeoCoderResult(this);
        //查询原图的位置
        files.get(0).getFilePath();
        ArrayList getlist = BitmapUtils.readExifLocation(files.get(0).getFilePath());
        try {
            if (getlist.get(0) != null) {
                recordedAddress = (String) getlist.get(0);
            }
            if (getlist.get(1) != null && getlist.get(2) != null) {
                String latitude = getlist.get(1).toString();
                String longitude = getlist.get(2).toString();
                geoLatitude = Float.valueOf(latitude);
                geoLongitude = Float.valueOf(longitude);
                geoCoder.getAddress(geoLatitude, geoLongitude);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadVideoLocation() {
        geoCoder = new BaiduGeoCoderResult(this);
        if (videoLon != NO_LOCATION || videoLat != NO_LOCATION) {
            geoLatitude = videoLat;
            geoLongitude = videoLon;
            geoCoder.getAddress(geoLatitude, geoLongitude);
        } else {
            //获取视频中第一个GPS点的地址
            VideoInfo videoInfo = new VideoInfo();
            Logger.debug("this is getOrgVideoLocation------####" + files.get(0).getFilePath());
            GpsInfo gpsInfo = videoInfo.getOnePointGpsInfo(files.get(0).getFilePath());
            if (gpsInfo.getDwLat() != 0 && gpsInfo.getDwLon() != 0) {
                // The double coordinates pass through strings into floats, so geoLatitude and
                // geoLongitude keep only float precision.
                String latitude = Double.toString(gpsInfo.getDwLat());
                String longitude = Double.toString(gpsInfo.getDwLon());
                geoLatitude = Float.valueOf(latitude);
                geoLongitude = Float.valueOf(longitude);
                geoCoder.getAddress(geoLatitude, geoLongitude);
            }
        }
    }


    /**
     * On success the token is stored in uploadToken and the upload info is built. Failures only
     * show a message and leave uploadToken null, so the next publish tries again.
     */
    private void loadUploadToken(CurrentLoginUser user) {
        ArticleImpl.getInstance().loadUploadTokenOauthOss(this, user.userId, user.token, new HttpCallback() {
            @Override
            public void onSuccess(Object successRsp) {
                LoadUploadTokenOauthOssRsp rsp = (LoadUploadTokenOauthOssRsp) successRsp;
                uploadToken = rsp;
                prepareUploadInfo();
            }

            @Override
            public void onFailure(Object failRsp, Object errRsp) {
                showMessage(publishFailMessage());
            }

            @Override
            public void onNetWorkError() {
                showMessage(getString(R.string.rem_network_not_work));
            }

            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }
        });
    }

    /**
     * Uses cached channels when there are any; otherwise it requests them with the logged-in
     * user's id, token and device id, or with nulls when no one is logged in. A failed request
     * shows no channels, so selectedChannel stays null and publish stops at the channel check.
     */
    private void initChannels() {
        List<Channel> channels = ChannelDao.getInstance().getChannels(this);
        if (channels == null || channels.isEmpty()) {
            String userId = null, token = null, imei = null;
            DvrApp app = DvrApp.getInstance();
            if (app.loginUser != null) {
                userId = app.loginUser.userId;
                token = app.loginUser.token;
                imei = SystemUtils.getDeviceId2(ShareArticleActivity.this);
            }
            PhoneData phone = PhoneInfoUtils.getPhoneData(this);
            SystemImpl.getInstance().loadLocalInfo(this, userId, token, imei, phone, new HttpCallback() {
                @Override
                public void onSuccess(Object successRsp) {
                    LoadLocalInfoRsp rsp = (LoadLocalInfoRsp) successRsp;
                    showChannels(rsp.getChannels());
                }

                @Override
                public void onFailure(Object failRsp, Object errRsp) {
                }

                @Override
                public void onNetWorkError() {
                }

                @Override
                public void onBefore() {
                }

                @Override
                public void onAfter() {
                }
            });
        } else {
            showChannels(channels);
        }
    }

    /**
     * The selected channel is tracked here rather than read back from the adapter: a click stores
     * the channel when toggleSelect leaves it selected, and clears selectedChannel otherwise.
     */
    private void showChannels(List<Channel> channels) {
        channelAdapter = new ChannelAdapter(channels, this, new ChannelAdapter.OnChannelClickListener() {
            @Override
            public void onItemClick(View view, Channel channel) {
                channelAdapter.toggleSelect(channel);
                if (channel.isSelected()) {
                    selectedChannel = channel;
                } else {
                    selectedChannel = null;
                }
            }
        });
        channelRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        channelRecycler.setAdapter(channelAdapter);

        /* 默认选中id为2的频道 */
        for (Channel chl : channels) {
            // The channel with id 2 is preselected when present; otherwise the user has to pick
            // one before publishing.
            if (chl.getId() == 2) {
                chl.setSelected(true);
                selectedChannel = chl;
                break;
            }
        }
        // The notify comes after the preselection because setSelected changed items the adapter
        // already holds.
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化声明信息
     */
    private void initDeclaration() {
        // On the first visit the declaration starts unchecked and the preference is switched off,
        // so later visits start checked; either way this overrides the checked state set in
        // initViews.
        boolean firstPublish = (Boolean) PreferenceUtils.getValue(this, "key_first_publish", true);
        if (firstPublish) {
            declarationCheck.setImageResource(R.drawable.check_box_false);
            declarationAgreed = false;
            PreferenceUtils.putValue(this, "key_first_publish", false);
        } else {
            declarationCheck.setImageResource(R.drawable.check_box_true);
            declarationAgreed = true;

        }
    }

    /**
     * Unchecking takes effect at once, but checking goes only through the announcement dialog; the
     * box becomes checked again when onEventUser receives a FlagHolder.
     */
    private void onDeclarationClick() {
        if (declarationAgreed) {
            declarationCheck.setImageResource(R.drawable.check_box_false);
            declarationAgreed = false;
        } else {
            VallatorAnnouncementDialog dialog = new VallatorAnnouncementDialog(this, R.string.had_read_disclaimer_20);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * locationVisible becomes the request's publish_location, 1 when shown and 0 when hidden;
     * INVISIBLE hides the text but keeps its space in the layout.
     */
    private void togglePrivate() {
        if (locationVisible) {
            privateIcon.setImageResource(R.drawable.button_for_fabu);
            locationVisible = false;
            locationText.setVisibility(View.INVISIBLE);
        } else {
            privateIcon.setImageResource(R.drawable.kaiguan_for_fabu);
            locationVisible = true;
            locationText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Logger.info(ShareArticleActivity.class.getSimpleName() + "#onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info(ShareArticleActivity.class.getSimpleName() + "#onResume()");
    }

    /**
     * Dismissing the loading dialog runs its dismiss listener, which cancels a running article
     * upload, so leaving the screen in the middle of a publish stops that upload.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        Logger.info(ShareArticleActivity.class.getSimpleName() + "#onStop()");
    }

    /**
     * 点击发布按钮时进行检测
     */
    private void publish() {
        // The checks run in this order, and each one stops publish with its own message; a missing
        // token also starts a new fetch, so a later tap can succeed.
        if (selectedChannel == null) {
            showMessage(channelRequiredMessage());
            return;
        }
        if (!declarationAgreed) {
            showMessage(getString(R.string.rem_read_agreement));
            return;
        }
        if (!isNetworkAvailable()) {
            showMessage(getString(R.string.rem_network_not_work));
            return;
        }
        if (uploadToken == null) {
            loadUploadToken(currentUser);
            showMessage(publishFailMessage());
            return;
        }
        if (!thumbReady) {
            ToastUtils.showToast(ShareArticleActivity.this, getString(R.string.rem_get_video_thumb_fail), Toast.LENGTH_SHORT);
            return;
        }
        // A new dialog is made for each publish; cancelling it runs onCancel and then onDismiss,
        // and both reach cancelUpload.
        loadingDialog = LoadingDialogHelper.createLoadingDialog(this, getString(R.string.rem_publishing), true);
        loadingDialog.show();
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cancelUpload();
            }
        });
        // A user's cancel also ends a sequence of plain file uploads: their next result is ignored.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cancelUpload();
                uploading = false;
            }
        });

        // Set before any upload starts, because onEventCommonUpload ignores every result while
        // this flag is false.
        uploading = true;
        //注册发布监听
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        IOSS oss = OSSImpl.getInstance(uploadToken);

        int publish_location = locationVisible ? 1 : 0;
        String channelId = "" + selectedChannel.getId();

        // For video only the snapshot is uploaded here; its result in onEventCommonUpload starts
        // the video and article upload.
        if (fileType == 1) {
            //视频上传
            if (thumbReady) {
                oss.uploadCommon(this, videoOss.snapshotDir, videoOss.videoSnapshotObjectKey, videoOss.videoSnapshotPath);
            } else {
                ToastUtils.showToast(ShareArticleActivity.this, getString(R.string.rem_get_video_thumb_fail), Toast.LENGTH_SHORT);
            }
        } else if (imageOssList.size() == 1) {
            // A single entry happens only when one image was given and the thumbnail step threw;
            // that image is then the cover, the attachment and the file uploaded with the article
            // request, all in one step.
            UploadArticleReq request = new UploadArticleReq(currentUser.userId, currentUser.token, fileType, channelId,
                    publish_location, titleEdit.getText().toString());
            //把经纬度信息和地址信息添加到请求中
            if (!TextUtils.isEmpty(locationAddress)) {
                request.setLoactionAddress(locationAddress);
                request.setLocationLatitude("" + geoLatitude);
                request.setLoactionLongitude("" + geoLongitude);
            } else {
                //如果实在查不到选定位置的地址位置则写上当前位置信息
                request.setLoactionAddress(DvrApp.getInstance().city);
                // app.longitude holds the latitude (see initLocation), so this crosswise read puts
                // the latitude in the latitude field.
                request.setLocationLatitude("" + DvrApp.getInstance().longitude);
                request.setLoactionLongitude("" + DvrApp.getInstance().latitude);
            }

            if (!TextUtils.isEmpty(selectedMoods)) {
                request.setTags(selectedMoods);
            }
            //如果是一张图片则在点击发布的时候直接进行oss存储和发布服务器的execute 否则进行文章多图上传
            ImageOssInfo oos = imageOssList.get(0);
            request.setCoverImage(oos.ossImageUrl);
            request.addAttach(new Attach(oos.ossImageUrl, oos.imageObjectKey, 0, fileType, channelId, "0"));
            uploadTask = oss.uploadArticleEx(this, request, oos.directory, oos.imageObjectKey, oos.imagePath);
            // -1 marks that no plain-upload sequence is running.
            uploadIndex = -1;
        } else {
            // With several entries, the cover at index 0 is uploaded first and uploadIndex points
            // at the next entry; onEventCommonUpload continues the sequence.
            ImageOssInfo oos = imageOssList.get(0);
            oss.uploadCommon(this, oos.directory, oos.imageObjectKey, oos.imagePath);
            uploadIndex = 1;
        }
    }

    private void cancelUpload() {
        // Only a task from uploadArticleEx can be cancelled. While a plain uploadCommon is
        // running, uploadTask is null; a user's cancel of the dialog ends that sequence (publish).
        if (uploading) {
            if (uploadTask != null) {
                uploadTask.cancelTask();
                uploadTask = null;
                // cancelled makes onEventUploadArticle skip one failure message and then reset the
                // flag.
                cancelled = true;
                uploading = false;
            }
            Logger.info(ShareArticleActivity.class.getSimpleName() + "#doCancel()");
        }
    }

    /**
     * 文章发布的 EventBus 回调监听
     *
     * @param uploadResult 发布结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUploadArticle(UploadResultHolder uploadResult) {
        // uploading is cleared before the dismiss below, so the dialog's dismiss listener finds
        // nothing to cancel and does not set cancelled.
        uploading = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (uploadResult.getType() == 0) {
            // Only type 0 with errcode '0' counts as success; it opens MainActivity with
            // fragment_num 0 and closes this screen, and onDestroy then removes the generated
            // cover file.
            if (uploadResult.getResult().getErrcode().equals("0")) {
                // 发布成功
                showMessage(publishSuccessMessage());
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("fragment_num", 0);
                intent.putExtra("from", ShareArticleActivity.class.getSimpleName());
                startActivity(intent);
                finish();
            } else {
                // 发布失败
                if (cancelled) {
                    //已经取消
                    cancelled = false;
                } else {
                    showMessage(publishFailMessage());
                }
            }
        } else {
            // 发布失败
            if (cancelled) {
                //已经取消
                cancelled = false;
            } else {
                showMessage(publishFailMessage());
            }
        }
        // The task has ended in every case, so the handle is dropped.
        if (uploadTask != null) {
            uploadTask = null;
        }
        Logger.info(uploadResult.getType() + "," + uploadResult.getLabel());
    }

    /**
     * 文件上传结果监听
     *
     * @param uploadResult 上传结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommonUpload(TextPairHolder uploadResult) {
        // A result that arrives after the upload was cancelled ends the sequence here.
        if (!uploading) {
            return;
        }
        // Type 1 is a failed plain upload: the sequence stops and the dialog closes without a
        // retry.
        if (uploadResult.getType() == 1) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            showMessage(publishFailMessage());
            return;
        }
        int publish_location;
        String channelId;
        IOSS oss = OSSImpl.getInstance(uploadToken);
        //视频封面上传完成后发布视频文章
        if (fileType == 1) {
            // After the snapshot upload, the video itself is uploaded together with the article
            // request, which carries the snapshot URL as cover and the video URL as attachment.
            publish_location = locationVisible ? 1 : 0;
            channelId = "" + selectedChannel.getId();
            UploadArticleReq request = new UploadArticleReq(currentUser.userId, currentUser.token, fileType, channelId,
                    publish_location, titleEdit.getText().toString());
            request.setCoverImage(videoOss.ossVideoSnapshotUrl);
            //把经纬度信息和地址信息添加到请求中
            if (!TextUtils.isEmpty(locationAddress)) {
                request.setLoactionAddress(locationAddress);
                request.setLocationLatitude("" + geoLatitude);
                request.setLoactionLongitude("" + geoLongitude);
            } else {
                //如果实在查不到选定位置的地址位置则写上当前位置信息
                request.setLoactionAddress(DvrApp.getInstance().city);
                request.setLocationLatitude("" + DvrApp.getInstance().longitude);
                request.setLoactionLongitude("" + DvrApp.getInstance().latitude);
            }
            if (!TextUtils.isEmpty(selectedMoods)) {
                request.setTags(selectedMoods);
            }

            Attach attach = new Attach(videoOss.ossVideoUrl, videoOss.videoObjectKey, 0, fileType, channelId, "0");
            request.setCoverImage(videoOss.ossVideoSnapshotUrl);
            request.addAttach(attach);

            uploadTask = oss.uploadArticleEx(this, request, videoOss.videoDir, videoOss.videoObjectKey, videoOss.videoPath);
            uploadTask.setUploadSpeedListener(new OSSingleUploadArticle.uploadSpeedListener() {
                @Override
                public void getUploadSpeed(final long currentSize, final long totalSize) {
                    // Example: 512 of 2048 bytes gives 0.25, which the percent format shows as
                    // 25%. The message is posted with runOnUiThread so the dialog text changes on
                    // the UI thread whatever thread reports progress.
                    final NumberFormat numberFormat = NumberFormat.getPercentInstance();
                    final String message = getString(R.string.rem_publishing_doing,
                            numberFormat.format(currentSize * 1.0 / (totalSize * 1.0)));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialogHelper.setMessage(message);
                        }
                    });
                }
            });
        }

        if (fileType == 2) {
            //这里是多图的情况，第一张图片上传后从第二张图片开始依次上传
            if (uploadIndex > 0 && uploadIndex < imageOssList.size() - 1) {
                ImageOssInfo oos = imageOssList.get(uploadIndex);
                oss.uploadCommon(this, oos.directory, oos.imageObjectKey, oos.imagePath);
                uploadIndex++;
            } else {
                publish_location = locationVisible ? 1 : 0;
                channelId = "" + selectedChannel.getId();
                UploadArticleReq request = new UploadArticleReq(currentUser.userId, currentUser.token, fileType, channelId,
                        publish_location, titleEdit.getText().toString());
                //把经纬度信息和地址信息添加到请求中
                if (!TextUtils.isEmpty(locationAddress)) {
                    request.setLoactionAddress(locationAddress);
                    request.setLocationLatitude("" + geoLatitude);
                    request.setLoactionLongitude("" + geoLongitude);
                } else {
                    //如果实在查不到选定位置的地址位置则写上当前位置信息
                    request.setLoactionAddress(DvrApp.getInstance().city);
                    request.setLocationLatitude("" + DvrApp.getInstance().longitude);
                    request.setLoactionLongitude("" + DvrApp.getInstance().latitude);
                }
                if (!TextUtils.isEmpty(selectedMoods)) {
                    request.setTags(selectedMoods);
                }
                //最后一张图片之前的所有图片存储在oss之后才能 execute 图文发布 因此用uploadIndex控制
                for (int i = 1; i < imageOssList.size(); i++) {
                    ImageOssInfo oos = imageOssList.get(i);
                    request.addAttach(new Attach(oos.ossImageUrl, oos.imageObjectKey, 0, fileType, channelId, "0"));
                }
                request.setCoverImage(imageOssList.get(0).ossImageUrl);
                // uploadIndex is the last index here, so the final entry is uploaded together with
                // the article request instead of on its own.
                ImageOssInfo oos = imageOssList.get(uploadIndex);
                uploadTask = oss.uploadArticleEx(this, request, oos.directory, oos.imageObjectKey, oos.imagePath);
                uploadTask.setUploadSpeedListener(new OSSingleUploadArticle.uploadSpeedListener() {
                    @Override
                    public void getUploadSpeed(final long currentSize, final long totalSize) {
                        final NumberFormat numberFormat = NumberFormat.getPercentInstance();
                        final String message = getString(R.string.rem_publishing_doing,
                                numberFormat.format(currentSize * 1.0 / (totalSize * 1.0)));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialogHelper.setMessage(message);
                            }
                        });
                    }
                });
                // -1 marks the sequence as finished.
                uploadIndex = -1;
            }
        }
        Logger.info("currentUploadIndex =" + uploadIndex);
        Logger.info(uploadResult.getType() + "," + uploadResult.getDescription());
    }

    /**
     * 地理解析监听
     *
     * @param pointHolder 地理解析结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventLocationUpload(MapPointHolder pointHolder) {
        // Only index 0 with a non-empty address is used; it replaces the city shown by
        // initLocation and becomes the address and coordinates for every later request.
        if (pointHolder.getIndex() == 0) {
            if (!TextUtils.isEmpty(pointHolder.getAddress())) {
                locationText.setText(pointHolder.getAddress());
                locationAddress = pointHolder.getAddress();
                geoLongitude = (float) pointHolder.getLocation().longitude;
                geoLatitude = (float) pointHolder.getLocation().latitude;
            }
        }
    }

    /**
     * The three message helpers pick the video text for file type 1 and the image text for any
     * other type.
     */
    private String channelRequiredMessage() {
        return fileType == 1 ? getString(R.string.rem_select_video_channel) : getString(R.string.rem_select_image_channel);
    }

    private String publishSuccessMessage() {
        return fileType == 1 ? getString(R.string.rem_publish_video_success) : getString(R.string.rem_publish_image_success);
    }

    private String publishFailMessage() {
        return fileType == 1 ? getString(R.string.rem_publish_video_fail) : getString(R.string.rem_publish_image_fail);
    }

    @Override
    public void onClick(View v) {
        // Maps each mood view to its index into moodSelected, moodNames and moodBackgrounds.
        switch (v.getId()) {
            case R.id.mood_1:
                toggleMood(v, 0);
                break;
            case R.id.mood_2:
                toggleMood(v, 1);
                break;
            case R.id.mood_3:
                toggleMood(v, 2);
                break;
            case R.id.mood_4:
                toggleMood(v, 3);
                break;
            case R.id.mood_5:
                toggleMood(v, 4);
                break;
            default:
                break;
        }
    }

    private void toggleMood(View view, int which) {
        TextView moodText = (TextView) view;
        if (moodSelected[which] == 0) {
            // At most three moods: for 'A,B,C' the split gives 3, so a fourth selection is
            // refused, while deselecting is always allowed.
            if (!TextUtils.isEmpty(selectedMoods) && selectedMoods.split(",").length >= 3) {
                showMessage(getString(R.string.rem_maximum_mood_3));
                return;
            }
            moodSelected[which] = 1;
            moodText.setBackgroundResource(moodBackgrounds[which]);
            moodText.setTextColor(Color.WHITE);
        } else {
            moodSelected[which] = 0;
            moodText.setBackgroundResource(R.drawable.channel_item_bg_normal);
            moodText.setTextColor(Color.GRAY);
        }
        selectedMoods = buildMoodText();
    }

    /**
     * Adds a leading comma before each selected name in index order, then drops the first comma:
     * moods 0 and 2 with names A and C give ',A,C' and then 'A,C', and no selection gives an empty
     * string.
     */
    private String buildMoodText() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            if (moodSelected[i] != 0) {
                builder.append(",");
                builder.append(moodNames[i]);
            }
        }
        return builder.toString().replaceFirst(",", "");
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver and the EventBus registration, then deletes files this screen
        // generated.
        super.onDestroy();
        //注销网络监听
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        //注销EventBus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (fileType == 1) {
            if (videoOss != null) {
                FileUtils.deleteFile(videoOss.videoSnapshotPath);
            }
        } else if (fileType == 2) {
            // Entry 0 is a thumbnail this screen wrote to disk unless it is the first original, so
            // only a thumbnail's local file is removed. The user's original images are never deleted here.
            if (imageOssList != null && imageOssList.size() > 1) {
                ImageOssInfo oos = imageOssList.get(0);
                // After a decode failure, entry 0 is the original itself ([A, A, B]), and this
                // comparison keeps it.
                if (!oos.imagePath.equals(files.get(0).filePath)) {
                    FileUtils.deleteFile(oos.imagePath);
                }
            }
        }
    }

    /**
     * 更新声明勾选状态
     *
     * @param userFlag 勾选标志
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUser(FlagHolder userFlag) {
        // The flag drives both the checkbox image and declarationAgreed, which publish checks.
        declarationCheck.setImageResource(userFlag.getFlag() ? R.drawable.check_box_true : R.drawable.check_box_false);
        declarationAgreed = userFlag.getFlag() ? true : false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
        // space hides the soft keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {// 点击了屏幕任意位置
            if (ShareArticleActivity.this.getCurrentFocus() != null) {// 存在获得焦点的控件
                if (ShareArticleActivity.this.getCurrentFocus().getWindowToken() != null) {
                    inputMethodManager.hideSoftInputFromWindow(ShareArticleActivity.this.getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 检测是否有emoji表情等不允许的字符
     */
    private boolean isValidChar(char c) {
        // Returns true for the characters the title watcher deletes: control characters below a
        // space other than NUL, tab, newline and carriage return, the surrogates D800 to DFFF, and
        // FFFE to FFFF. A Java char never exceeds 65535, so the last test always holds. An emoji
        // such as U+1F600 is stored as D83D DE00, so both halves return true, while letters and
        // CJK characters below D800 return false.
        return c != '\0' && c != '\t' && c != '\n' && c != '\r' && (c < ' ' || c > '\ud7ff')
                && (c < '\ue000' || c > '\ufffd') && (c < 65536 || c > 1114111);
    }
}
