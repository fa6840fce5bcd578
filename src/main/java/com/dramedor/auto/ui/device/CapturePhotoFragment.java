/*
 * Shows the photo list from a connected dashcam in a two-column grid and downloads and deletes
 * those photos. A pull-to-refresh, or the connect call after a successful handshake, fetches the
 * first page. Scrolling to the end fetches later pages by offset. Each page is split into photos
 * already saved on the phone, which are shown, and the rest, which join a download queue that runs
 * one file at a time. Finished files are added to the grid in batches. The shared DvrApp flags
 * isPlaybackActive and isDownloadActive work as a busy lock: a list or delete request sets
 * isDownloadActive and clears it when done, and new list requests are refused while either flag is
 * set.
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
import com.dramedor.auto.ui.activity.ImageDetailsActivity;
import com.dramedor.auto.ui.fragment.OnFragmentInteractionListener;
import com.dramedor.auto.ui.widget.AutoLoadRecyclerView;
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

public class CapturePhotoFragment extends BaseFragment implements View.OnClickListener {

    private AutoLoadRecyclerView recyclerView;

    private ArrayList<ListItem> listData;


    /**
     * Chooses what a pull-to-refresh does: load the list, or run connectToDvr first; within this
     * class it is set true only after the device answers "OK".
     */
    public boolean isDeviceConnected;


    /**
     * Number of entries asked for by the first request, which always starts at offset 0; a reply
     * shorter than this means the device has no more photos.
     */
    private int firstPageSize = 10;
    /**
     * Number of entries asked for by each later request; a reply with fewer entries ends paging.
     */
    private int pageSize = 10;
    /**
     * Stays -1 until a full first page arrives, then becomes 1 and grows by one per full later
     * page; requestNextPage turns it into a start offset.
     */
    private int currentPage = -1;
    /**
     * Once true, scroll-to-end loads are ignored until a full first page clears it again.
     */
    private boolean noMoreData = false;
    /**
     * Downloaded items are held back and added to the grid in groups of this size, or sooner when
     * the queue empties.
     */
    private int batchSize = 5;

    public DvrMediaAdapter adapter;

    private View shareToolBar;
    private ImageButton deleteButton;
    private boolean selectMode = false;
    private OnFragmentInteractionListener listener;
    private TextView cancelSelectView;
    private TextView selectAllView;
    private List<FileBrowser> selectedList;
    /**
     * True while a confirmed delete chain runs; taps, long presses and refreshes are ignored
     * meanwhile.
     */
    private boolean deleting = false;
    private View downloadBar;
    private TextView dataCountView;
    private ProgressBar progressBar;
    private TextView downloadTipView;
    private ImageButton downloadControl;
    private ImageButton downloadBarClose;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True while a page request is pending; item taps and long presses are ignored until the
     * request finishes.
     */
    private boolean loading = false;
    /**
     * Download queue: the head is the file being fetched, and items leave it by fileName on
     * success or after three failed tries.
     */
    private ArrayList<FileBrowser> pendingDownloads;
    /**
     * Downloaded items not yet merged into the adapter data; flushDownloaded empties it.
     */
    private List<FileBrowser> downloadedList;
    Handler handler;
    /**
     * Set when a delete event from elsewhere removes a list item, and reset whenever the detail
     * screen is opened.
     */
    private boolean listDataDeleted = false;
    private ImageButton downloadButton;
    private WifiManager wifiManager;
    /**
     * Set by a user or system pause so that the download chain in downloadCurrent stops after the
     * current request instead of fetching the next file.
     */
    private boolean downloadPaused = false;
    /**
     * Queue head being fetched; the download callbacks update and remove this object.
     */
    private FileBrowser currentDownload;
    private boolean downloading = false;
    private Context appContext;
    /**
     * Request tag of the running download, so pauseDownload can cancel it.
     */
    private String currentTag;
    /**
     * Local target path of the running download; a failed attempt deletes it, and a successful one
     * becomes the item's filePath.
     */
    private String currentDownloadPath;
    /**
     * Photo-only snapshot of the list and the tapped index, kept so a detail view opened later
     * opens the position chosen at tap time.
     */
    private ArrayList<FileBrowser> detailList;
    private int detailPosition;


    public CapturePhotoFragment() {
        // Required empty public constructor
    }

    public static CapturePhotoFragment newInstance(int requestType) {
        return new CapturePhotoFragment();
    }

    /**
     * Runs from onCreateView, so every new view starts with empty lists and a fresh adapter built
     * on the new listData.
     */
    private void initData() {
        listData = new ArrayList<>();
        selectedList = new ArrayList<>();
        pendingDownloads = new ArrayList<>();
        downloadedList = new ArrayList<>();
        appContext = DvrApp.getInstance().getApplicationContext();
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per onCreate and unregistered in onDetach; the two @Subscribe methods
        // receive delete and download events on the main thread.
        EventBus.getDefault().register(this);
        // Bound to the main looper, so the delayed load-more and open-detail runnables run on the
        // UI thread and may touch views.
        handler = new Handler(Looper.getMainLooper());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_capture_photo, container, false);
        // initData must run first because initViews passes listData to the adapter constructor.
        initData();
        initViews(view);
        return view;
    }


    private void initViews(View view) {
        //share tool bar & btn
        shareToolBar = view.findViewById(R.id.share_tool_bar);
        downloadButton = (ImageButton) view.findViewById(R.id.ib_download);
        deleteButton = (ImageButton) view.findViewById(R.id.ib_delete);
        cancelSelectView = (TextView) view.findViewById(R.id.tv_cancel_select);
        selectAllView = (TextView) view.findViewById(R.id.tv_select_all);
        downloadButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelSelectView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        //download data bar
        downloadBar = view.findViewById(R.id.download_bar);
        downloadBar.setVisibility(View.GONE);
        dataCountView = (TextView) view.findViewById(R.id.data_count);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        downloadTipView = (TextView) view.findViewById(R.id.download_tip);
        downloadControl = (ImageButton) view.findViewById(R.id.download_control);
        downloadBarClose = (ImageButton) view.findViewById(R.id.download_bar_close);
        downloadControl.setOnClickListener(this);
        downloadBarClose.setOnClickListener(this);
        //photo data list
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_video);
        refreshLayout.setColorSchemeResources(R.color.color1, R.color.color2, R.color.color3, R.color.color4);

        recyclerView = (AutoLoadRecyclerView) view.findViewById(R.id.xrv_media);
        adapter = new DvrMediaAdapter(listData, DvrApp.getInstance().getApplicationContext(), new DvrMediaAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, FileBrowser item) {
                // Taps are dropped while a delete chain or page load is running, so the list is
                // not changed under them.
                if (deleting || loading) {
                    return;
                }
                //pause downloading
                if (downloading) {
                    pauseDownload();
                }

                if (selectMode) {
                    // Tapping in select mode toggles the item's check flag, and selectedList is
                    // kept in step with that flag.
                    item.selector = !item.selector;
                    adapter.notifyItemChanged(position);
                    if (item.selector) {
                        selectedList.add(item);
                    } else {
                        selectedList.remove(item);
                    }
                    // Unchecking the last selected item leaves select mode, which also hides the
                    // share toolbar.
                    if (selectedList.size() == 0) {
                        exitSelectMode();
                    } else {
                        showSelectBar();
                    }
                } else {
                    //show image detail
                    ArrayList<FileBrowser> photoList = new ArrayList<>();
                    // findBrowserIndex fills the empty photoList with the photos only, so header
                    // rows are skipped and the index counts photos alone.
                    final int currentItemPosition = findBrowserIndex(photoList, item);

                    detailList = photoList;
                    detailPosition = currentItemPosition;

                    // When the device is busy with playback or another request, the detail screen
                    // opens three seconds later through openDetailRunnable, which reads
                    // detailPosition.
                    if (DvrApp.isPlaybackActive || DvrApp.isDownloadActive) {
                        handler.postDelayed(openDetailRunnable, 3000);
                    } else {
                        Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
                        // Only the position is passed; -1 is sent if the tapped item's filePath is
                        // not found in the list.
                        intent.putExtra("image_position", currentItemPosition);
                        startActivity(intent);
                        listDataDeleted = false;
                    }

                }
            }
        });
        adapter.setOnItemLongClickListener(new DvrMediaAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, FileBrowser item) {
                if (deleting || loading) {
                    return;
                }
                //pause downloading
                if (downloading) {
                    pauseDownload();
                }

                // enterSelectMode shows the check boxes without checking anything, so the toggle
                // after it checks the pressed item on a first long press.
                enterSelectMode();
                item.selector = !item.selector;
                adapter.notifyItemChanged(position);
                if (item.selector) {
                    selectedList.add(item);
                } else {
                    selectedList.remove(item);
                }
                if (selectedList.size() == 0) {
                    exitSelectMode();
                } else {
                    showSelectBar();
                }
            }
        });
        // View mode 2 is the grid style that matches the two-span GridLayoutManager below.
        adapter.setViewMode(2);
        GridLayoutManager lm = new GridLayoutManager(DvrApp.getInstance().getApplicationContext(), 2);
        lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // view types 1 and 3 take the full row
                if (adapter.getItemViewType(i) != 2 && (adapter.getItemViewType(i) == 1 || adapter.getItemViewType(i) == 3)) {
                    return 2;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(lm);

        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during selection or deletion is refused and only the spinner is
                // stopped, so the list is not replaced under a selection or a running delete.
                if (!selectMode && !deleting) {
                    if (isDeviceConnected) {
                        loadFirstPage();

                    } else {
                        connectToDvr();
                    }
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        recyclerView.setOnLoadListener(new AutoLoadRecyclerView.OnLoadListener() {
            @Override
            public void onLoad() {
                // No request once paging has ended or while selecting.
                if (noMoreData || selectMode) {
                    return;
                }
                if (DvrApp.isPlaybackActive || DvrApp.isDownloadActive) {
                    recyclerView.setLoading(false);
                    loading = false;
                    showToast(getString(R.string.dvr_system_busy));
                    // The footer is set to state 5 whenever a load is refused or stopped: here
                    // when the device is busy, and again in onPause.
                    adapter.setFooterState(5);
                    return;
                }
                adapter.setFooterState(2);

                recyclerView.setLoading(true);
                loading = true;
                // The request starts two seconds after the scroll event; onPause and onDetach
                // remove this runnable so it cannot fire after the fragment leaves the screen.
                handler.postDelayed(loadMoreRunnable, 2000);

            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the list at start-up only if isDeviceConnected was already set; otherwise the user
        // must pull to refresh.
        refreshIfConnected();
    }

    /**
     * Also public, so other code can ask for a reload; it does nothing while no device is
     * connected.
     */
    public void refreshIfConnected() {
        if (isDeviceConnected) {
            loadFirstPage();
        }
    }


    private void loadFirstPage() {
        // Set before the request so taps are blocked at once; the request's onAfter clears it.
        loading = true;
        requestFirstPage(2);
    }

    private void connectToDvr() {
        // Requests tagged "heartbeat" are cancelled before talking to the device, the same step
        // every device request in this class takes first.
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        CameraApi.getInstance().stopRecording(DvrApp.getInstance().getApplicationContext(), new StringCallback() {
            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onError(Call call, Exception e) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(String response) {
                // Any reply containing the text "OK" counts as success; a failure or any other
                // reply only stops the refresh spinner.
                if (response != null && response.contains("OK")) {
                    // The "c_model" preference is stored as "m_playback" before the list is
                    // loaded.
                    Preferences.putString(DvrApp.getInstance().getApplicationContext(),
                            "c_model", "m_playback");
                    isDeviceConnected = true;
                    loadFirstPage();
                } else {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * Method: CapturePhotoFragment.findBrowserIndex
     * Description: find item index from listData which will be showed
     * we'll copy all FileBrowser to a new list
     *
     * @param photoList photoList
     * @param item      item
     * @return int index
     */
    private int findBrowserIndex(ArrayList<FileBrowser> photoList, FileBrowser item) {
        // Copies every FileBrowser from listData in order into the caller's list, leaving out
        // non-photo rows.
        for (ListItem listItem : listData) {
            if (listItem instanceof FileBrowser) {
                photoList.add((FileBrowser) listItem);
            }
        }
        for (int i = 0; i < photoList.size(); i++) {

            // Items match by filePath, so an item whose path changed after a download is still
            // found under its new path; -1 means no match.
            if (photoList.get(i).filePath.equals(item.filePath)) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public void onResume() {
        super.onResume();
        // On each resume the current photos are regrouped and handed to the adapter again, which
        // applies changes made while the fragment was paused.
        reloadGroupedList();
    }

    private void reloadGroupedList() {
        ArrayList<ListItem> data = new ArrayList<>();
        ArrayList<FileBrowser> dvrList = collectBrowsers();
        // appendGrouped fills data from the photo list; the adapter then receives the result in
        // place of its previous data.
        LocalFileProvider.getInstance().appendGrouped(dvrList, data);
        adapter.setData(data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDeleteFile(FileBrowserHolder fileBrowserHolder) {
        // Removal type 0 marks the list as changed by an outside delete; deletes started here use
        // type 1.
        removeFromListData(fileBrowserHolder.fileBrowser, 0);
        Logger.debug("Capture Photo onEventDeleteFile:" + (new Gson()).toJson(fileBrowserHolder.fileBrowser));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDownloadFile(FileEntryHolder entryHolder) {
        for (int i = 0; i < listData.size(); i++) {
            ListItem listItem = listData.get(i);
            if (listItem instanceof FileBrowser) {
                FileBrowser item = (FileBrowser) listItem;
                // The first item with the same fileName is marked downloaded and now points to the
                // local file named in the event.
                if (item.fileName.equals(entryHolder.fileBrowser.fileName)) {
                    item.downLoadStatus = 1;
                    item.filePath = entryHolder.name;
                    break;
                }
            }
        }
        Logger.debug("download file event: " + entryHolder.name);
        Logger.debug("file name:" + entryHolder.fileBrowser.fileName);
    }


    /**
     * Removes the first FileBrowser in listData whose filePath equals the item's; nothing happens
     * if none matches.
     */
    private void removeFromListData(FileBrowser item, int removeType) {
        int removeIndex = -1;
        for (int i = 0; i < listData.size(); i++) {
            ListItem removeItem = listData.get(i);
            if (removeItem instanceof FileBrowser) {
                FileBrowser filterItem = (FileBrowser) removeItem;
                if (filterItem.filePath.equals(item.filePath)) {
                    removeIndex = i;
                    break;
                }
            }
        }
        if (removeIndex >= 0) {
            if (listData.size() > 0) {
                listData.remove(removeIndex);
                // Only type 0, deletes reported by event, sets listDataDeleted; this class passes
                // 1 for its own deletes.
                if (removeType == 0) {
                    listDataDeleted = true;
                    Logger.debug("1. ListData isDeleted:" + listDataDeleted);
                }
            }
        }

    }


    /**
     * Removes the first queued item with the same fileName; the second argument plays no part in
     * the removal.
     */
    private void removePendingDownload(FileBrowser item, int removeType) {
        int removeIndex = -1;
        for (int i = 0; i < pendingDownloads.size(); i++) {
            if (pendingDownloads.get(i).fileName.equals(item.fileName)) {
                removeIndex = i;
                break;
            }
        }
        if (removeIndex >= 0) {
            if (pendingDownloads.size() > 0) {
                pendingDownloads.remove(removeIndex);
            }
        }
    }


    /*
     * first page of list
     */
    private void requestFirstPage(int mediaType) {
        // Refuses to load while the device is busy: the spinner and loading flag are reset and a
        // busy toast is shown.
        if (DvrApp.isPlaybackActive || DvrApp.isDownloadActive) {
            refreshLayout.setRefreshing(false);
            loading = false;
            showToast(getString(R.string.dvr_system_busy));
            return;
        }
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        // The busy flag is set before the request is sent, so other callers see the device as busy
        // until onAfter clears it.
        DvrApp.isDownloadActive = true;

        // Asks for entries 0 to 9 of the given media type with tag "load_data"; this fragment
        // always passes 2.
        CameraApi.getInstance().openTaggedStream(DvrApp.getInstance().getApplicationContext(), mediaType, 0, firstPageSize, new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DvrApp.isDownloadActive = true;
                // The spinner is switched on through post so the call runs on the layout's UI
                // queue.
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
                // Runs after success or failure, so the spinner, loading flag and busy flag are
                // reset in either case.
                refreshLayout.setRefreshing(false);
                loading = false;
                DvrApp.isDownloadActive = false;
            }

            @Override
            public void onError(Call call, Exception e) {
                showToast(appContext.getString(R.string.rem_data_load_fail_retry));
            }

            @Override
            public void onResponse(String response) {
                Logger.debug(response);
                // A missing reply or the device's 404 page leaves the current list unchanged.
                if (response == null || response.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                    return;
                }
                parseFirstPage(response, 200);
                DvrApp.isDownloadActive = false;
            }
        }, "load_data");
    }

    /**
     * Turns the first-page reply into grid data, updates the paging state and starts the download
     * queue if there is work.
     */
    private void parseFirstPage(String response, int responseCode) {

        FileListParser fileListParser = new FileListParser(DvrApp.getInstance().getApplicationContext());
        LocalFileProvider localFileProvider = LocalFileProvider.getInstance();
        ArrayList<ListItem> data = new ArrayList<>();
        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(response.getBytes("UTF-8"));
            ArrayList<FileBrowser> dvrList = fileListParser.parseFileList(stream);

            // filterDownloaded keeps only entries already saved on the phone and queues the others
            // for download; for example a merged page [A saved, B not, C saved] yields [C, A] and
            // queues B.
            ArrayList<FileBrowser> list = filterDownloaded(localFileProvider.mergeWithRecent(dvrList));

            // The photos currently in listData are passed with the new page so appendMergedGrouped
            // can build the new data from both.
            ArrayList<FileBrowser> localList = collectBrowsers();
            localFileProvider.appendMergedGrouped(list, localList, data);
            adapter.setData(data);

            // For example 7 entries from a 10-entry request ends paging; the footer then gets
            // state 3 if the list holds 10 or more items, else state 0.
            if (dvrList.size() < firstPageSize) {
                //data loading complete
                noMoreData = true;
                if (listData.size() >= firstPageSize) {
                    adapter.setFooterState(3);
                } else {
                    //total size < firstPageSize
                    adapter.setFooterState(0);
                }
            } else {
                noMoreData = false;
                // Only the first full page sets the counter; later refreshes keep the existing
                // value.
                if (currentPage < 0) {
                    currentPage = 1;
                }
            }


            Logger.debug("listData size = " + listData.size());
            Logger.debug("willDownloadData size = " + pendingDownloads.size());
            // Any queued item shows the download bar in its running state and starts the chain if
            // no download is running.
            if (pendingDownloads.size() > 0) {
                downloadBar.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                downloadTipView.setText(appContext.getString(R.string.rem_download_dvr_data));
                downloadControl.setImageResource(R.drawable.pause);
                dataCountView.setText("" + pendingDownloads.size());
                downloadPaused = false;
                //start download queue
                if (!downloading) {
                    startDownload();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /*
     * pages after the first page
     */
    private void requestNextPage(int mediaType) {
        // Same busy refusal as the first page, but resets the scroll loader and footer instead of
        // the spinner.
        if (DvrApp.isPlaybackActive || DvrApp.isDownloadActive) {
            recyclerView.setLoading(false);
            loading = false;
            showToast(getString(R.string.dvr_system_busy));
            adapter.setFooterState(5);
            return;
        }
        //load data
        final int from = (currentPage - 1) * pageSize + firstPageSize;
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.isDownloadActive = true;
        CameraApi.getInstance().openTaggedStream(DvrApp.getInstance().getApplicationContext(), mediaType, from, pageSize, new StringCallback() {
            @Override
            public void onBefore(Request request) {
                super.onBefore(request);
                DvrApp.isDownloadActive = true;
            }

            @Override
            public void onAfter() {
                super.onAfter();
                loading = false;
                recyclerView.setLoading(false);
                DvrApp.isDownloadActive = false;
            }

            @Override
            public void onError(Call call, Exception e) {
                showToast(appContext.getString(R.string.rem_data_load_fail_retry));
            }

            @Override
            public void onResponse(String response) {
                Logger.debug(response);
                if (response == null || response.contains("<html><body><h1>404 Not Found</h1></body></html>")) {
                    return;
                }
                // Only a usable reply is parsed; onAfter still clears loading, the scroll loader
                // and the busy flag.
                parseNextPage(response);
                DvrApp.isDownloadActive = false;
            }
        }, "load_data");
        Logger.debug("page =" + currentPage + ",from=" + from);
    }

    /**
     * Queues a later page for download, moves the page counter, and starts the queue if no
     * download is running.
     */
    private void parseNextPage(String response) {
        final FileListParser fileListParser = new FileListParser(DvrApp.getInstance().getApplicationContext());
        ByteArrayInputStream stream = null;
        try {
            stream = new ByteArrayInputStream(response.getBytes("UTF-8"));
            ArrayList<FileBrowser> dvrList = fileListParser.parseFileList(stream);
            // Entries of a later page are not shown at once; they are queued and reach the grid
            // only when downloaded.
            queueNewDownloads(dvrList);

            // A full page of 10 moves to the next offset; a short or empty page ends paging and
            // sets footer state 3.
            if (dvrList != null && !dvrList.isEmpty() && dvrList.size() >= pageSize) {
                currentPage++;
            } else {
                noMoreData = true;
                adapter.setFooterState(3);
            }
            // For example with 25 items and more pages left, the list scrolls to position 15, a
            // page back from the end.
            if (listData.size() > pageSize && !noMoreData) {
                recyclerView.smoothScrollToPosition(listData.size() - pageSize);
            }
            Logger.debug("listData size = " + listData.size());
            Logger.debug("more page list size = " + dvrList.size());
            Logger.debug("willDownloadData size = " + pendingDownloads.size());
            // resumeDownload restores the bar to its running state before starting, since the
            // queue may have been paused.
            if (pendingDownloads.size() > 0 && !downloading) {
                //start download queue
                resumeDownload();

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks the page from the last entry to the first and queues each entry whose fileName is not
     * already in listData.
     */
    private void queueNewDownloads(ArrayList<FileBrowser> pageList) {
        for (int i = pageList.size() - 1; i >= 0; i--) {
            FileBrowser item = pageList.get(i);
            if (!existsInListData(item)) {
                pendingDownloads.add(item);
            }
        }
    }

    /**
     * Walks the page backward, so the returned saved items and the newly queued items are in
     * reverse page order.
     */
    private ArrayList<FileBrowser> filterDownloaded(ArrayList<FileBrowser> pageList) {
        ArrayList<FileBrowser> localCopyList = new ArrayList<>();
        for (int i = pageList.size() - 1; i >= 0; i--) {
            FileBrowser item = pageList.get(i);
            // Status 1 means a local copy exists; such items are shown rather than downloaded.
            if (item.downLoadStatus == 1) {
                localCopyList.add(item);
            } else if (!isPending(item)) {
                pendingDownloads.add(item);
            }
        }
        return localCopyList;
    }

    /**
     * Matches by fileName against the whole download queue.
     */
    private boolean isPending(FileBrowser browser) {
        for (FileBrowser pending : pendingDownloads) {
            if (pending.fileName.equals(browser.fileName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Matches by fileName against the photo entries only; header rows are skipped.
     */
    private boolean existsInListData(FileBrowser browser) {
        boolean existsInList = false;
        for (int i = 0; i < listData.size(); i++) {
            ListItem item = listData.get(i);
            if (item instanceof FileBrowser) {
                if (((FileBrowser) item).fileName.equals(browser.fileName)) {
                    existsInList = true;
                    break;
                }
            }
        }
        return existsInList;
    }

    /**
     * Snapshot of the photo entries in listData in list order; later changes to listData do not
     * affect the returned list.
     */
    private ArrayList<FileBrowser> collectBrowsers() {
        ArrayList<FileBrowser> browsers = new ArrayList<>();
        for (int i = 0; i < listData.size(); i++) {
            ListItem elem = listData.get(i);
            if (elem instanceof FileBrowser) {
                browsers.add((FileBrowser) elem);
            }
        }
        return browsers;
    }

    /**
     * Forwards to the host activity set in onAttach; it is skipped after onDetach has cleared the
     * listener.
     */
    public void dispatchUri(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interaction interface, or attaching fails with a
        // RuntimeException.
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
        // Pending delayed runnables are removed so they cannot start an activity or a request
        // after detach.
        handler.removeCallbacks(openDetailRunnable);
        handler.removeCallbacks(loadMoreRunnable);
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
            case R.id.download_bar_close:
                // Closing the bar also pauses the queue; the control button or a later page load
                // can resume it.
                downloadBar.setVisibility(View.GONE);
                pauseDownload();
                break;
            case R.id.ib_download:
                // Starts the queue head; it needs at least one pending item, since get(0) throws
                // on an empty queue.
                startDownload();
                break;
            case R.id.ib_delete:
                showDeleteDialog();
                break;
            default:
                break;

        }
    }

    /**
     * The control button switches between pause and resume; resume is ignored when the queue is
     * empty.
     */
    private void toggleDownload() {
        if (downloading) {
            pauseDownload();
        } else {
            if (pendingDownloads.size() > 0) {
                resumeDownload();
            }
        }
    }

    private void startDownload() {
        // Below 10 MB of free storage the queue is paused instead of started.
        if (SystemUtils.getAvailableStorageMb() < 10) {

            showToast(appContext.getString(R.string.rem_sdcard_memory_not_enough));
            pauseDownload();
            return;
        }

        // If the phone is not on the saved dashcam Wi-Fi, the queue pauses instead of failing each
        // request.
        boolean wifiConnected = WifiUtil.isSavedWifiConnected(wifiManager, appContext);
        if (!wifiConnected) {
            showToast(appContext.getString(R.string.rem_dvr_disconnect_download_pause));
            pauseDownload();
            return;
        }

        // Always takes the queue head; items leave the queue only in the download callbacks, so a
        // failed head is retried first.
        currentDownload = pendingDownloads.get(0);
        // One fixed tag is enough because only one download runs at a time; pauseDownload cancels
        // by it.
        currentTag = "tag_download_0";

        downloadCurrent(currentTag, currentDownload.filePath, AppConfig2.SHARE_PIC_DIR);


    }

    private void downloadCurrent(String tag, String url, String dir) {

        // The local file keeps the remote file name and goes under the given folder, and that path
        // is recorded for the callbacks.
        final String fileName = FileUtils.getFileName(url);
        currentDownloadPath = dir + File.separator + fileName;

        OkHttpUtils.getInstance().cancelTag("heartbeat");
        OkHttpUtils
                .get()
                .url(url)
                .tag(tag)
                .build()
                .execute(new FileCallBack(dir, fileName) {

                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        downloading = true;
                    }

                    @Override
                    public void inProgress(float progress, long total) {
                        long totalMb = total / 1024 / 1024;
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // This is what chains downloads: after each request, the next head starts
                        // unless the queue was paused.
                        if (pendingDownloads.size() > 0 && !downloadPaused) {
                            startDownload();
                        }
                        // An empty queue ends the run and hides the download bar.
                        if (pendingDownloads.size() == 0) {
                            downloading = false;
                            downloadBar.setVisibility(View.GONE);
                        }
                        // Anything still buffered is added to the grid once the queue is empty,
                        // including items buffered before a pause.
                        if (pendingDownloads.size() == 0 && downloadedList.size() != 0) {
                            flushDownloaded();
                        }
                        dataCountView.setText("" + pendingDownloads.size());
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // An error after a pause is usually the cancelled request, so it does not
                        // count as a failed try and the buffered items are shown.
                        if (downloadPaused) {
                            downloading = false;
                            flushDownloaded();
                            Logger.debug("onError file download pause");
                        } else {
                            // Each real failure raises the item's try count; on the third failure
                            // the count reaches 3, which is over 2, and the item leaves the queue.
                            currentDownload.downloadTryTimes++;
                            if (currentDownload.downloadTryTimes > 2) {
                                removePendingDownload(currentDownload, 1);
                            }
                        }
                        Logger.debug("onError file download");
                        // The partial file at the target path is deleted after any error.
                        FileUtils.deleteFile(currentDownloadPath);

                    }

                    @Override
                    public void onResponse(File file) {
                        // The item now points to its local file and is marked saved, so later list
                        // merges treat it as downloaded.
                        currentDownload.downLoadStatus = 1;
                        currentDownload.filePath = currentDownloadPath;
                        downloadedList.add(currentDownload);
                        removePendingDownload(currentDownload, 1);
                        // With 7 queued items the grid is updated after the 5th download (batch
                        // full) and after the 7th (queue empty, 2 buffered).
                        if (downloadedList.size() == batchSize) {
                            flushDownloaded();
                        } else if (downloadedList.size() != 0 && pendingDownloads.size() == 0) {
                            flushDownloaded();
                        }

                    }
                });


    }

    /**
     * Stops the chain: the flags stop onAfter from starting the next file, the bar shows its
     * paused state, and the running request is cancelled.
     */
    private void pauseDownload() {
        downloading = false;
        downloadPaused = true;
        progressBar.setVisibility(View.GONE);
        downloadControl.setImageResource(R.drawable.download);
        downloadTipView.setText(appContext.getString(R.string.rem_download_pause));
        OkHttpUtils.getInstance().cancelTag(currentTag);
    }

    /**
     * Clears the pause, shows the bar in its running state with the queue count, then starts the
     * head of the queue.
     */
    private void resumeDownload() {
        downloadPaused = false;
        downloadBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        downloadControl.setImageResource(R.drawable.pause);
        downloadTipView.setText(appContext.getString(R.string.rem_download_dvr_data));
        dataCountView.setText("" + pendingDownloads.size());
        startDownload();
    }


    /**
     * Joins the buffered downloads with the shown photos and regroups all of them, then clears the
     * buffer so no item is added twice.
     */
    private void flushDownloaded() {
        ArrayList<ListItem> data = new ArrayList<>();
        ArrayList<FileBrowser> localList = collectBrowsers();
        localList.addAll(downloadedList);
        downloadedList.clear();
        LocalFileProvider.getInstance().appendGrouped(localList, data);
        adapter.setData(data);
    }

    /**
     * Nothing happens without a selection; on confirm the first selected item is deleted and the
     * rest follow one by one.
     */
    private void showDeleteDialog() {
        if (selectedList.size() == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getDeleteMessage());
        builder.setTitle(appContext.getString(R.string.prompt));
        builder.setPositiveButton(appContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleting = true;
                // deleting blocks taps, refreshes and the delete button's list changes until the
                // chain ends in deleteRemoteFile.
                deleteRemoteFile(selectedList.get(0));
            }
        });
        builder.setNegativeButton(appContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Deletes one photo on the device, then its local copy and thumbnail, then calls itself for
     * the next selected item until none are left.
     */
    private void deleteRemoteFile(final FileBrowser browser) {

        final String thumbPath = AppConstants.THUMBNAIL_DIR + File.separator + browser.fileName;
        // The device path is built from the file name alone under one fixed folder.
        final String remotePath = "/SD/Photo/F/" + browser.fileName;
        OkHttpUtils.getInstance().cancelTag("heartbeat");
        DvrApp.isDownloadActive = true;
        CameraApi.getInstance().renameFile(appContext, remotePath, "del_tag", new StringCallback() {


            @Override
            public void onResponse(String response) {
                Logger.debug("delSingleFile onResponse=" + response);
            }


            @Override
            public void onError(Call call, Exception e) {
            }

            // The local cleanup happens in onAfter, so it runs whether the device request
            // succeeded or failed.
            @Override
            public void onAfter() {
                super.onAfter();

                // A path that does not start with http points to a downloaded local copy, which is
                // deleted as well.
                if (!browser.filePath.startsWith("http")) {
                    FileUtils.deleteFile(browser.filePath);
                }

                FileUtils.deleteFile(thumbPath);
                selectedList.remove(browser);
                // Type 1 removes the item without setting listDataDeleted.
                removeFromListData(browser, 1);


                // The items are handled one after another: the next request is sent only after
                // this one has finished, as selectedList.get(0) is the next item once this one is
                // removed.
                if (selectedList.size() > 0) {
                    adapter.notifyDataSetChanged();
                    deleteRemoteFile(selectedList.get(0));
                } else {
                    deleting = false;
                    refreshLocalList();
                    exitSelectMode();
                }
                // Each item's request holds the busy flag only until its own onAfter.
                DvrApp.isDownloadActive = false;
            }
        });

    }

    /**
     * Regroups the remaining photos after a delete chain so section rows match the new contents.
     */
    private void refreshLocalList() {
        ArrayList<FileBrowser> localList = collectBrowsers();
        ArrayList<ListItem> data = new ArrayList<>();
        LocalFileProvider.getInstance().appendGrouped(localList, data);
        adapter.setData(data);
    }


    private String getDeleteMessage() {
        return appContext.getString(R.string.sure_delete_photo);
    }

    /**
     * Shows check boxes on every photo without checking any; the caller handles the first check.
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
     * Clears every check flag as well as selectedList so the list and the flags stay in step.
     */
    private void exitSelectMode() {
        selectMode = false;
        selectedList.clear();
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
     * selectedList is cleared first, so photos that were already checked are not added twice.
     */
    private void selectAll() {
        selectedList.clear();
        selectMode = true;
        for (ListItem item : listData) {
            if (item instanceof FileBrowser) {
                FileBrowser browser = (FileBrowser) item;
                browser.showSelector = true;
                browser.selector = true;
                selectedList.add(browser);
            }
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * In the selection toolbar the download button is hidden; only delete and the selection
     * controls remain.
     */
    private void showSelectBar() {
        shareToolBar.setVisibility(View.VISIBLE);
        downloadButton.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops pending thumbnail work when the fragment leaves the screen.
        if (adapter != null) {
            adapter.cancelThumbnailTasks();
        }
        // Cancels the delete request by its tag.
        if (deleting) {
            OkHttpUtils.getInstance().cancelTag("del_tag");
        }
        // A pending page load is abandoned in the UI: the loader stops and the footer gets state
        // 5.
        if (loading) {
            recyclerView.setLoading(false);
            loading = false;
            adapter.setFooterState(5);
        }
        if (downloading) {
            pauseDownload();
        }
        // The delayed load-more request is dropped so no page loads while the fragment is paused.
        handler.removeCallbacks(loadMoreRunnable);
        Logger.debug("==============cycle fag pause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the next page of media type 2 when the delayed post from the scroll listener fires.
     */
    Runnable loadMoreRunnable = new Runnable() {
        @Override
        public void run() {
            requestNextPage(2);
        }
    };

    /**
     * Opens the detail screen at the position saved at tap time, for taps made while the device
     * was busy.
     */
    Runnable openDetailRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
            intent.putExtra("image_position", detailPosition);
            startActivity(intent);
            listDataDeleted = false;
        }
    };


}
