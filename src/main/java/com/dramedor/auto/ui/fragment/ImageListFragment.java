/*
 * Shows the pictures in one local directory as a three-column grid and runs a multi-select mode
 * for deleting them. The list is refilled from disk on every resume. Outside selection mode, a
 * plain click opens a viewer on the clicked picture; a long click, a select event or a select-all
 * event turns selection mode on. mediaItems, selectedItems and selectionMode are shared by the
 * click listeners and the EventBus handlers, and each change of selection state is reported
 * through SelectionChangedEvent. Delete requests go through a confirmation dialog that removes the
 * chosen files and reloads the list.
 */
package com.dramedor.auto.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramedor.auto.BaseFragment;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.DvrMediaListAdapter;
import com.dramedor.auto.event.CodeNameHolder;
import com.dramedor.auto.event.LabelHolder;
import com.dramedor.auto.event.RecordHolder;
import com.dramedor.auto.event.SelectEvent;
import com.dramedor.auto.event.SelectionChangedEvent;
import com.dramedor.auto.ui.activity.ImageDetailsActivity;
import com.dramedor.auto.utils.FileUtils;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.bean.ListItem;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.api.LocalFileProvider;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 图片集合
 */
public class ImageListFragment extends BaseFragment {

    /**
     * Used as the code of every SelectionChangedEvent posted here; the handlers below likewise
     * react only to events whose code is 0.
     */
    private static final int DEFAULT_ZERO = 0;
    private RecyclerView recyclerView;
    private DvrMediaListAdapter adapter;
    /**
     * The FileBrowser entries currently ticked; it only ever holds entries taken from mediaItems
     * and is emptied whenever the list is reloaded.
     */
    private ArrayList<FileBrowser> selectedItems = new ArrayList<>();
    /**
     * Mixed list of ListItem rows in which only FileBrowser entries are pictures, so every loop
     * over it filters with instanceof. It is created once in initList and afterwards only cleared
     * and refilled, never replaced.
     */
    private ArrayList<ListItem> mediaItems;
    /**
     * True while taps toggle ticks instead of opening the viewer.
     */
    private boolean selectionMode = false;

    private OnFragmentInteractionListener listener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ImageListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ImageListFragment.
     */
    public static ImageListFragment newInstance(String param1, String param2) {
        ImageListFragment fragment = new ImageListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // mediaItems must exist before onCreateView hands it to the adapter, so it is created here
        // rather than in initViews.
        initList();
        // Paired with the unregister call in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_image_list, container, false);
        initViews(view);
        return view;
    }

    private void initList() {
        mediaItems = new ArrayList<>();
    }

    private void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_media);
        adapter = new DvrMediaListAdapter(mediaItems, getActivity(), new DvrMediaListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, FileBrowser mediaInfo) {
                if (!selectionMode) {//查看图片
                    // The viewer receives only the picture entries, so the clicked item's index is
                    // recomputed within that filtered list by matching filePath. For rows [X, A,
                    // B, X, C], where X is a non-picture row, a click on C gives browsers [A, B,
                    // C] and position 2. If no path matches, -1 is sent.
                    ArrayList<FileBrowser> browsers = new ArrayList<>();
                    int selectedPosition = -1;//设置查看某张图片的position
                    for (ListItem listItem : mediaItems) {
                        if (listItem instanceof FileBrowser) {
                            browsers.add((FileBrowser) listItem);
                        }
                    }
                    for (int i = 0; i < browsers.size(); i++) {
                        if (browsers.get(i).filePath.equals(mediaInfo.filePath)) {
                            selectedPosition = i;
                            break;
                        }
                    }
                    //列表跳转
                    Intent intent = new Intent(getActivity(), ImageDetailsActivity.class);
                    intent.putExtra("localMediaFileList", browsers);
                    intent.putExtra("image_position", selectedPosition);
                    startActivity(intent);
                } else {//选择模式下切换选中状态
                    // Toggle the tick, redraw only this cell, then keep selectedItems in step with
                    // the new state; removal drops the first entry equal to mediaInfo.
                    mediaInfo.selector = !mediaInfo.selector;
                    adapter.notifyItemChanged(position);
                    if (mediaInfo.selector) {
                        selectedItems.add(mediaInfo);
                    } else {
                        selectedItems.remove(mediaInfo);
                    }
                    // empty selections and not selection mode
                    if (selectedItems.size() <= 0) {
                        selectionMode = false;
                        hideSelectors();
                        // Unticking the last picture leaves selection mode and hides every
                        // checkbox; otherwise the listener is told a selection is still active.
                        EventBus.getDefault().post(new SelectionChangedEvent(DEFAULT_ZERO, "", false));
                    } else {
                        EventBus.getDefault().post(new SelectionChangedEvent(DEFAULT_ZERO, "", true));
                    }
                }

            }
        });
        adapter.setOnItemLongClickListener(new DvrMediaListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, FileBrowser mediaInfo) {
                // A long click always enters selection mode and shows checkboxes on every picture,
                // then toggles the pressed one, so long-pressing an already ticked picture unticks
                // it.
                EventBus.getDefault().post(new SelectionChangedEvent(DEFAULT_ZERO, "", true));
                selectionMode = true;
                showSelectors();
                mediaInfo.selector = !mediaInfo.selector;
                adapter.notifyItemChanged(position);
                if (mediaInfo.selector) {
                    selectedItems.add(mediaInfo);
                } else {
                    selectedItems.remove(mediaInfo);
                }
            }
        });
        // Three columns. getSpanSize gives type-1 rows all three spans, so a type-1 row followed
        // by four pictures lays out as one full row, then a row of three cells, then a row of one.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 1 takes the whole row, everything else one cell
                if (adapter.getItemViewType(position) != 2 && adapter.getItemViewType(position) == 1)
                    return 3;
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from disk on every resume. This also leaves selection mode and clears
        // selectedItems.
        loadMedia();
    }

    /**
     * Same reload as onResume; used after an external clear and after a delete.
     */
    private void reloadData() {
        loadMedia();
    }

    private void loadMedia() {
        // Taken before the clears below, so the "no selection" event is posted only when something
        // was actually ticked or selection mode was on.
        boolean wasSelecting = selectionMode || !selectedItems.isEmpty();
        selectionMode = false;
        selectedItems.clear();
        mediaItems.clear();
        // mediaItems is cleared and passed in rather than replaced, and the adapter is notified
        // afterwards, so the grid shows whatever the provider places in the list.
        LocalFileProvider.getInstance().loadGrouped(AppConfig2.SHARE_PIC_DIR, 1, mediaItems);
        adapter.notifyDataSetChanged();
        if (wasSelecting) {
            EventBus.getDefault().post(new SelectionChangedEvent(DEFAULT_ZERO, "", false));
        }
    }

    /**
     * Turns on the checkbox flag of every picture without ticking any; ticks are kept in the
     * separate selector flag.
     */
    private void showSelectors() {
        for (ListItem listItem : mediaItems) {
            if (listItem instanceof FileBrowser) {
                FileBrowser mediaInfo = (FileBrowser) listItem;
                mediaInfo.showSelector = true;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears only the checkbox flag; each item's selector flag is left unchanged.
     */
    private void hideSelectors() {
        for (ListItem listItem : mediaItems) {
            if (listItem instanceof FileBrowser) {
                FileBrowser mediaInfo = (FileBrowser) listItem;
                mediaInfo.showSelector = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Forwards to the host activity while attached; it does nothing after onDetach has cleared the
     * listener.
     */
    public void onFragmentInteraction(Uri uri) {
        if (listener != null) {
            listener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; attaching to any other
        // context throws at once.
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
        if (listener != null) {
            listener = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventClear(CodeNameHolder event) {
        // Selection state is cleared before reloadData, so wasSelecting in loadMedia is false and
        // no SelectionChangedEvent is posted for this reset.
        if (event.code == 0) {
            selectionMode = false;
            selectedItems.clear();
            reloadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDelete(LabelHolder event) {
        if (event.code == 0) {
            confirmDelete();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSelect(SelectEvent event) {
        // Enters selection mode and shows checkboxes without ticking anything. An event with
        // selected false is ignored and does not leave selection mode.
        if (event.code == 0 && event.selected) {
            selectionMode = true;
            showSelectors();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSelectAll(RecordHolder event) {
        // Every FileBrowser is marked and appended to selectedItems unless it is already there.
        if (event.code == 0) {
            // For example, with 2 of 5 pictures already ticked, the contains check appends only
            // the other 3, leaving 5 entries.
            for (ListItem listItem : mediaItems) {
                if (listItem instanceof FileBrowser) {
                    FileBrowser mediaInfo = (FileBrowser) listItem;
                    mediaInfo.showSelector = true;
                    mediaInfo.selector = true;
                    if (!selectedItems.contains(mediaInfo)) {
                        selectedItems.add(mediaInfo);
                    }
                }
            }
            selectionMode = true;
            // Unlike the click paths, no SelectionChangedEvent is posted here.
            adapter.notifyDataSetChanged();
        }
    }

    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.sure_delete_photo));
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The selected entries are dropped from mediaItems and each file is deleted by its
                // path before the lists are cleared. The reload then rebuilds mediaItems from the
                // directory.
                mediaItems.removeAll(selectedItems);
                for (FileBrowser fileBrowser : selectedItems) {
                    FileUtils.deleteFile(fileBrowser.filePath);
                }
                //退出选择模式
                selectionMode = false;
                //清空数据，重新加载数据
                selectedItems.clear();
                reloadData();
                // An explicit post is needed here: the selection was cleared before reloadData, so
                // loadMedia finds nothing to report.
                EventBus.getDefault().post(new SelectionChangedEvent(DEFAULT_ZERO, "", false));
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancel keeps the current selection and mode, and posts the active state again if
                // anything is ticked.
                if (selectedItems.size() > 0) {
                    EventBus.getDefault().post(new SelectionChangedEvent(DEFAULT_ZERO, "", true));
                }
            }
        });
        // Dismissing with back or a touch outside calls neither button handler, so nothing is
        // posted and the selection stays.
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
