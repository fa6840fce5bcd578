/*
 * Shows the video files stored on a connected camera in a two-column grid, copies each one not yet
 * held locally to the phone over Wi-Fi, and lets the user select and delete entries. A swipe
 * refresh first asks the camera to stop recording and then loads the first page of its file list;
 * reaching the end of the grid loads further pages after a short delay. Each parsed page is split
 * into already-downloaded entries, which are shown, and the rest, which go into willDownloadList,
 * a queue that a self-restarting download loop drains one file at a time from its head. The static
 * flags DvrApp.isPlaybackActive and DvrApp.isDownloadActive act as a shared busy lock: each camera
 * request checks them first, sets isDownloadActive while it runs and clears it in onAfter.
 * Deletion runs as a chain of camera requests, each one started from the previous one's completion
 * callback.
 */
package com.dramedor.auto.ui.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dramedor.auto.BaseFragment;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.DvrMediaAdapter;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.event.FileBrowserHolder;
import com.dramedor.auto.event.FileEntryHolder;
import com.dramedor.auto.ui.activity.VideoDetailsActivity;
import com.dramedor.auto.ui.fragment.OnFragmentInteractionListener;
import com.dramedor.auto.ui.widget.AutoLoadRecyclerView;
import com.dramedor.auto.utils.FileUtils;
import com.dramedor.auto.utils.PhoneInfoUtils;
import com.dramedor.auto.utils.SystemUtils;
import com.google.gson.Gson;
import com.vallator.tdraccount.sdk.util.Logger;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.bean.ListItem;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.api.FileListParser;
import dvr.vallator.com.ait_wifi_lib.api.LocalFileProvider;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import dvr.vallator.com.ait_wifi_lib.util.WifiUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment holding the camera video list; the host activity must implement
 * OnFragmentInteractionListener, which onAttach enforces. Most of its state is a set of boolean
 * mode flags (selectMode, deleting, loading, downloading, downloadPaused) that the click, refresh
 * and load handlers test before acting, so a new entry point that talks to the camera should check
 * the same flags.
 */
public class CaptureVideoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Main-looper handler created in onCreate; it runs the delayed page load and the delayed
     * opening of the details screen, and both tasks are removed in onDetach.
     */
    Handler handler;
    public DvrMediaAdapter fileAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AutoLoadRecyclerView recyclerView;
    /**
     * Number of entries asked for in the first request; a first reply shorter than this means the
     * camera has no further files.
     */
    private int pageSize = 10;
    /**
     * Number of entries asked for in each later page request, and the step size in the offset
     * formula of requestNextPage.
     */
    private int pageCount = 6;
    /**
     * Stays -1 until a first reply comes back full, is then set to 1, and is incremented after
     * each full later page.
     */
    private int currentPage = -1;
    /**
     * Set once a reply comes back short; the load-more listener then returns without requesting
     * anything.
     */
    private boolean noMoreData = false;
    /**
     * Set by checkPreviewStatus once the camera accepts stopRecording; while true, swipe refresh
     * skips that request and reloads the list directly.
     */
    public boolean previewing;
    /**
     * Set only after a first page has been parsed without an exception, so refreshIfNeeded loads
     * at most once per successful parse.
     */
    private boolean loaded = false;
    /**
     * Number of finished downloads collected in downloadedList before the grid is rebuilt; with
     * the value 1, every finished file is shown as soon as it lands.
     */
    private int downloadBatchSize = 1;
    private boolean selectMode = false;
    private boolean deleting = false;
    private boolean loading = false;
    /**
     * List given to the adapter at construction; it mixes FileBrowser entries with other ListItem
     * kinds, so every scan over it filters with instanceof.
     */
    private ArrayList<ListItem> listData;
    /**
     * Entries ticked in select mode, in the order they were ticked; deletion always works on
     * element 0.
     */
    private List<FileBrowser> selectedList;
    /**
     * Kept together with playPosition so openDetailsTask can open the details screen later with
     * the same playlist the tap computed.
     */
    private ArrayList<FileBrowser> playList;
    private int playPosition;
    /**
     * Set to true when an entry is removed through the delete event, and reset to false each time
     * the details screen is opened.
     */
    private boolean isDeleted = false;
    private WifiManager wifiManager;
    /**
     * Download queue: the head is always the file being fetched, and entries are matched against
     * it by fileName rather than by path.
     */
    private ArrayList<FileBrowser> willDownloadList;
    /**
     * Files finished since the last grid rebuild; refreshDownloadedList merges them into the shown
     * list and then empties this list.
     */
    private List<FileBrowser> downloadedList;
    /**
     * Queue head being fetched; the download callbacks update its status, path and try count in
     * place.
     */
    private FileBrowser currentDownloadFile;
    private View downloadBar;
    private TextView dataCount;
    private ProgressBar progressBar;
    private TextView downloadTip;
    private ImageButton downloadControl;
    private ImageButton downloadBarClose;
    /**
     * Lets the download error callback tell a cancel issued by pauseDownload apart from a transfer
     * that failed.
     */
    private boolean downloadPaused = false;
    private boolean downloading = false;
    /**
     * Tag given to the running download request so pauseDownload can cancel it by tag.
     */
    private String downloadTag;
    /**
     * Local target path of the running download; it becomes the entry's filePath on success and is
     * deleted on error.
     */
    private String downloadFilePath;
    private Context appContext;
    /**
     * True when PhoneInfoUtils.getCameraNum reports 1; parsed camera lists are then emptied before
     * use.
     */
    private boolean lowMemoryMode = false;
    private OnFragmentInteractionListener listener;
    private View shareToolBar;
    private ImageButton downloadButton, deleteButton;
    private TextView tvSelectAll, cancelSelectButton;

    public CaptureVideoFragment() {
        // Required empty public constructor
    }

    /**
     * The index argument is not read; each call returns a fresh fragment with no arguments
     * attached.
     */
    public static CaptureVideoFragment newInstance(int index) {
        return new CaptureVideoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with the unregister in onDetach; the @Subscribe methods below
        // receive events only between those two calls.
        EventBus.getDefault().register(this);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cpature_video, container, false);
        // initData has to run before initView, because the adapter built in initView is
        // constructed around the listData list created here.
        initData();
        initView(view);
        return view;
    }

    private void initData() {
        listData = new ArrayList<>();
        selectedList = new ArrayList<>();
        willDownloadList = new ArrayList<>();
        downloadedList = new ArrayList<>();
        appContext = DvrApp.getInstance().getApplicationContext();
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        // The flag is derived once, when the view is created.
        lowMemoryMode = PhoneInfoUtils.getCameraNum(getActivity()) == 1 ? true : false;
    }

    private void initView(View view) {
        shareToolBar = view.findViewById(R.id.share_tool_bar);
        downloadButton = (ImageButton) view.findViewById(R.id.ib_download);
        deleteButton = (ImageButton) view.findViewById(R.id.ib_delete);
        cancelSelectButton = (TextView) view.findViewById(R.id.tv_cancel_select);
        tvSelectAll = (TextView) view.findViewById(R.id.tv_select_all);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelSelectButton.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
        downloadBar = view.findViewById(R.id.download_bar);
        downloadBar.setVisibility(View.GONE);
        dataCount = (TextView) view.findViewById(R.id.data_count);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        downloadTip = (TextView) view.findViewById(R.id.download_tip);
        downloadControl = (ImageButton) view.findViewById(R.id.download_control);
        downloadBarClose = (ImageButton) view.findViewById(R.id.download_bar_close);
        downloadControl.setOnClickListener(this);
        downloadBarClose.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_video);
        swipeRefreshLayout.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        recyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.xrv_media);
        // Taps are ignored while a deletion or a list load is running, and any running download is
        // paused first, so a tap never competes with another camera transfer.
        fileAdapter = new DvrMediaAdapter(listData, DvrApp.getInstance().getApplicationContext(), new DvrMediaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, FileBrowser browser) {
                if (deleting || loading) {
                    return;
                }
                if (downloading) {
                    pauseDownload();
                }
                // In select mode a tap toggles the entry; unticking the last ticked entry leaves
                // select mode, otherwise the share toolbar is shown.
                if (selectMode) {
                    browser.selector = !browser.selector;
                    fileAdapter.notifyItemChanged(position);
                    if (browser.selector) {
                        selectedList.add(browser);
                    } else {
                        selectedList.remove(browser);
                    }
                    if (selectedList.size() == 0) {
                        exitSelectMode();
                    } else {
                        showShareToolBar();
                    }
                } else {
                    // indexOfBrowser fills the empty allFileList with every FileBrowser in
                    // listData while it searches, so this list becomes the playlist sent to the
                    // details screen; the position is -1 when no entry has the same filePath.
                    ArrayList<FileBrowser> allFileList = new ArrayList<>();
                    int curIndex = indexOfBrowser(allFileList, browser);
                    playList = allFileList;
                    playPosition = curIndex;
                    // While another transfer holds a busy flag, opening is retried once after 3000
                    // ms with the saved playList and playPosition; the delayed task does not check
                    // the flags again.
                    if (DvrApp.isPlaybackActive || DvrApp.isDownloadActive) {
                        handler.postDelayed(openDetailsTask, 3000);
                        return;
                    }

                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    intent.putExtra("localMediaFileList", allFileList);
                    intent.putExtra("video_position", curIndex);
                    intent.putExtra("dir", AppConfig2.SHARE_VIDEO_DIR);
                    startActivity(intent);
                    isDeleted = false;
                }
            }
        });
        // A long press turns on the checkboxes of all entries and then toggles the pressed one, so
        // long-pressing an entry that is already ticked unticks it, and if that empties the
        // selection, select mode ends again.
        fileAdapter.setOnItemLongClickListener(new DvrMediaAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position, FileBrowser browser) {
                if (deleting || loading) {
                    return;
                }
                if (downloading) {
                    pauseDownload();
                }
                enterSelectMode();
                browser.selector = !browser.selector;
                fileAdapter.notifyItemChanged(position);
                if (browser.selector) {
                    selectedList.add(browser);
                } else {
                    selectedList.remove(browser);
                }
                if (selectedList.size() == 0) {
                    exitSelectMode();
                } else {
                    showShareToolBar();
                }
            }
        });
        fileAdapter.setViewMode(1);
        fileAdapter.setCompactMode(true);
        // Two columns; the span lookup below decides which view types take the whole row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(DvrApp.getInstance().getApplicationContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types 1 and 3 span the full row; type 2 and all others take one cell
                return (fileAdapter.getItemViewType(position) == 2)
                        ? 1 : ((fileAdapter.getItemViewType(position) == 1) || (fileAdapter.getItemViewType(position) == 3)) ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(fileAdapter);
        // Refresh is refused during selection or deletion. Before preview mode is on, the camera
        // is first asked to stop recording, and the list is then loaded from that request's
        // success callback.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (selectMode || deleting) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }

                if (previewing) {
                    refreshLocalData();
                } else {
                    checkPreviewStatus();
                }
            }
        });
        // Called when the grid reaches its end. The busy check here is repeated inside
        // requestNextPage, because the real request runs 2000 ms later and the flags can change in
        // between.
        recyclerView.setOnLoadListener(new AutoLoadRecyclerView.OnLoadListener() {
            @Override
            public void onLoad() {
                if (noMoreData || selectMode) {
                    return;
                }
                if (DvrApp.isPlaybackActive || DvrApp.isDownloadActive) {
                    recyclerView.setLoading(false);
                    loading = false;
                    showMessage(getString(R.string.dvr_system_busy));
                    fileAdapter.setFooterState(5);
                    return;
                }
                fileAdapter.setFooterState(2);
                recyclerView.setLoading(true);
                loading = true;
                handler.postDelayed(loadNextPageTask, 2000);
            }
        });

    }


    /**
     * Fetches the next page; posted with a 2000 ms delay by the load listener, and removed again
     * in onPause and onDetach.
     */
    Runnable loadNextPageTask = new Runnable() {
        @Override
        public void run() {
            requestNextPage(5);
        }
    };


    /**
     * Opens the details screen with the playlist and position saved by the tap; it is posted only
     * when that tap arrived while the camera was busy.
     */
    Runnable openDetailsTask = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
            intent.putExtra("localMediaFileList", playList);
            intent.putExtra("video_position", playPosition);
            intent.putExtra("dir", AppConfig2.SHARE_VIDEO_DIR);
            startActivity(intent);
            isDeleted = false;
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Loads the first page once preview mode is on and no page has been parsed yet; after a
     * successful parse, further calls do nothing.
     */
    public void refreshIfNeeded() {
        if (previewing && (!loaded)) {
            refreshLocalData();
        }
    }

    private void refreshLocalData() {

        // loading is set before the request so taps, long presses and the load-more path are
        // blocked until onAfter or the busy early return clears it.
        loading = true;
        requestFileList(5);
    }

    private void checkPreviewStatus() {
        // Each camera request in this class first cancels requests tagged heartbeat, so none of
        // them runs while a heartbeat request is outstanding.
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        CameraApi.getInstance().stopRecording(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
            @Override
            public void onResponse(String response) {
                // Only a reply containing OK counts as success; the mode is then saved in
                // preferences as c_model = m_preview and the first page is requested. Any other
                // reply, or an error, only stops the refresh spinner.
                if (response != null && response.contains("OK")) {
                    Preferences.putValue(DvrApp.getInstance().getApplicationContext(), "c_model", "m_preview");
                    previewing = true;
                    refreshLocalData();
                } else {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds the adapter data from the FileBrowser entries currently in
        // listData, so field changes made while the fragment was hidden, such as a downLoadStatus
        // set by onEventDownloadFile, are shown again.
        refreshAdapterData();
    }

    private void refreshAdapterData() {
        ArrayList<ListItem> dataList = new ArrayList<>();
        ArrayList<FileBrowser> allLocalVideos = getFileBrowsers();
        LocalFileProvider.getInstance().appendGrouped(allLocalVideos, dataList);
        fileAdapter.setData(dataList);
    }

    /**
     * Has a side effect: it appends every FileBrowser in listData to allFileList, then returns the
     * index of the first one whose filePath equals browser.filePath, or -1. Callers pass a new
     * empty list and use the filled list afterwards.
     */
    private int indexOfBrowser(ArrayList<FileBrowser> allFileList, FileBrowser browser) {
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                allFileList.add((FileBrowser) item);
            }
        }
        for (int i = 0; i < allFileList.size(); i++) {
            FileBrowser curBrowser = allFileList.get(i);
            if (curBrowser.filePath.equals(browser.filePath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Runs on the main thread; removes the entry whose filePath matches the event, and source 0
     * also sets isDeleted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeleteFile(FileBrowserHolder holder) {
        removeFromListData(holder.fileBrowser, 0);//从抢救系统调用此方法
        Logger.log("Exigency onEventDeleteFile:" + new Gson().toJson(holder.fileBrowser));
    }

    /**
     * Marks the first entry with the same fileName as downloaded and points its filePath at
     * holder.name; later matches are left as they are. The adapter is not notified here, so the
     * change appears at the next rebuild, for example in onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownloadFile(FileEntryHolder holder) {
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                if (browser.fileName.equals(holder.fileBrowser.fileName)) {
                    browser.downLoadStatus = 1;
                    browser.filePath = holder.name;
                    break;
                }
            }
        }
        Logger.log("download file event: " + holder.name);
        Logger.log("file name:" + holder.fileBrowser.fileName);

    }

    /**
     * Removes at most the first entry whose filePath matches; when nothing matches, both the list
     * and isDeleted stay unchanged.
     */
    private void removeFromListData(FileBrowser browser, int source) {
        int index = -1;

        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                FileBrowser curBrowser = (FileBrowser) item;
                if (curBrowser.filePath.equals(browser.filePath)) {
                    index = i;
                    break;
                }
            }
        }
        if (index >= 0) {
            if (listData.size() > 0) {
                listData.remove(index);
            }
            if (source == 0) {//从抢救系统调用此方法
                isDeleted = true;
                Logger.log("1. Exigency isDeleted:" + isDeleted);
            }
        }

    }

    /**
     * Removes at most the first queued entry whose fileName matches; an entry that is not queued
     * leaves the queue unchanged.
     */
    private void removeFromWillDownload(FileBrowser browser, int source) {
        int index = -1;

        for (int i = 0; i < willDownloadList.size(); i++) {
            FileBrowser curBrowser = willDownloadList.get(i);
            if (curBrowser.fileName.equals(browser.fileName)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            if (willDownloadList.size() > 0) {
                willDownloadList.remove(index);
            }
        }
    }

    /**
     * When a busy flag is set this only stops the spinner and shows a message. Otherwise it sets
     * isDownloadActive, asks for pageSize entries starting at offset 0 under tag load_data, and
     * parses the reply; onAfter clears the spinner, loading and the busy flag whether the request
     * succeeded or failed.
     */
    private void requestFileList(int type) {
        if (DvrApp.isPlaybackActive || DvrApp.isDownloadActive) {
            swipeRefreshLayout.setRefreshing(false);
            loading = false;
            showMessage(getString(R.string.dvr_system_busy));

            return;
        }
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.isDownloadActive = true;
        CameraApi.getInstance().openTaggedStream(DvrApp.getInstance().getApplicationContext(), type, 0, pageSize, new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DvrApp.isDownloadActive = true;
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });

            }

            @Override
            public void onError(Call call, Exception e) {
                showMessage(appContext.getString(R.string.rem_data_load_fail_retry));
            }

            @Override
            public void onResponse(String response) {
                Logger.log(response);
                // A reply containing the camera's 404 page is handled like no reply: nothing is
                // parsed, and onAfter still resets the flags.
                if (response != null && !response.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                    parseFileList(response, 200);
                    DvrApp.isDownloadActive = false;
                }

            }

            @Override
            public void onAfter() {
                super.onAfter();
                swipeRefreshLayout.setRefreshing(false);
                loading = false;
                DvrApp.isDownloadActive = false;
            }
        }, "load_data");
    }

    /**
     * The reply text is turned into UTF-8 bytes for FileListParser; the stream is closed in
     * finally whether parsing succeeds or not.
     */
    private void parseFileList(String fileList, int status) {
        FileListParser fileListParser = new FileListParser(DvrApp.getInstance().getApplicationContext());

        LocalFileProvider localFileProvider = LocalFileProvider.getInstance();
        ArrayList<ListItem> newList = new ArrayList<>();
        ByteArrayInputStream is = null;
        try {

            is = new ByteArrayInputStream(fileList.getBytes("UTF-8"));
            ArrayList<FileBrowser> allFileList = fileListParser.parseFileList(is);
            // Emptied after parsing, so nothing from the camera is listed or queued, and the
            // short-reply branch below then sets noMoreData because 0 is below pageSize.
            if (lowMemoryMode) {
                allFileList.clear();
            }
            // Files already downloaded are kept as list items. Every other remote file not already
            // queued is appended to willDownloadList, which starts the automatic download below
            // whenever that list is not empty and no transfer is running.
            localFileProvider.appendMergedGrouped(filterDownloaded(localFileProvider.mergeWithStarred(allFileList)), getFileBrowsers(), newList);
            fileAdapter.setData(newList);
            // Example with pageSize 10: a first reply of 7 files sets noMoreData, with the footer
            // state chosen by the size of listData; a reply of 10 files sets currentPage to 1, so
            // the next page starts at offset 10.
            if (allFileList.size() < pageSize) {
                noMoreData = true;
                if (listData.size() >= pageSize) {
                    fileAdapter.setFooterState(3);
                } else {
                    fileAdapter.setFooterState(0);

                }

            } else {
                noMoreData = false;
                currentPage = 1;
            }
            // Reached only when nothing above threw; after an exception loaded stays false, so
            // refreshIfNeeded will load again.
            loaded = true;
            Logger.log("listData size = " + listData.size());
            Logger.log("willDownloadData size = " + willDownloadList.size());
            // A non-empty queue with no transfer running immediately shows the download bar and
            // starts downloading, with no user action.
            if (willDownloadList.size() > 0 && !downloading) {
                downloadBar.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                downloadTip.setText(appContext.getString(R.string.rem_download_dvr_data));
                downloadControl.setImageResource(R.drawable.pause);
                // The bar's counter shows how many files are still queued; the download callbacks
                // update it after each transfer.
                dataCount.setText("" + willDownloadList.size());
                downloadPaused = false;
                startDownload();
            }

        } catch (Exception e) {
            // A parse or merge failure is only logged; flags already set earlier in the try block
            // keep their new values.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    private void requestNextPage(int type) {
        if (DvrApp.isPlaybackActive || DvrApp.isDownloadActive) {
            recyclerView.setLoading(false);
            loading = false;
            showMessage(getString(R.string.dvr_system_busy));
            fileAdapter.setFooterState(5);

            return;
        }
        // Offset is pageCount * (currentPage - 1) + pageSize: with pageSize 10 and pageCount 6,
        // currentPage 1 gives 10, 2 gives 16 and 3 gives 22, so each page starts where the
        // previous one ended.
        int from = pageCount * (currentPage - 1) + pageSize;
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.isDownloadActive = true;
        // Asks for pageCount entries from that offset under the same load_data tag as the first
        // page; onAfter resets the recycler's loading state and the busy flag on success and
        // failure alike.
        CameraApi.getInstance().openTaggedStream(DvrApp.getInstance().getApplicationContext(), type, from, pageCount, new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DvrApp.isDownloadActive = true;
            }

            @Override
            public void onError(Call call, Exception e) {

                showMessage(appContext.getString(R.string.rem_data_load_fail_retry));

            }

            @Override
            public void onResponse(String response) {
                Logger.log(response);
                if (response != null && !response.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                    parseNextPage(response);
                    DvrApp.isDownloadActive = false;
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                recyclerView.setLoading(false);
                loading = false;
                DvrApp.isDownloadActive = false;
            }
        }, "load_data");

        // Logged when the request is queued, before any reply has arrived.
        Logger.log("page =" + currentPage + ",from=" + from);
    }

    private void parseNextPage(String filelist) {
        FileListParser fileListParser = new FileListParser(DvrApp.getInstance().getApplicationContext());

        ByteArrayInputStream is = null;
        try {

            is = new ByteArrayInputStream(filelist.getBytes("UTF-8"));
            ArrayList<FileBrowser> allFileList = fileListParser.parseFileList(is);

            if (lowMemoryMode) {
                allFileList.clear();
            }
            // Unlike the first page, entries here are not split by downLoadStatus: each parsed
            // file whose fileName is not yet in listData is queued, and the queue itself is not
            // checked for an existing entry with that name.
            addUnfinishedToDownload(allFileList);

            // A page shorter than pageCount, such as 4 of 6, ends paging and sets the end footer;
            // a full page advances currentPage so the next offset moves on by pageCount.
            if (allFileList == null || allFileList.isEmpty()
                    || allFileList.size() < pageCount) {
                // It is no more data
                noMoreData = true;
                fileAdapter.setFooterState(3);

            } else {
                currentPage++;
            }
            // While more pages remain, the grid scrolls to pageCount entries before the end of
            // listData, e.g. position 14 when it holds 20 items.
            if (listData.size() > pageCount && !noMoreData) {
                recyclerView.smoothScrollToPosition(listData.size() - pageCount);
            }
            Logger.log("listData size = " + listData.size());
            Logger.log("more page list size = " + allFileList.size());
            Logger.log("willDownloadData size = " + willDownloadList.size());
            // New queue entries restart the loop through resumeDownload, which also shows the
            // download bar and resets the paused state.
            if ((willDownloadList.size() > 0) && (!downloading)) {
                resumeDownload();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Walks the page from last to first, so later entries in the reply are queued first.
     */
    private void addUnfinishedToDownload(ArrayList<FileBrowser> allFileList) {
        for (int i = allFileList.size() - 1; i >= 0; i--) {
            FileBrowser browser = allFileList.get(i);
            if (!isInListData(browser)) {
                willDownloadList.add(browser);
            }
        }
    }

    /**
     * This splits the list into two groups: the returned list holds entries whose downLoadStatus
     * is 1, and every other entry not already queued goes to willDownloadList. The returned list is built in reverse
     * order.
     */
    private ArrayList<FileBrowser> filterDownloaded(ArrayList<FileBrowser> originBrowsers) {
        // Iterating from the end means the returned list and the queue both receive entries in the
        // reverse of the parser's order.
        ArrayList<FileBrowser> downloadesList = new ArrayList<>();
        for (int i = originBrowsers.size() - 1; i >= 0; i--) {
            FileBrowser browser = originBrowsers.get(i);
            if (browser.downLoadStatus == 1) {
                downloadesList.add(browser);
            } else if (!isInWillDownload(browser)) {
                willDownloadList.add(browser);
            }
        }
        return downloadesList;
    }

    /**
     * Compares by fileName only, so two entries with different paths but the same name count as
     * the same queued file.
     */
    private boolean isInWillDownload(FileBrowser browser) {
        for (FileBrowser curBrowser : willDownloadList) {
            if (curBrowser.fileName.equals(browser.fileName)) {
                return true;
            }
        }
        return false;
    }

    private boolean isInListData(FileBrowser browser) {
        boolean find = false;
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                FileBrowser curBrowser = (FileBrowser) item;
                if (curBrowser.fileName.equals(browser.fileName)) {
                    find = true;
                    break;
                }
            }
        }
        return find;
    }

    /**
     * Returns a new list holding the FileBrowser entries of listData in order; the list is new,
     * but its entries are the same objects, so callers may append to it without changing listData.
     */
    private ArrayList<FileBrowser> getFileBrowsers() {
        ArrayList<FileBrowser> allFileList = new ArrayList<>();
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                allFileList.add((FileBrowser) item);
            }
        }
        return allFileList;
    }

    public void onFragmentInteraction(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; any other host makes
        // attaching fail with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Removing both delayed tasks keeps them from starting an activity or a request after the
     * fragment has left its host; unregistering pairs with the register call in onCreate.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        handler.removeCallbacks(openDetailsTask);
        handler.removeCallbacks(loadNextPageTask);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_select_all:
                selectAll();
                break;
            case R.id.tv_cancel_select:
                exitSelectMode();
                break;
            case R.id.download_control:
                toggleDownload();
                break;
            // Closing the bar also pauses, so the queue stays intact and can be resumed later
            // through the bar's control button.
            case R.id.download_bar_close:
                downloadBar.setVisibility(View.GONE);
                pauseDownload();
                break;
            case R.id.ib_download:
                startDownload();
                break;
            case R.id.ib_delete:
                showDeleteDialog();
                break;
        }

    }

    /**
     * Pauses a running download; otherwise resumes, but only when something is queued.
     */
    private void toggleDownload() {
        if (downloading) {
            pauseDownload();
        } else {
            if (willDownloadList.size() > 0) {
                resumeDownload();
            }
        }
    }


    /**
     * Needs at least 10 MB of free storage and the saved camera Wi-Fi to be connected; if either
     * check fails, the queue is paused with a message. Otherwise it always fetches the queue head,
     * under the same tag tag_download_0 for every file, so pauseDownload cancels whichever file is
     * running.
     */
    private void startDownload() {
        if (SystemUtils.getAvailableStorageMb() < 10L) {
            showMessage(appContext.getString(R.string.rem_sdcard_memory_not_enough));
            pauseDownload();
            return;
        }
        if (!WifiUtil.isSavedWifiConnected(wifiManager, appContext)) {
            showMessage(appContext.getString(R.string.rem_dvr_disconnect_download_pause));
            pauseDownload();
            return;
        }
        currentDownloadFile = willDownloadList.get(0);
        downloadTag = "tag_download_" + 0;
        downloadFile(downloadTag, currentDownloadFile.filePath, AppConfig2.SHARE_VIDEO_DIR);
    }

    /**
     * The file is saved in localFilePath under the name taken from the URL; downloadFilePath
     * records that target for onFileReady and onError.
     */
    private void downloadFile(String tag, String url, String localFilePath) {

        String fileName = FileUtils.getFileName(url);

        downloadFilePath = localFilePath + File.separator + fileName;
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        OkHttpUtils
                .get()
                .url(url)
                .tag(tag)
                .build()
                .execute(new FileCallBack(localFilePath, fileName) {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        downloading = true;
                    }

                    @Override
                    public void onResponse(File file) {
                        onFileReady(file);
                    }

                    @Override
                    public void inProgress(float progress, long total) {
                        long size = total / 1024 / 1024;
                    }

                    // A cancel from pauseDownload arrives here with downloadPaused already set:
                    // the loop stops and finished files are shown. Any other error adds a try to
                    // the head; on the third failure (3 > 2) it leaves the queue, otherwise it
                    // stays at the head and onAfter retries it. The partial file is deleted in
                    // both cases.
                    @Override
                    public void onError(Call call, Exception e) {
                        if (downloadPaused) {
                            downloading = false;
                            refreshDownloadedList();
                            Logger.log("onError file download pause");
                        } else {
                            currentDownloadFile.downloadTryTimes++;
                            if (currentDownloadFile.downloadTryTimes > 2) {
                                removeFromWillDownload(currentDownloadFile, 1);
                            }

                        }
                        Logger.log("onError file download");
                        FileUtils.deleteFile(downloadFilePath);
                    }

                    // Runs after success and after error, and is what keeps the loop going: while
                    // the queue holds entries and is not paused, the next head is started. An
                    // empty queue clears downloading, hides the bar and shows any finished files
                    // not yet shown; the counter is refreshed last.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        if (willDownloadList.size() > 0 && !downloadPaused) {
                            startDownload();
                        }
                        if (willDownloadList.size() == 0) {
                            downloading = false;
                            downloadBar.setVisibility(View.GONE);
                        }
                        if (willDownloadList.size() == 0 && downloadedList.size() != 0) {
                            refreshDownloadedList();
                        }
                        dataCount.setText("" + willDownloadList.size());
                    }

                    // The finished entry is marked downloaded, given its local path, and moved
                    // from the queue to downloadedList; with downloadBatchSize 1 the first branch
                    // rebuilds the grid after every file.
                    public void onFileReady(File file) {
                        currentDownloadFile.downLoadStatus = 1;
                        currentDownloadFile.filePath = downloadFilePath;
                        downloadedList.add(currentDownloadFile);
                        removeFromWillDownload(currentDownloadFile, 1);

                        if (downloadedList.size() == downloadBatchSize) {
                            refreshDownloadedList();
                        } else if (downloadedList.size() != 0 && willDownloadList.size() == 0) {
                            refreshDownloadedList();
                        }
                    }
                });
    }

    /**
     * Flags are set before the cancel so that the error callback triggered by cancelling already
     * sees downloadPaused and does not count it as a failed try.
     */
    private void pauseDownload() {
        downloading = false;
        downloadPaused = true;
        progressBar.setVisibility(View.GONE);
        downloadControl.setImageResource(R.drawable.download);
        downloadTip.setText(appContext.getString(R.string.rem_download_pause));
        OkHttpUtils.getInstance().cancelTag(downloadTag);

    }

    /**
     * Shows the bar in its running state with the current queue size, then starts the queue head,
     * which still has to pass the storage and Wi-Fi checks.
     */
    private void resumeDownload() {
        downloadPaused = false;
        downloadBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        downloadControl.setImageResource(R.drawable.pause);
        downloadTip.setText(appContext.getString(R.string.rem_download_dvr_data));
        dataCount.setText("" + willDownloadList.size());
        startDownload();
    }

    /**
     * Entries are read from listData before the finished downloads are appended, and
     * downloadedList is then cleared so each finished file is merged only once.
     */
    private void refreshDownloadedList() {
        ArrayList<ListItem> dataList = new ArrayList<>();
        ArrayList<FileBrowser> allLocalVideos = getFileBrowsers();
        allLocalVideos.addAll(downloadedList);
        downloadedList.clear();

        LocalFileProvider.getInstance().appendGrouped(allLocalVideos, dataList);
        fileAdapter.setData(dataList);
    }

    private void showDeleteDialog() {
        // Without a selection no dialog is shown; confirming starts the deletion chain at the
        // first ticked entry.
        if (selectedList.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getDeleteMessage());
        builder.setTitle(appContext.getString(R.string.prompt));
        builder.setPositiveButton(appContext.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        deleting = true;
                        deleteSingleFile(selectedList.get(0));//递归删除

                    }

                });
        builder.setNegativeButton(appContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Builds the camera-side path from the entry's fileName under /SD/Share/F/ and sends the
     * request under the same del_tag string that onPause cancels by tag.
     */
    private void deleteSingleFile(final FileBrowser browser) {
        final String thumbnailPath = AppConstants.THUMBNAIL_DIR + File.separator + browser.fileName;
        String filePath = "/SD/Share/F/" + browser.fileName;
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.isDownloadActive = true;
        CameraApi.getInstance().renameFile(appContext, filePath, "del_tag", new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Logger.log("delSingleFile onResponse=" + response);
            }

            // onAfter, not onResponse, drives the chain, so the local copy and the thumbnail are
            // removed and the next file is tried whatever the camera answered.
            @Override
            public void onAfter() {
                super.onAfter();
                // An http filePath means the entry was never downloaded, so only a local path is
                // deleted from storage.
                if (!browser.filePath.startsWith("http")) {
                    FileUtils.deleteFile(browser.filePath);
                }
                FileUtils.deleteFile(thumbnailPath);
                selectedList.remove(browser);
                removeFromListData(browser, 1);
                // Each step removes the handled entry from selectedList before recursing on the
                // new head, so the chain ends once that list is empty; three ticked files take
                // three requests in tick order, and the last one leaves select mode.
                if (selectedList.size() > 0) {
                    fileAdapter.notifyDataSetChanged();
                    deleteSingleFile(selectedList.get(0));
                } else {
                    deleting = false;
                    refreshAdapterAfterDelete();
                    exitSelectMode();
                }
                DvrApp.isDownloadActive = false;
            }


        });


    }

    /**
     * The local listData here shadows the field; the field is read only through getFileBrowsers.
     */
    private void refreshAdapterAfterDelete() {
        ArrayList<FileBrowser> data = getFileBrowsers();
        ArrayList<ListItem> listData = new ArrayList<>();
        LocalFileProvider.getInstance().appendGrouped(data, listData);
        fileAdapter.setData(listData);
    }

    private String getDeleteMessage() {

        return appContext.getString(R.string.sure_delete_video);
    }

    /**
     * Turns on the checkboxes of all entries without changing which ones are ticked.
     */
    private void enterSelectMode() {
        selectMode = true;
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser curBrowser = (FileBrowser) item;
                curBrowser.showSelector = true;
            }
        }
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Clears both the per-entry ticks and selectedList, so a later select mode starts with nothing
     * selected.
     */
    private void exitSelectMode() {
        selectMode = false;
        selectedList.clear();
        shareToolBar.setVisibility(View.GONE);
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser curBrowser = (FileBrowser) item;
                curBrowser.showSelector = false;
                curBrowser.selector = false;
            }
        }
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing first keeps each entry in selectedList exactly once, even when some were already
     * ticked.
     */
    private void selectAll() {
        selectedList.clear();
        selectMode = true;
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser curBrowser = (FileBrowser) item;
                curBrowser.showSelector = true;
                curBrowser.selector = true;
                selectedList.add(curBrowser);
            }
        }
        fileAdapter.notifyDataSetChanged();
    }

    /**
     * The download button is hidden while the toolbar is shown.
     */
    private void showShareToolBar() {
        shareToolBar.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
    }

    /**
     * Stops everything still running against the camera or the adapter so nothing continues after
     * the fragment leaves the screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (fileAdapter != null) {
            fileAdapter.cancelThumbnailTasks();
        }
        // Cancels the outstanding deletion request by its del_tag tag.
        if (deleting) {
            OkHttpUtils.getInstance().cancelTag("del_tag");
        }
        if (loading) {
            recyclerView.setLoading(false);
            loading = false;
        }
        // Pausing rather than dropping the queue lets the bar's control or the next parsed page
        // resume the downloads later.
        if (downloading) {
            pauseDownload();
        }
        // The delayed page load is removed, and the loading flag is dropped with it.
        handler.removeCallbacks(loadNextPageTask);
        Logger.log("=================event fag pause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
