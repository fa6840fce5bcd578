/*
 * Lists the camera's event videos in a two-column grid and lets the user play, download or delete
 * them. The first page is fetched from the camera, and more pages come as the user scrolls; each
 * response goes through FileListParser and LocalFileProvider into new adapter rows via
 * adapter.setData. Before the first load the camera must be switched to playback (deviceReady).
 * Every camera request cancels the "heartbeat" tag and holds the global DvrApp.isDownloadActive
 * flag, and the other loads check that flag to refuse work while busy. Downloads and deletes use
 * selectedFiles as a queue, one file at a time: each request's onAfter starts the next file or
 * leaves select mode. EventBus events from elsewhere update listData, the list handed to the
 * adapter.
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
import android.widget.TextView;

import com.dramedor.auto.BaseFragment;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.DvrMediaAdapter;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.event.FileBrowserHolder;
import com.dramedor.auto.event.FileEntryHolder;
import com.dramedor.auto.map.VideoMapPlayerActivity;
import com.dramedor.auto.ui.fragment.OnFragmentInteractionListener;
import com.dramedor.auto.ui.widget.AutoLoadRecyclerView;
import com.dramedor.auto.ui.widget.SpacingItemDecoration;
import com.dramedor.auto.utils.FileUtils;
import com.dramedor.auto.utils.SystemUtils;
import com.vallator.tdraccount.sdk.util.Logger;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.bean.ListItem;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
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

public class ExigencyVideoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * View mode handed to the adapter's setViewMode when the grid is built.
     */
    public static final int MODE_DEFAULT = 1;
    /**
     * Static, so each newInstance call overwrites it for every instance; deleteFile declares a
     * local of the same name that hides it.
     */
    private static int fragmentType = 0;

    private OnFragmentInteractionListener listener;
    private Context appContext;
    private AutoLoadRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    public DvrMediaAdapter adapter;
    private ArrayList<ListItem> listData;
    /**
     * Set after a first page parses without error; refreshIfNeeded uses it to fetch the first page
     * only once.
     */
    private boolean firstPageLoaded = false;
    /**
     * Stays -1 until a full first page arrives, then 1, and rises by one for each full load-more
     * page; loadMorePage derives the request offset from it.
     */
    private int pageIndex = -1;
    /**
     * The first request asks for 8 entries and each later one for 6. For example, pageIndex 1
     * gives offset 8 and pageIndex 2 gives offset 14.
     */
    private int pageSize = 8;
    private int loadMoreSize = 6;
    /**
     * Set when a page comes back shorter than requested; onLoad then does nothing.
     */
    private boolean noMoreData = false;
    private boolean selectMode = false;
    /**
     * True from the delete dialog's OK until the last queued delete finishes; taps, long presses,
     * refresh and load-more are ignored meanwhile.
     */
    private boolean deleting = false;
    private boolean loading = false;
    /**
     * Set when a FileBrowserHolder event removes an item, so onResume regroups the rows; cleared
     * whenever the player is opened.
     */
    private boolean deleted = false;
    /**
     * Current selection, also used as the work queue: index 0 is the next file to download or
     * delete.
     */
    private List<FileBrowser> selectedFiles;
    /**
     * File from the last tap, read by playRunnable when playback has to wait.
     */
    private FileBrowser selectedFile;

    private View shareToolBar;
    private ImageButton downloadButton;
    private ImageButton deleteButton;
    private TextView cancelSelectView;
    private TextView selectAllView;

    /**
     * Main-looper handler for the delayed load-more and playback runnables; onDetach removes both.
     */
    Handler handler;
    /**
     * Fetches the next page with the same load type (3) as the first page, 2 seconds after onLoad.
     */
    Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            loadMorePage(3);
        }
    };

    /**
     * Delayed version of the normal tap-to-play path, using selectedFile instead of the tapped
     * file.
     */
    Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getActivity(), VideoMapPlayerActivity.class);
            intent.putExtra("localMediaFile", selectedFile);
            intent.putExtra("dir", AppConfig.EVENT_DIR);
            startActivity(intent);
            deleted =false;
        }
    };

    /*download*/
    private WifiManager wifiManager;
    /**
     * File whose download is running; every callback in downloadFile reads and updates it.
     */
    private FileBrowser currentFile;
    /**
     * Always "tag_download_0" once a download starts; taps and onPause cancel the running request
     * with it.
     */
    private String downloadTag;
    /**
     * Last percentage shown, so inProgress refreshes the adapter only when the whole percent
     * changes.
     */
    private int downloadProgress = 0;
    private boolean downloading = false;
    private boolean downloadFinished = false;
    /**
     * Lets onError tell a user or onPause cancel (file leaves the queue) from a failure (file
     * stays queued).
     */
    private boolean downloadCancelled = false;
    /**
     * Local destination of the current download: removed on error, stored as the file's filePath
     * on success.
     */
    private String downloadPath;
    /**
     * Set to true only after the camera answers the stop-recording request with "OK"; until then a
     * refresh asks for playback mode first.
     */
    public boolean deviceReady;

    /*
     * 获取ExigencyVideoFragment对象的工厂方法
     */
    public static ExigencyVideoFragment newInstance(int type) {
        // The type goes into the static field, not into fragment arguments.
        ExigencyVideoFragment fragment = new ExigencyVideoFragment();
        fragmentType = type;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDetach, so the delete and download events reach
        // this instance only while attached.
        EventBus.getDefault().register(this);
        handler = new Handler(Looper.getMainLooper());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exigency_video, container, false);
        // initData must run before initViews, because the adapter is built on listData and
        // selectedFiles.
        initData();
        initViews(rootView);
        return rootView;
    }

    private void initData() {

        // Fresh lists for each new view, so rows from an earlier view are dropped.
        listData = new ArrayList<>();
        selectedFiles = new ArrayList<>();

        appContext = DvrApp.getInstance().getApplicationContext();
        // Used by downloadFile to check that the saved Wi-Fi network is still connected.
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

    }

    private void initViews(View view) {

        shareToolBar = view.findViewById(R.id.share_tool_bar);
        downloadButton = (ImageButton) view.findViewById(R.id.ib_download);
        deleteButton = (ImageButton) view.findViewById(R.id.ib_delete);
        cancelSelectView = (TextView) view.findViewById(R.id.tv_cancel_select);
        selectAllView = (TextView) view.findViewById(R.id.tv_select_all);

        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelSelectView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_video);
        refreshLayout.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3,
                R.color.color4);

        recyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.xrv_media);
        adapter = new DvrMediaAdapter(listData, appContext, new DvrMediaAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, FileBrowser file) {

                // Taps are ignored while deletes or page loads are running.
                if (deleting || loading)
                    return;

                if (selectMode) {

                    // Tapping a selected file takes it out of the download queue; if it is the
                    // running download, the request is cancelled and flagged so onError does not
                    // re-queue it.
                    if (file.selector && file.isWaitForDownload)
                        file.isWaitForDownload = false;

                    if (file.selector && file.isDownloading) {
                        file.isDownloading = false;
                        file.progress = 0;

                        OkHttpUtils.getInstance().cancelTag(downloadTag);
                        downloadCancelled = true;
                    }

                    file.selector = !file.selector;
                    adapter.notifyItemChanged(position);

                    if (file.selector) {
                        selectedFiles.add(file);
                    } else {
                        selectedFiles.remove(file);
                    }

                    // An empty selection leaves select mode; otherwise the toolbar is shown.
                    if (selectedFiles.size() == 0) {
                        exitSelectMode();
                    } else {
                        showBottomBar();
                    }

                } else {

                    selectedFile = file;

                    // When the device is busy, opening the player waits 3 seconds through
                    // playRunnable, which uses selectedFile. A later tap before the delay ends
                    // replaces selectedFile and the pending runnable.
                    if (DvrApp.isPlaybackActive || DvrApp.isDownloadActive) {

                        handler.removeCallbacks(playRunnable);
                        handler.postDelayed(playRunnable, 3000);

                        return;
                    }

                    Intent intent = new Intent(getActivity(), VideoMapPlayerActivity.class);
                    intent.putExtra("localMediaFile", file);
                    intent.putExtra("dir", AppConfig.EVENT_DIR);
                    startActivity(intent);
                    // Cleared so onResume regroups the rows only if a delete event arrives after
                    // the player opens.
                    deleted =false;
                }
            }
        });
        adapter.setOnItemLongClickListener(new DvrMediaAdapter.OnItemLongClickListener() {

            @Override
            public void onItemLongClick(View view, int position, FileBrowser file) {

                if (deleting || loading) {
                    return;
                }

                // Every file gets its selector shown before the pressed one is toggled, exactly as
                // a tap toggles it in select mode.
                enterSelectMode();

                if (file.selector && file.isWaitForDownload)
                    file.isWaitForDownload = false;

                if (file.selector && file.isDownloading) {
                    file.isDownloading = false;
                    file.progress = 0;

                    OkHttpUtils.getInstance().cancelTag(downloadTag);
                }

                file.selector = !file.selector;
                adapter.notifyItemChanged(position);

                if (file.selector) {
                    selectedFiles.add(file);
                } else {
                    selectedFiles.remove(file);
                }

                if (selectedFiles.size() == 0) {
                    exitSelectMode();
                } else {
                    showBottomBar();
                }

            }
        });
        adapter.setViewMode(MODE_DEFAULT);

        GridLayoutManager layoutManager = new GridLayoutManager(DvrApp.getInstance()
                .getApplicationContext(), 2);
        // View types 1 and 3 span both columns; type 2 and any other type take one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                int spanSize;

                if (adapter.getItemViewType(position) == 2) {
                    spanSize = 1;

                } else if ((adapter.getItemViewType(position) == 1)
                        || (adapter.getItemViewType(position) == 3)) {
                    spanSize = 2;

                } else {
                    spanSize = 1;
                }

                return spanSize;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        int spaceSize = getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spaceSize));

        recyclerView.setAdapter(adapter);
        recyclerView.setAnimation(null);
        // Ignored in select mode or while deleting. If the camera is not yet in playback mode it
        // is switched first, and the load then continues in that request's callback.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (selectMode || deleting) {
                    refreshLayout.setRefreshing(false);
                    return;
                }

                // 视频回放
                if (deviceReady) {
                    startPlaybackRefresh();
                } else {
                    requestPlaybackMode();
                }
            }

        });

        recyclerView.setOnLoadListener(new AutoLoadRecyclerView.OnLoadListener() {
            @Override
            public void onLoad() {

                if (noMoreData || selectMode || deleting) {
                    return;
                }

                // While busy, the footer shows state 5 and nothing is queued.
                if (DvrApp.isPlaybackActive || DvrApp.isDownloadActive) {
                    recyclerView.setLoading(false);
                    loading = false;

                    showMessage(getString(R.string.dvr_system_busy));
                    adapter.setFooterState(5);
                    return;
                }
                // The footer shows state 2 and loading blocks taps right away; the request itself
                // starts 2 seconds later through loadMoreRunnable.
                adapter.setFooterState(2);
                recyclerView.setLoading(true);
                loading = true;

                handler.postDelayed(loadMoreRunnable, 2000);
            }
        });

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Does nothing until the camera is in playback mode, and never asks for it; after one
     * successful first page it also does nothing.
     */
    public void refreshIfNeeded() {

        if (deviceReady) {
            if (!firstPageLoaded) {
                startPlaybackRefresh();
            }
        }
    }

    private void startPlaybackRefresh() {

        // Blocks item taps until loadFirstPage's onAfter or its busy early return clears the flag.
        loading = true;
        loadFirstPage(3);
    }

    private void requestPlaybackMode() {

        // Heartbeat requests are cancelled so the stop-recording command reaches the camera on its
        // own.
        OkHttpUtils.getInstance().cancelTag("heartbeat");

        CameraApi.getInstance().stopRecording(DvrApp.getInstance().getApplicationContext(), new StringCallback() {

           @Override
            public void onResponse(String response) {
                // Only a response containing "OK" counts as success: the mode is stored under
                // "c_model", deviceReady is set and the first page loads. Anything else only stops
                // the spinner.
                if (response != null && response.contains("OK")) {

                    Preferences.put(DvrApp.getInstance().getApplicationContext(), "c_model", "m_playback");

                    deviceReady = true;

                    startPlaybackRefresh();

                } else {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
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
        // A delete event removed a row while the fragment was in the background, so the remaining
        // rows are regrouped now.
        if (deleted) {
            syncDeletedFiles();
            Logger.info("2. isDeleted:" + deleted);
        }
    }

    /**
     * Rebuilds the adapter rows only from listData's FileBrowser entries through appendGrouped, so
     * any other row kind comes only from what the provider adds.
     */
    private void syncDeletedFiles() {
        ArrayList<ListItem> localData = new ArrayList<>();

        ArrayList<FileBrowser> currentFiles = getFileBrowsers();
        LocalFileProvider.getInstance().appendGrouped(currentFiles, localData);

        adapter.setData(localData);
    }

    //将列表中的文件加入currentList,返回指定文件的位置,找不到时返回-1
    private int indexOfFile(ArrayList<FileBrowser> currentList, FileBrowser file) {
        // Also fills currentList with every FileBrowser in listData, so callers pass an empty
        // list; matching is by filePath.
        int result = -1;
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser re = (FileBrowser) item;
                currentList.add(re);
            }
        }
        for (int i = 0; i < currentList.size(); i++) {
            FileBrowser re = currentList.get(i);
            if (re.filePath.equals(file.filePath)) {
                result = i;
                break;
            }
        }
        return result;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeleteFile(FileBrowserHolder event) {
        FileBrowser fileBrowser = event.fileBrowser;
        int position = 0;
        removeFromList(fileBrowser, position);
        Logger.info("Exigency onEventDeleteFile:" + new Gson().toJson(fileBrowser));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownloadFile(FileEntryHolder event) {

        FileBrowser fileBrowser;
        int i = 0;

        while (i < listData.size()) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                fileBrowser = (FileBrowser) item;
                if (fileBrowser.fileName.equals(event.fileBrowser.fileName)) {
                    fileBrowser.downLoadStatus = 1;
                    fileBrowser.filePath = event.name;
                    break;
                }
            }
            i++;
        }
        Logger.info("download file event: " + event.name);
        Logger.info("file name:" + event.fileBrowser.fileName);
    }

   //删除文件后,从列表中移除该文件
    private void removeFromList(FileBrowser file, int isCanceled) {
        int position = -1;

        for (int i = 0; i < listData.size(); i++) {

            ListItem item = listData.get(i);

            if (item instanceof FileBrowser
                    && ((FileBrowser) item).filePath.equals(file.filePath)) {

                position = i;
                break;
            }
        }
        if (position >= 0) {
            if (listData.size() > 0) {
                listData.remove(position);

                if (isCanceled == 0) {
                    deleted = true;
                    Logger.info("1. Exigency isDeleted:" + deleted);
                }

            }

        }
    }

    private void loadFirstPage(int loadType) {

        // Another load, download or playback holds the camera, so the spinner and loading flag are
        // reset and nothing is sent.
        if (DvrApp.isPlaybackActive || DvrApp.isDownloadActive) {

            refreshLayout.setRefreshing(false);
            loading = false;

            showMessage(getString(R.string.dvr_system_busy));

            return;
        }
        Logger.debug(adapter.hasPendingTasks() + "---ex---loadFirstPage--" + DvrApp.isDownloadActive);

        OkHttpUtils.getInstance().cancelTag("heartbeat");
        // Set before the request is built, so a load-more or a second refresh starting meanwhile
        // sees the camera as busy.
        DvrApp.isDownloadActive = true;
        CameraApi.getInstance().openPlaybackStream(DvrApp.getInstance().getApplicationContext(),
                loadType, 0, pageSize, new StringCallback() {

            @Override
            public void onResponse(String response) {

                Logger.info("ex-loadFirstPage-------" + response);
                // A 404 HTML page counts as no data; onAfter still resets the spinner and flags.
                if (response != null && !response.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                    parseFirstPage(response, 200);
                    DvrApp.isDownloadActive = false;
                }
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DvrApp.isDownloadActive = true;

                // Also shows the spinner for loads that no swipe started, such as refreshIfNeeded.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
            }

            @Override
            public void onAfter() {
                super.onAfter();
                refreshLayout.setRefreshing(false);
                loading = false;
                DvrApp.isDownloadActive = false;
            }

            @Override
            public void onError(Call call, Exception e) {
                showMessage(appContext.getString(R.string.rem_data_load_fail_retry));
            }

        }, "load_data");
    }

    /**
     * The parsed list is merged by mergeWithVideos, then appendMergedGrouped combines it with the
     * FileBrowser entries already in listData to build new rows. On any exception the adapter is
     * not changed and firstPageLoaded stays false.
     */
    private void parseFirstPage(String resp, int interval) {
        FileListParser parser = new FileListParser(DvrApp.getInstance().getApplicationContext());
        ByteArrayInputStream inputStream = null;
        ArrayList<FileBrowser> list;
        LocalFileProvider fileProvider = LocalFileProvider.getInstance();
        ArrayList<ListItem> localData = new ArrayList<>();

        try {
            inputStream = new ByteArrayInputStream(resp.getBytes("UTF-8"));

            list = parser.parseFileList(inputStream);

            ArrayList<FileBrowser> remoteData = fileProvider.mergeWithVideos(list);

            ArrayList<FileBrowser> currentFiles = getFileBrowsers();
            fileProvider.appendMergedGrouped(remoteData, currentFiles, localData);

            adapter.setData(localData);

            // A short page ends paging. For example, 5 entries when 8 were asked for sets
            // noMoreData; footer 3 is shown if listData holds 8 or more rows, otherwise footer 0.
            if (list.size() < pageSize) {
                noMoreData = true;
                if (listData.size() >= pageSize) {
                    adapter.setFooterState(3);
                } else {
                    adapter.setFooterState(0);
                }
            } else {
                noMoreData = false;
                // Set only while still -1, so a later pull-to-refresh keeps the page count already
                // reached by loading more.
                if (pageIndex < 0) {
                    pageIndex = 1;
                }
            }

            firstPageLoaded = true;

            Logger.info("first page size = " + list.size());
            Logger.info("listData size = " + listData.size());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadMorePage(int loadType) {
        // The same busy check as onLoad, repeated because the camera may have become busy during
        // the 2-second delay.
        if (DvrApp.isPlaybackActive || DvrApp.isDownloadActive) {
            recyclerView.setLoading(false);
            loading = false;

            showMessage(getString(R.string.dvr_system_busy));

            adapter.setFooterState(5);
            return;
        }

        // Offset just past the entries already fetched: 8 from the first page plus 6 for each
        // load-more page; pageIndex 3 gives 8 + 2*6 = 20.
        int fromIndex = pageSize + (pageIndex - 1) * loadMoreSize;

        Logger.debug(adapter.hasPendingTasks() + "---type---loadMoreData--" + DvrApp.isDownloadActive);
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.isDownloadActive = true;

        CameraApi.getInstance().openPlaybackStream(DvrApp.getInstance().getApplicationContext(),
                loadType, fromIndex, loadMoreSize, new StringCallback() {
                    @Override
                    public void onResponse(String response) {

                        Logger.info("ex-loadMoreData-------" + response);
                        if (response != null && !response.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                            parseMorePage(response);
                            DvrApp.isDownloadActive = false;
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        showMessage(appContext.getString(R.string.rem_data_load_fail_retry));
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();

                        recyclerView.setLoading(false);
                        loading = false;
                        DvrApp.isDownloadActive = false;
                    }

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        DvrApp.isDownloadActive = true;
                    }
                }, "load_data");

        Logger.info("page =" + pageIndex + ",from=" + fromIndex);

    }

    /**
     * A page of at least 6 entries advances pageIndex; a shorter one ends paging with footer 3.
     * Entries already listed are dropped before the new page is merged in.
     */
    private void parseMorePage(String resp) {

        FileListParser parser = new FileListParser(DvrApp.getInstance().getApplicationContext());
        ByteArrayInputStream inputStream = null;

        try {

            inputStream = new ByteArrayInputStream(resp.getBytes("UTF-8"));

            ArrayList<FileBrowser> list = parser.parseFileList(inputStream);

            if (list != null && list.size() >= loadMoreSize) {
                pageIndex++;
            } else {
                noMoreData = true;
                adapter.setFooterState(3);
            }

            Logger.info("1. more page list size = " + list.size());

            removeDuplicates(list);

            appendToList(list);

            // Scrolls to the row six from the end while more pages remain, e.g. listData of 20
            // rows scrolls to position 14.
            if (listData.size() > loadMoreSize && !noMoreData) {
                recyclerView.smoothScrollToPosition(listData.size() - loadMoreSize);
            }

            Logger.info("listData size = " + listData.size());
            Logger.info("2. more page list size = " + list.size());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the adapter rows with the new entries merged and regrouped together with the
     * existing files.
     */
    private void appendToList(ArrayList<FileBrowser> list) {
        ArrayList<ListItem> localData = new ArrayList<>();

        ArrayList<FileBrowser> currentFiles = getFileBrowsers();
        LocalFileProvider.getInstance().appendMergedGrouped(list, currentFiles, localData);

        adapter.setData(localData);
    }

    private void removeDuplicates(ArrayList<FileBrowser> list) {
        // Walks backwards, so removing an element does not shift entries still to be checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            FileBrowser file = list.get(i);
            if (isDuplicate(file)) {
                list.remove(i);
            }
        }
    }

    /**
     * Compares fileName rather than filePath, because a completed download replaces filePath with
     * the local path.
     */
    private boolean isDuplicate(FileBrowser file) {

        boolean duplicated = false;

        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                FileBrowser re = (FileBrowser) item;
                if (re.fileName.equals(file.fileName)) {
                    duplicated = true;
                    break;
                }
            }
        }
        return duplicated;
    }

    /**
     * Copies only the FileBrowser rows of listData, in order, leaving out any other row kind.
     */
    private ArrayList<FileBrowser> getFileBrowsers() {
        ArrayList<FileBrowser> browsers = new ArrayList<>();
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                browsers.add((FileBrowser) item);
            }
        }

        return browsers;
    }

    public void dispatchUri(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host makes attaching fail with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;

        // Pending runnables are dropped so no player launch or page request starts after
        // detaching.
        handler.removeCallbacks(playRunnable);
        handler.removeCallbacks(loadMoreRunnable);

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Every toolbar action is ignored while a download is running.
        switch (v.getId()) {
            case R.id.ib_download:
                if (downloading) {
                    return;
                }
                downloadSelectedFiles();
                break;
            case R.id.ib_delete:
                if (downloading) {
                    return;
                }
                showDeleteDialog();
                break;
            case R.id.tv_cancel_select:
                if (downloading) {
                    return;
                }
                exitSelectMode();
                break;
            case R.id.tv_select_all:
                if (downloading) {
                    return;
                }
                selectAll();
                break;
            default:
                break;
        }
    }

    private void downloadSelectedFiles() {

        // Already-downloaded files (downLoadStatus 1) are unselected and dropped from the queue;
        // the list is walked backwards so removals do not skip entries.
        for (int i = selectedFiles.size() - 1; i >= 0; i--) {
            FileBrowser file = selectedFiles.get(i);
            int downloadState = file.downLoadStatus;
            if (downloadState == 1) {
                file.selector = false;
                selectedFiles.remove(i);
            }
        }
        adapter.notifyDataSetChanged();

        if (selectedFiles.size() == 0)
            return;

        // Because this method runs again after each finished file, it recomputes the queue every
        // time and restarts from index 0.
        for (FileBrowser file : selectedFiles) {
            file.isWaitForDownload = true;
            file.isDownloading = false;
        }
        adapter.notifyDataSetChanged();

        currentFile = selectedFiles.get(0);

        downloadTag = "tag_download_0";
        downloadFile(downloadTag, currentFile.filePath, AppConfig.EVENT_DIR);
        // A companion track is fetched by swapping ".MP4" for ".NMEA" in the path and name, e.g.
        // "a.MP4" becomes "a.NMEA", into NMEA_DIR; its result and errors are not acted on. This
        // request starts even when downloadFile returns early.
        String nmeaPath = currentFile.getFilePath().replace(".MP4", ".NMEA");
        String nmeaName = currentFile.getFileName().replace(".MP4", ".NMEA");
        Logger.debug(nmeaName + "---this is nmea----" + nmeaPath);
        LocalFileProvider.getInstance().downloadUrl(nmeaPath, new FileCallBack(AppConfig.NMEA_DIR, nmeaName) {

            @Override
            public void onResponse(File file) {
                handleFile(file);
            }

            @Override
            public void onError(Call call, Exception e) {

            }

            public void handleFile(File file) {

            }

            @Override
            public void inProgress(float progress, long total) {

            }
        });
    }

    private void downloadFile(String tag, String url, String dir) {
        // Returns without starting if less than 100 MB is free or the saved Wi-Fi is not
        // connected; the queued files then stay marked as waiting.
        if (SystemUtils.getAvailableStorageMb() < 100) {
            showMessage(appContext.getString(R.string.rem_sdcard_memory_not_enough));
            return;
        }
        if (!WifiUtil.isSavedWifiConnected(wifiManager, appContext)) {
            showMessage(appContext.getString(R.string.rem_dvr_disconnect_download_pause));
            return;
        }

        String fileName = FileUtils.getFileName(url);
        // The local file keeps the name from the end of the URL.
        downloadPath = dir + File.separator + fileName;

        OkHttpUtils.getInstance().cancelTag("heartbeat");

        OkHttpUtils.get().url(url).tag(tag)
                .build().execute(new FileCallBack(dir, fileName) {
            @Override
            public void onResponse(File file) {

                handleFile(file);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);

                // The running flags and item state are set only when the request actually begins.
                downloading = true;
                downloadFinished = false;
                currentFile.isDownloading = true;
                currentFile.isWaitForDownload = false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e) {

                // A cancel removes the file from the queue; any other error leaves it waiting for
                // another try. Either way the partial local file is deleted.
                if (downloadCancelled) {
                    currentFile.isDownloading = false;
                    currentFile.isWaitForDownload = false;
                    downloadCancelled = false;
                } else {
                    currentFile.isDownloading = false;
                    currentFile.isWaitForDownload = true;
                }

                FileUtils.deleteFile(downloadPath);
                adapter.notifyDataSetChanged();
            }

            // Marks the file downloaded and unselected and points filePath at the local copy;
            // deleteFile then also removes the local copy.
            public void handleFile(File file) {

                currentFile.isDownloading = false;
                currentFile.isWaitForDownload = false;
                currentFile.selector = false;
                currentFile.downLoadStatus = 1;
                currentFile.filePath = downloadPath;

                adapter.notifyDataSetChanged();
            }

            @Override
            public void inProgress(float progress, long total) {

                // progress runs from 0 to 1, so 0.257 becomes 25 percent.
                int p = (int) (progress * 100);
                long count = total / 1024 / 1024;
                Logger.info(p + "%  " + total);

                if (downloadProgress != p) {
                    currentFile.progress = p;
                    adapter.notifyDataSetChanged();
                }

                downloadProgress = p;
                downloading = true;
            }

            @Override
            public void onAfter() {
                super.onAfter();

                downloadFinished = true;
                downloading = false;
                downloadProgress = 0;

                // Runs after success, error and cancel alike. After a failure the file stays
                // queued for another try; otherwise it leaves the queue and the next one starts,
                // or selection mode ends.
                if (currentFile.isWaitForDownload) {
                    return;
                }
                selectedFiles.remove(currentFile);

                if (selectedFiles.size() > 0) {
                    downloadSelectedFiles();
                } else {
                    exitSelectMode();
                }
            }
        });
    }

    private void showDeleteDialog() {
        // With nothing selected no dialog is shown.
        if (selectedFiles.size() == 0) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getDeleteMessage());
        builder.setTitle(appContext.getString(R.string.prompt));
        builder.setPositiveButton(appContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Deletes run one at a time, starting with the first selected file; each finished
                // delete starts the next.
                deleting = true;
                deleteFile(selectedFiles.get(0));
            }
        });

        builder.setNegativeButton(appContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void deleteFile(final FileBrowser file) {

        // Camera path built from a fixed folder plus the file name, e.g. "/SD/Event/F/" + "a.MP4".
        final String fragmentType = "/SD/Event/F/";
        final String filePath = fragmentType + file.fileName;
        final String thumbPath = AppConstants.THUMBNAIL_DIR + File.separator + file.fileName;

        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.isDownloadActive = true;

        // Tagged "del_tag" so onPause can cancel it while deleting.
        CameraApi.getInstance().renameFile(appContext, filePath, "del_tag",
                new StringCallback() {

                    @Override
                    public void onResponse(String response) {
                        Logger.info("delSingleFile onResponse=" + response);
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    // Runs whether the camera request succeeded or failed, so the local copy, the
                    // thumbnail and the row are removed either way.
                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // A filePath that does not start with "http" is a downloaded local copy,
                        // so that file is deleted too.
                        if (!file.filePath.startsWith("http")) {
                            FileUtils.deleteFile(file.filePath);
                        }

                        FileUtils.deleteFile(thumbPath);

                        selectedFiles.remove(file);
                        removeFromList(file, 1);

                        if (selectedFiles.size() > 0) {
                            adapter.notifyDataSetChanged();
                            deleteFile(selectedFiles.get(0));
                        } else {
                            // After the last file, the rows are regrouped once and select mode
                            // ends.
                            deleting = false;
                            updateDeletedList();
                            exitSelectMode();
                        }

                        DvrApp.isDownloadActive = false;
                    }
                });
    }

    /**
     * Same regrouping as syncDeletedFiles, run right after a batch delete instead of at resume.
     */
    private void updateDeletedList() {

        ArrayList<FileBrowser> currentFiles = getFileBrowsers();
        ArrayList<ListItem> localData = new ArrayList<>();

        LocalFileProvider.getInstance().appendGrouped(currentFiles, localData);

        adapter.setData(localData);
    }

    private String getDeleteMessage() {
        return appContext.getString(R.string.sure_delete_video);
    }

    /**
     * Only the selectors are shown here; the toolbar appears once something is selected.
     */
    private void enterSelectMode() {

        selectMode = true;
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                ((FileBrowser) item).showSelector = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Also clears each file's selected flag, so no stale selection remains after the selection
     * list is emptied.
     */
    private void exitSelectMode() {
        selectMode = false;

        selectedFiles.clear();

        shareToolBar.setVisibility(View.GONE);

        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                ((FileBrowser) item).showSelector = false;
                ((FileBrowser) item).selector = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects every file, including ones already downloaded; downloadSelectedFiles drops those
     * later.
     */
    private void selectAll() {
        selectedFiles.clear();

        selectMode = true;

        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                ((FileBrowser) item).showSelector = true;
                ((FileBrowser) item).selector = true;
                selectedFiles.add((FileBrowser) item);
            }
        }

        adapter.notifyDataSetChanged();
    }

    private void showBottomBar() {
        shareToolBar.setVisibility(View.VISIBLE);
        // The download button is forced visible each time the toolbar is shown.
        downloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adapter != null) {
            adapter.cancelThumbnailTasks();
        }

        // An in-flight delete is cancelled; its onAfter still runs and moves on to the next
        // selected file.
        if (deleting) {
            OkHttpUtils.getInstance().cancelTag("del_tag");
        }

        if (loading) {
            recyclerView.setLoading(false);
            loading = false;
        }

        // Cancelling sets downloadCancelled, so the interrupted file leaves the queue instead of
        // being retried.
        if (downloading && !downloadFinished) {
            OkHttpUtils.getInstance().cancelTag(downloadTag);
            downloadCancelled = true;
        }

        // The pending load-more is dropped; a pending delayed playback is removed only in
        // onDetach.
        handler.removeCallbacks(loadMoreRunnable);
        Logger.info("=================event fag pause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
