/*
 * Shows a camera's loop-recording videos in a two-column grid and lets the user play, download or
 * delete them. Pull-to-refresh first calls connectPlayback, which asks the camera to stop
 * recording; loadFirstPage and then loadNextPage fetch file lists in pages, and parseFirstPage and
 * appendPageData merge each page into listData through LocalFileProvider. Long press or select-all
 * enters a selection mode. From there, downloadSelected/startDownload and confirmDelete/deleteFile
 * work through selectedFiles one file at a time, each step started from the previous request's
 * onAfter. The static DvrApp.isPlaybackActive and DvrApp.isDownloadActive flags act as a shared
 * busy lock. EventBus events from other screens remove or update entries in listData.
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
 * A simple {@link Fragment} subclass.
 * Use the {@link CycleVideoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CycleVideoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Static, so the most recent newInstance call sets this value for every instance of the class.
     */
    private static int fragmentType = -1;
    public static final int ACT_TYPE = 1;
    private OnFragmentInteractionListener interactionListener;

    /**
     * Stores type in the static field rather than in the fragment's arguments, so the value is
     * shared by all instances and is not kept in saved instance state.
     */
    public static CycleVideoFragment newInstance(int type) {
        CycleVideoFragment fragment = new CycleVideoFragment();
        fragmentType = type;
        return fragment;
    }
    private Context appContext;
    private WifiManager wifiManager;

    private SwipeRefreshLayout refreshLayout;
    private View shareToolBar;
    private AutoLoadRecyclerView recyclerView;
    /**
     * Built in initViews around listData, which is the list the rest of this class reads and
     * edits.
     */
    public DvrMediaAdapter adapter;
    /**
     * The last file tapped outside selection mode; playTask reads it when it runs, so a later tap
     * before the delay ends changes which file opens.
     */
    private FileBrowser playingFile;

    /**
     * Stays negative until a first page comes back full; after that, appendPageData increments it
     * once for each full later page.
     */
    private int currentPage = -1;  //默认获取第一页
    /**
     * The first request asks for this many files and each later request for pageSize; a reply
     * shorter than the request means the end of the list.
     */
    private int firstPageSize = 8;
    private int pageSize = 6;

    /**
     * Set when a page returns fewer files than were asked for; it blocks onLoad, and nothing in
     * this class resets it.
     */
    private boolean noMoreData = false;
    private boolean selectionMode = false;
    /**
     * True from the delete confirmation until the delete chain runs out of selected files; it
     * blocks taps and refresh.
     */
    private boolean deleting = false;
    /**
     * True while a page request is pending, so item taps are ignored until its onAfter clears it.
     */
    private boolean loading = false;
    /**
     * Set when an EventBus delete removes an entry, so that onResume rebuilds the grouped list; it
     * is cleared only when a playback is started.
     */
    private boolean fileDeleted = false;
    /**
     * Bound to the main looper so that the delayed load and play tasks run on the UI thread.
     */
    Handler mainHandler;

    /**
     * The last percent shown, so that the adapter is refreshed only when the whole-number percent
     * changes.
     */
    private int lastProgress = 0;
    private boolean downloading = false;
    /**
     * Set in the download's onAfter, so onPause does not cancel a request that has already ended.
     */
    private boolean downloadFinished = false;
    /**
     * Marks an abort made by the user or by onPause, so the download's onError clears the item
     * instead of marking it as waiting again.
     */
    private boolean downloadCancelled = false;
    /**
     * Set when a download ends while the fragment is not resumed; onResume then continues with the
     * remaining selection.
     */
    private boolean downloadPaused = false;
    /**
     * Local target of the current download; it is deleted on error and stored as the file's
     * filePath on success.
     */
    private String downloadPath;

    private ArrayList<ListItem> listData;    //RecyclerView Adapter 数据
    private List<FileBrowser> selectedFiles; //选中后的列表
    private String downloadTag; //下载对应的tag
    private FileBrowser downloadingFile; //当前下载对应的文件

    private ImageButton downloadButton; //下载
    private ImageButton deleteButton; //删除
    private TextView cancelSelectView; //取消
    private TextView selectAllView; //全选
    //是否联接回放服务
    public boolean isConnected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDetach; the subscribers below run on the main thread.
        EventBus.getDefault().register(this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cycle_video, container, false);
        // initData must run first because initViews builds the adapter around listData.
        initData();
        initViews(view);
        return view;
    }

    private void initData() {
        listData = new ArrayList<>();
        selectedFiles = new ArrayList<>();
        appContext = DvrApp.getInstance().getApplicationContext();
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
        refreshLayout.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);
        recyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.xrv_media);
        adapter = new DvrMediaAdapter(listData, appContext, new DvrMediaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, FileBrowser fileBrowser) {
                // Taps are ignored while a delete chain or a page load is running, because both
                // rebuild the list under the tapped item.
                if (deleting || loading) return;
                if (selectionMode) {
                    //下载不完全
                    if (fileBrowser.selector && fileBrowser.isWaitForDownload) {
                        fileBrowser.isWaitForDownload = false;
                    }
                    //下载文件
                    if (fileBrowser.selector && fileBrowser.isDownloading) {
                        fileBrowser.isDownloading = false;
                        fileBrowser.progress = 0;
                        //取消下载请求
                        OkHttpUtils.getInstance().cancelTag(downloadTag);
                        // With this flag set, the cancelled request's onError clears both flags
                        // instead of marking the file as waiting to be downloaded.
                        downloadCancelled = true;
                    }
                    //选择
                    fileBrowser.selector = !fileBrowser.selector;
                    adapter.notifyItemChanged(position);
                    // selectedFiles keeps the order of the taps, and both the download queue and
                    // the delete queue start at index 0.
                    if (fileBrowser.selector) selectedFiles.add(fileBrowser);
                    else selectedFiles.remove(fileBrowser);
                    // Deselecting the last file leaves selection mode; otherwise the toolbar is
                    // shown.
                    if (selectedFiles.size() == 0) exitSelectionMode();
                    else showSelectionBar();
                } else {
                    playingFile = fileBrowser;

                    // While either shared busy flag is set, the player opens after a 3-second
                    // delay through playTask; the flags are not checked again when the task runs.
                    if(DvrApp.isPlaybackActive || DvrApp.isDownloadActive){
                        mainHandler.postDelayed(playTask, 3000);
                    }else{ //正常
                        Intent intent = new Intent(getActivity(), VideoMapPlayerActivity.class);
                        intent.putExtra("localMediaFile", fileBrowser);
                        intent.putExtra("dir", AppConfig2.CYCLE_DIR);
                        startActivity(intent);
                        // Playing a file clears fileDeleted, so onResume will not rebuild the list
                        // on the way back.
                        fileDeleted = false;
                    }
                }
            }
        });
        adapter.setOnItemLongClickListener(new DvrMediaAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, FileBrowser fileBrowser) {
                if (deleting || loading) return;
                // Selection mode is entered before the toggle, so the first long press on an
                // unselected file selects it.
                enterSelectionMode();
                //下载不完全
                if (fileBrowser.selector && fileBrowser.isWaitForDownload) {
                    fileBrowser.isWaitForDownload = false;
                }
                //下载文件
                if (fileBrowser.selector && fileBrowser.isDownloading) {
                    fileBrowser.isDownloading = false;
                    fileBrowser.progress = 0;
                    //取消下载请求
                    OkHttpUtils.getInstance().cancelTag(downloadTag);
                    downloadCancelled = true;
                }
                //选择
                fileBrowser.selector = !fileBrowser.selector;
                adapter.notifyItemChanged(position);
                if (fileBrowser.selector) selectedFiles.add(fileBrowser);
                else selectedFiles.remove(fileBrowser);
                if (selectedFiles.size() == 0) exitSelectionMode();
                else showSelectionBar();
            }
        });

        adapter.setViewMode(1);
        // The grid has two spans, so a span size of 2 fills a whole row.
        final GridLayoutManager gridManager=new GridLayoutManager(DvrApp.getInstance().getApplicationContext(),2); //创建布局管理


        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types 1 and 3 take the full row, type 2 and all others one column
                return adapter.getItemViewType(position)==2 ? 1 :(adapter.getItemViewType(position)==1 || adapter.getItemViewType(position)==3) ? 2:1;
            }
        });
        recyclerView.setLayoutManager(gridManager);
        int spaceInPixels = getResources().getDimensionPixelSize(R.dimen.dimen_4dp);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spaceInPixels));
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is refused while selecting or deleting; the spinner has already
                // started, so it is stopped here.
                if (selectionMode || deleting) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // When not yet connected, connectPlayback loads the first page itself once the
                // camera answers OK.
                if (isConnected) beginLoadFirstPage();
                else connectPlayback();
            }
        });

        recyclerView.setOnLoadListener(new AutoLoadRecyclerView.OnLoadListener() {
            @Override
            public void onLoad() {
                // No request is made once the last page is known, while selecting, or while a
                // download is running.
                if (noMoreData || selectionMode || downloading){
                    return;
                }
                // When the camera is busy, the auto-load state and loading are reset so a later
                // scroll can try again, and the footer is switched to state 5.
                if(DvrApp.isPlaybackActive || DvrApp.isDownloadActive){
                    recyclerView.setLoading(false);
                    loading = false;
                    showToast(getString(R.string.dvr_system_busy));
                    adapter.setFooterState(5);
                    return;
                }
                adapter.setFooterState(2);
                recyclerView.setLoading(true);
                loading = true;
                // Waits two seconds before requesting the next page; onPause and onDetach remove
                // the task if it is still pending.
                mainHandler.postDelayed(loadMoreTask, 2 * 1000);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only if the connection has already been made; otherwise the first load waits for a
        // pull-to-refresh.
        loadIfConnected();
    }

    public void loadIfConnected() {
        if (isConnected) beginLoadFirstPage();
    }

    private void beginLoadFirstPage() {
        // loading is set before the request so that item taps are blocked right away.
        loading = true;
        loadFirstPage(1);
    }

    private void connectPlayback() {
        // Pending heartbeat requests are cancelled before the camera command is sent.
        OkHttpUtils.getInstance().cancelTag("heartbeat");

        CameraApi.getInstance().stopRecording(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String)response);
            }

            @Override
            public void onError(Call call, Exception e) {
                if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
            }

            public void handleResponse(String response){
                // Any reply containing OK counts as success: the mode preference is stored and the
                // first page is loaded.
                if (response != null && response.contains("OK")) {
                    Preferences.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_playback");
                    isConnected = true;
                    beginLoadFirstPage();
                } else {
                    // On failure isConnected stays false, so the next refresh tries to connect
                    // again.
                    if (refreshLayout.isRefreshing()) refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }

    /**
     * Appends every file entry of listData to files and returns the position of the first one
     * whose filePath equals the target's, or -1. The result lines up with listData's file entries
     * only if files is empty when passed in.
     */
    private int findBrowserIndex(ArrayList<FileBrowser> files, FileBrowser target) {
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) files.add((FileBrowser) item);
        }
        for (int i = 0; i < files.size(); i++) {
            FileBrowser browser = files.get(i);
            if (browser.filePath.equals(target.filePath)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the grouped list after an EventBus delete, which only removed the entry from
        // listData.
        if(fileDeleted){
            publishDeletedList();
            Logger.info("2. isDeleted:" + fileDeleted);
        }
        // Continues a download queue that onAfter held back because the fragment was not resumed.
        if (downloadPaused) {
            downloadPaused = false;
            downloadSelected();
        }
    }

    /**
     * Passes only the file entries to appendGrouped, so every other row of the new list comes from
     * that call.
     */
    private void publishDeletedList() {
        ArrayList<ListItem> listItems = new ArrayList<>();
        ArrayList<FileBrowser> allFiles = getBrowserList();
        LocalFileProvider.getInstance().appendGrouped(allFiles, listItems);
        adapter.setData(listItems);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeleteFile(FileBrowserHolder holder){
        // Mode 0 sets fileDeleted, so the regrouping waits until onResume.
        removeFromList(holder.fileBrowser, 0);
        Logger.info("Cycle onEventDeleteFile:" + new Gson().toJson(holder.fileBrowser));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownloadFile(FileEntryHolder holder){
        // Matches on fileName, so only the first entry with that name is marked. downLoadStatus 1
        // makes downloadSelected skip the file, and filePath now holds the name from the event.
        // The adapter is not refreshed here.
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                if (browser.fileName.equals(holder.fileBrowser.fileName)) {
                    browser.downLoadStatus = 1;
                    browser.filePath=holder.name;

                    break;
                }
            }
        }
        Logger.info("download file event: " + holder.name);
        Logger.info("file name:" + holder.fileBrowser.fileName);
    }

    //删除本地
    private void removeFromList(FileBrowser target, int model) {
        // Finds the first entry with the same filePath; when there is none, nothing changes. Mode
        // 0 marks fileDeleted for onResume, while the delete chain passes 1 and regroups the list
        // itself at its end.
        int index=-1;
        for(int i=0;i<listData.size();i++){
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser){
                FileBrowser browser1=(FileBrowser) item;
                if(browser1.filePath.equals(target.filePath)){
                    index=i;
                    break;
                }
            }
        }
        if (index >= 0 && listData.size()>0){
            listData.remove(index);
            if (model==0) {
                fileDeleted=true;
                Logger.info("1. ListData isDeleted:" + fileDeleted);
            }
        }
    }

    private void loadFirstPage(int actType) {
        // If a playback or another request already holds the busy flags, the spinner and loading
        // are reset and nothing is sent.
        if(DvrApp.isPlaybackActive || DvrApp.isDownloadActive){
            refreshLayout.setRefreshing(false);
            loading = false;
            showToast(getString(R.string.dvr_system_busy));
            return;
        }
        Logger.debug(adapter.hasPendingTasks() +"---cy---loadFirstPage--"+DvrApp.isDownloadActive);
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        // The flag is set before the call, so any check made while the request is being queued
        // already sees the camera as busy.
        DvrApp.isDownloadActive = true;
        // Requests firstPageSize files starting at index 0 under the tag "load_data".
        CameraApi.getInstance().openPlaybackStream(DvrApp.getInstance().getApplicationContext(), actType, 0, firstPageSize, new StringCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DvrApp.isDownloadActive = true;
                // Posted to the layout so that the spinner change runs on its message queue.
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
            }

            @Override
            public void onError(Call call, Exception e) {
                showToast(appContext.getString(R.string.rem_data_load_fail_retry));
            }

            public void handleResponse(String response) {
                Logger.info(response);
                // A null reply or the 404 page is not parsed; onAfter still clears the spinner and
                // the flags.
                if(null == response || response.contains("<html><body><h1>404 Not Found</h1></body></html>")){
                    return;
                }
                parseFirstPage(response, 200);
                DvrApp.isDownloadActive = false;
            }

            @Override
            public void onAfter() {
                super.onAfter();
                refreshLayout.setRefreshing(false);
                loading = false;
                DvrApp.isDownloadActive = false;
            }
        },"load_data");

    }

    /**
     * Turns the reply text into FileBrowser objects and merges them with
     * LocalFileProvider.mergeWithAll. It then groups them together with the files already in
     * listData and replaces the adapter data.
     */
    private void parseFirstPage(String listText, int message) {
        FileListParser fileListParser = new FileListParser(DvrApp.getInstance().getApplicationContext());
        LocalFileProvider localFileProvider = LocalFileProvider.getInstance();
        ArrayList<FileBrowser> firstFiles;
        ArrayList<ListItem> listItems = new ArrayList<>();
        ByteArrayInputStream instream = null;
        try {
            instream = new ByteArrayInputStream(listText.getBytes("UTF-8"));
            firstFiles = fileListParser.parseFileList(instream);
            ArrayList<FileBrowser> mergedFirstList = localFileProvider.mergeWithAll(firstFiles);
            ArrayList<FileBrowser> allFiles = getBrowserList();
            localFileProvider.appendMergedGrouped(mergedFirstList, allFiles, listItems);
            adapter.setData(listItems);
            // For example, 5 files against a firstPageSize of 8 sets noMoreData, and the footer
            // takes state 3 if listData holds at least 8 entries, else state 0. Exactly 8 files
            // sets currentPage to 1 only if it was still negative.
            if (firstFiles.size() < firstPageSize) {
                noMoreData = true;
                if (listData.size() >= firstPageSize) adapter.setFooterState(3);
                else adapter.setFooterState(0);
            } else if (currentPage < 0) currentPage = 1;
            Logger.info("first page size = " + firstFiles.size());
            Logger.info("listData size = " + listData.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    Runnable loadMoreTask = new Runnable() {
        @Override
        public void run() {
            // Always loads with actType 1, the same value the first page uses.
            loadNextPage(1);
        }
    };
    Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // Same launch as the direct tap path, but it uses playingFile as it is when the delay
            // ends.
            Intent intent = new Intent(getActivity(), VideoMapPlayerActivity.class);
            intent.putExtra("localMediaFile", playingFile);
            intent.putExtra("dir", AppConfig2.CYCLE_DIR);
            startActivity(intent);
            fileDeleted = false;
        }
    };

    private void loadNextPage(int actType) {
        // If busy, the load is abandoned and the footer is set to state 5 so the user can scroll
        // again.
        if(DvrApp.isPlaybackActive || DvrApp.isDownloadActive){
            recyclerView.setLoading(false);
            loading = false;
            showToast(getString(R.string.dvr_system_busy));
            adapter.setFooterState(5);
            return;
        }
        // With currentPage 1, from is 6*0+8 = 8, so items 8 to 13 are asked for; after a full
        // reply currentPage becomes 2 and the next from is 14.
        int page = currentPage;
        // the first page holds firstPageSize items, every later page pageSize items
        int from = pageSize * (page - 1) + firstPageSize;
        Logger.debug(adapter.hasPendingTasks() +"---cy---loadMoreData--"+DvrApp.isDownloadActive);
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.isDownloadActive = true;
        // Asks for pageSize files starting at from, under the same "load_data" tag as the first
        // page.
        CameraApi.getInstance().openPlaybackStream(DvrApp.getInstance().getApplicationContext(), actType, from, pageSize, new StringCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DvrApp.isDownloadActive = true;
            }

            @Override
            public void onError(Call call, Exception e) {
                showToast(appContext.getString(R.string.rem_data_load_fail_retry));
            }

            public void handleResponse(String response) {
                Logger.info("--loadMoreData--" + response);
                if(null == response || response.contains("<html><body><h1>404 Not Found</h1></body></html>")){
                    return;
                }
                appendPageData(response);
                DvrApp.isDownloadActive = false;
            }

            @Override
            public void onAfter() {
                super.onAfter();
                recyclerView.setLoading(false);
                loading = false;
                DvrApp.isDownloadActive = false;
            }
        },"load_data");
        Logger.info("page =" + page + ",from=" + from);
    }

    /**
     * Parses one later page, moves the page counter on, and drops names already listed before
     * merging the rest into the adapter.
     */
    private void appendPageData(String listText) {
        FileListParser fileListParser = new FileListParser(DvrApp.getInstance().getApplicationContext());
        ByteArrayInputStream instream = null;
        try {
            instream = new ByteArrayInputStream(listText.getBytes("UTF-8"));
            ArrayList<FileBrowser> mergedFirstList = fileListParser.parseFileList(instream);
            // For example, 4 files against a pageSize of 6 ends paging with footer state 3, while
            // 6 files moves currentPage on by one.
            if (mergedFirstList == null || mergedFirstList.size() < pageSize) {
                noMoreData = true;
                adapter.setFooterState(3);
            } else currentPage++;
            Logger.info("1. more page list size = " + mergedFirstList.size());
            // Files whose names already appear in listData are dropped, so pages that overlap do
            // not show entries twice.
            removeDuplicates(mergedFirstList);
            Logger.info("2. more page list size = " + mergedFirstList.size());
            mergeFiles(mergedFirstList);
            Logger.info("3. more page list size = " + mergedFirstList.size());
            // With 20 entries and more pages left, the list scrolls to position 14, the start of
            // the last six entries.
            if (listData.size() > pageSize && !noMoreData) recyclerView.smoothScrollToPosition(listData.size() - pageSize);
            Logger.info("listData size = " + listData.size());
            Logger.info("2. more page list size = " + mergedFirstList.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Combines the new files with the current ones through appendMergedGrouped and replaces the
     * whole adapter data.
     */
    private void mergeFiles(ArrayList<FileBrowser> browsers) {
        ArrayList<FileBrowser> allFiles = getBrowserList();
        ArrayList<ListItem> listItems = new ArrayList<>();
        LocalFileProvider.getInstance().appendMergedGrouped(browsers, allFiles, listItems);
        adapter.setData(listItems);
    }

    private void removeDuplicates(ArrayList<FileBrowser> browsers) {
        // Goes backwards so that a removal does not shift entries that have not been checked yet.
        for (int i = browsers.size() - 1; i >= 0; i--) {
            if (isDuplicate(browsers.get(i))) browsers.remove(i);
        }
    }

    /**
     * Compares by fileName with every file entry in listData, so each check is a full scan of the
     * list.
     */
    private boolean isDuplicate(FileBrowser fileBrowser) {
        boolean isDuplicate = false;
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                if (browser.fileName.equals(fileBrowser.fileName)) {
                    isDuplicate = true;
                    break;
                }
            }
        }
        return isDuplicate;
    }

    /**
     * Returns a new list holding only the FileBrowser entries of listData, in their list order.
     */
    private ArrayList<FileBrowser> getBrowserList() {
        ArrayList<FileBrowser> files = new ArrayList<>();
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) files.add((FileBrowser) item);
        }
        return files;
    }

    public void dispatchUri(Uri uri) {
        // The call is forwarded only while the fragment is attached to a host.
        if (interactionListener != null) {
            interactionListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, or attaching throws.
        if (context instanceof OnFragmentInteractionListener) {
            interactionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
        // Pending delayed tasks are removed so they cannot start an activity or a request after
        // detach, and the EventBus registration made in onCreate is undone.
        mainHandler.removeCallbacks(playTask);
        mainHandler.removeCallbacks(loadMoreTask);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Every toolbar action is ignored while a download is running.
        switch (v.getId()) {
            case R.id.tv_select_all:
                if (downloading) return;
                selectAll();
                break;
            case R.id.tv_cancel_select:
                if (downloading) return;
                exitSelectionMode();
                break;
            case R.id.ib_download:
                if (downloading) return;
                downloadSelected();
                break;
            case R.id.ib_delete:
                if (downloading) return;
                confirmDelete();
                break;
        }
    }

    /**
     * Starts the next download in the queue: files already downloaded are dropped, all remaining
     * ones are marked as waiting, and the first is fetched. The video's onAfter removes it and
     * calls this method again.
     */
    private void downloadSelected() {
        // Goes backwards so that removing a downloaded file does not skip the file after it.
        for (int i = selectedFiles.size() - 1; i >= 0; i--) {
            FileBrowser browser = selectedFiles.get(i);
            if(browser.downLoadStatus==1){
                browser.selector = false;
                selectedFiles.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
        // When every selected file was already downloaded, nothing is requested.
        if(selectedFiles.size()==0){
            return;
        }
        //刷新数据
        for (FileBrowser browser : selectedFiles) {
            browser.isWaitForDownload = true;
            browser.isDownloading = false;
        }
        adapter.notifyDataSetChanged();

        // The first selected file is the one downloaded; the tag index is always 0, so every
        // download uses the same tag for cancelTag.
        downloadingFile = selectedFiles.get(0);
        int index = 0;
        downloadTag = "tag_download_" + index;
        String url = downloadingFile.filePath;
        startDownload(downloadTag, url, AppConfig2.CYCLE_DIR);

        // The companion NMEA file is named by replacing ".MP4" with ".NMEA" in both the path and
        // the name, so A.MP4 becomes A.NMEA in NMEA_DIR. The match is case-sensitive, and this
        // request starts whether or not startDownload sent the video request. Its callbacks are
        // empty, so its result does not change the list.
        String filePath =downloadingFile.getFilePath().replace(".MP4",".NMEA");
        String url_name= downloadingFile.getFileName().replace(".MP4",".NMEA");
        Logger.debug(url_name+"---this is nmea----"+filePath);
        LocalFileProvider.getInstance().downloadUrl(filePath, new FileCallBack(AppConfig2.NMEA_DIR,url_name) {
            @Override
            public void onResponse(Object response) {
                onDownloadComplete((File)response);
            }

            @Override
            public void onError(Call call, Exception e) {

            }

            @Override
            public void inProgress(float progress, long total) {

            }

            public void onDownloadComplete(File file){

            }
        });
    }

    /**
     * Downloads one file into fileDir and keeps downloadingFile's flags, progress and path in step
     * with the request.
     */
    private void startDownload(String tag, String url, String fileDir) {
        // With less than 100 MB free, or without the saved Wi-Fi connection, only a toast is shown
        // and no request or onAfter follows.
        if (SystemUtils.getAvailableStorageMb() < 100) {
            showToast(appContext.getString(R.string.rem_sdcard_memory_not_enough));
            return;
        }
        if (!WifiUtil.isSavedWifiConnected(wifiManager, appContext)) {
            showToast(appContext.getString(R.string.rem_dvr_disconnect_download_pause));
            return;
        }
        final String fileName = FileUtils.getFileName(url);
        // downloadPath combines fileDir with the name that FileUtils derives from the url.
        downloadPath = fileDir + File.separator + fileName;
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        // The tag lets item taps and onPause cancel this request.
        OkHttpUtils.get().url(url).tag(tag).build().execute(new FileCallBack(fileDir, fileName) {
            @Override
            public void onResponse(Object response) {
                onDownloadComplete((File) response);
            }

            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                downloading = true;
                downloadFinished = false;
                downloadingFile.isDownloading = true;
                downloadingFile.isWaitForDownload = false;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Call call, Exception e) {
                // A cancelled file returns to a plain state, while a failed file stays marked as
                // waiting; in both cases the partial file is deleted.
                if (downloadCancelled) {
                    downloadingFile.isDownloading = false;
                    downloadingFile.isWaitForDownload = false;
                    downloadCancelled = false;
                } else {
                    downloadingFile.isDownloading = false;
                    downloadingFile.isWaitForDownload = true;
                }
                FileUtils.deleteFile(downloadPath);
                adapter.notifyDataSetChanged();
            }

            // Pointing filePath at the local copy lets deleteFile remove that copy and makes
            // downloadSelected skip the file afterwards.
            public void onDownloadComplete(File file) {
                downloadingFile.isDownloading = false;
                downloadingFile.isWaitForDownload = false;
                downloadingFile.selector = false;
                downloadingFile.downLoadStatus=1;
                downloadingFile.filePath=downloadPath;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void inProgress(float progress, long total) {
                // progress is a fraction, so 0.437 gives 43 percent; total is in bytes, so
                // 52428800 is logged as 50 MB.
                int percent = (int) (progress * 100);
                Logger.info(percent + "%  " + (int) (total / 1024 / 1024));
                if (lastProgress != percent) {
                    downloadingFile.progress = percent;
                    adapter.notifyDataSetChanged();
                }
                lastProgress = percent;
                downloading = true;
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Marks the request as ended, so onPause will not cancel it or set
                // downloadCancelled.
                downloadFinished = true;
                downloading = false;
                lastProgress = 0;
                // Runs after both success and failure. The current file leaves the selection and
                // the next one starts, until the selection is empty. A screen left meanwhile holds
                // the next one until onResume.
                selectedFiles.remove(downloadingFile);
                //下载下一个
                if (selectedFiles.size() > 0) {
                    if (isResumed()) downloadSelected();
                    else downloadPaused = true;
                }
                else exitSelectionMode();
            }
        });
    }

    private void confirmDelete() {
        // With nothing selected, no dialog is shown.
        if (selectedFiles.size() == 0) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getDeleteMessage());
        builder.setTitle(appContext.getString(R.string.prompt));
        builder.setPositiveButton(appContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleting = true;
                // Deletion starts with the first selected file; each onAfter starts the next one.
                deleteFile(selectedFiles.get(0));
            }
        });
        builder.setNegativeButton(appContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Deletes one file on the camera and then its local copy and thumbnail. It then moves on to
     * the next selected file, or regroups the list and leaves selection mode when none are left.
     */
    private void deleteFile(final FileBrowser browser) {
        // The camera-side path is a fixed folder prefix plus fileName.
        String filePath="/SD/Normal/F/"+browser.fileName;
        final String  thumbPath= AppConstants.THUMBNAIL_DIR+ File.separator+browser.fileName;
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.isDownloadActive = true;

        // Sent under "del_tag", which onPause cancels while deleting is true.
        CameraApi.getInstance().deleteFile(appContext, filePath, "del_tag", new StringCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String)response);
            }

            @Override
            public void onError(Call call, Exception e) {
            }

            public void handleResponse(String response){
                Logger.info("delSingleFile onResponse=" + response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Only a filePath that does not start with http is treated as a local copy and
                // deleted.
                if (!browser.filePath.startsWith("http")){
                    FileUtils.deleteFile(browser.filePath);
                }
                FileUtils.deleteFile(thumbPath);
                selectedFiles.remove(browser);
                // Mode 1 leaves fileDeleted unset, because publishRemainingList regroups the list
                // when the chain ends.
                removeFromList(browser,1);
                if (selectedFiles.size() > 0){
                    adapter.notifyDataSetChanged();
                    // Deletes run one after another, each started from the previous file's
                    // onAfter.
                    deleteFile(selectedFiles.get(0));

                }else{
                    deleting = false;
                    publishRemainingList();
                    exitSelectionMode();
                }
                DvrApp.isDownloadActive = false;
            }
        });
    }

    /**
     * Rebuilds the grouped rows from the file entries left in listData once the delete chain is
     * done.
     */
    private void publishRemainingList() {
        ArrayList<FileBrowser> allFiles = getBrowserList();
        ArrayList<ListItem> listItems = new ArrayList<>();
        LocalFileProvider.getInstance().appendGrouped(allFiles, listItems);
        adapter.setData(listItems);
    }

    private String getDeleteMessage() {
        return appContext.getString(R.string.sure_delete_video);
    }

    /**
     * Shows a selector on every file entry without selecting any; the caller does the selecting.
     */
    private void enterSelectionMode() {
        selectionMode = true;
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                browser.showSelector = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears the selection, hides the toolbar and removes selectors from every file entry.
     */
    private void exitSelectionMode() {
        selectionMode = false;
        selectedFiles.clear();
        shareToolBar.setVisibility(View.GONE);
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                browser.showSelector = false;
                browser.selector = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects every file entry in list order, which becomes the download and delete order; the
     * toolbar's visibility is not changed here.
     */
    private void selectAll() {
        selectedFiles.clear();
        selectionMode = true;
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                browser.showSelector = true;
                browser.selector = true;
                selectedFiles.add(browser);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The toolbar holds the download, delete, cancel and select-all controls.
     */
    private void showSelectionBar() {
        shareToolBar.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adapter != null){
            // Pending thumbnail work is cancelled while the fragment is not visible.
            adapter.cancelThumbnailTasks();
        }
        if (deleting){
            OkHttpUtils.getInstance().cancelTag("del_tag");
        }
        if (loading){
            recyclerView.setLoading(false);
            // Clears the loading state so that taps and auto-load work again when the user
            // returns.
            loading = false;
        }
        // Cancelling sets downloadCancelled, so onError clears the file's flags. The following
        // onAfter then drops it from the selection, and because the fragment is not resumed it
        // sets downloadPaused, so onResume continues with the remaining files.
        if (downloading && !downloadFinished) {
            OkHttpUtils.getInstance().cancelTag(downloadTag);
            downloadCancelled = true;
        }
        // A delayed page load must not run while the fragment is paused.
        mainHandler.removeCallbacks(loadMoreTask);
        Logger.info("==============cycle fag pause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
