/*
 * Shows locally stored videos in a three-column grid and lets the user open one, select several,
 * or delete the selection. onCreate creates mediaList once, and initView hands that same list
 * object to the adapter. loadFileList then refills it in place and notifies the adapter, which is
 * why the field is never reassigned. Taps, long presses and EventBus events carrying code 1 all
 * feed one selection state: selectionMode, selectedList, and the selector/showSelector flags on
 * each FileBrowser. Every change to that state is reported back through SelectionChangedEvent
 * posts.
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
import com.dramedor.auto.ui.activity.VideoDetailsActivity;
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
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link VideoListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoListFragment extends BaseFragment {

    private static final int SELECT_REQUEST_CODE =1;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Read from the arguments bundle in onCreate and not used elsewhere in this fragment.
     */
    private String mParam1;
    private String mParam2;
    private RecyclerView recyclerView;
    private DvrMediaListAdapter adapter;
    /**
     * Holds the grouped rows from LocalFileProvider; it can contain ListItem kinds other than
     * FileBrowser, so every loop over it checks the type first.
     */
    private ArrayList<ListItem> mediaList;
    /**
     * Holds the same FileBrowser objects that sit in mediaList, so
     * mediaList.removeAll(selectedList) in the delete dialog removes exactly the checked rows.
     */
    private ArrayList<FileBrowser> selectedList = new ArrayList<>();
    /**
     * True while taps toggle checkboxes instead of opening the player.
     */
    private boolean selectionMode = false;
    private OnFragmentInteractionListener mListener;

    public VideoListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VideoListFragment.
     */
    public static VideoListFragment newInstance(String param1, String param2) {
        // Storing the values in the arguments bundle lets them survive when the system recreates
        // the fragment through the empty constructor.
        VideoListFragment fragment = new VideoListFragment();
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
        // Must run before onCreateView, because initView passes mediaList to the adapter and would
        // otherwise pass null.
        initData();
        // The matching unregister happens in onDetach.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        initView(view);
        return view;
    }

    private void initData() {
        mediaList = new ArrayList<ListItem>();
    }

    private void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_media);
        adapter = new DvrMediaListAdapter(mediaList, getActivity(), new DvrMediaListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, FileBrowser fileBrowser) {
                // Outside selection mode a tap opens the player with only the FileBrowser entries,
                // so any other row kinds are skipped.
                if(!selectionMode) {
                    ArrayList<FileBrowser> videos = new ArrayList<FileBrowser>();
                    for (ListItem li : mediaList) {
                        if (li instanceof FileBrowser) videos.add((FileBrowser) li);
                    }
                    // The player receives a list without the other row kinds, so the tapped item
                    // is found again by filePath rather than by adapter position. For example, in
                    // [X, A, B] where X is not a FileBrowser, tapping B gives 1. The value stays
                    // -1 if no path matches.
                    int position2 = -1;
                    for (int i = 0; i < videos.size(); i++) {
                        if (videos.get(i).filePath.equals(fileBrowser.filePath)) {
                            position2 = i;
                            break;
                        }
                    }
                    Intent intent = new Intent(getActivity(), VideoDetailsActivity.class);
                    intent.putExtra("localMediaFileList", videos);
                    intent.putExtra("video_position", position2);
                    startActivity(intent);
                }else{
                    // In selection mode a tap flips the item's checkbox and keeps selectedList in
                    // step with the flag.
                    fileBrowser.selector = !fileBrowser.selector;
                    adapter.notifyItemChanged(position);
                    if (fileBrowser.selector) selectedList.add(fileBrowser);
                    else selectedList.remove(fileBrowser);
                    // Deselecting the last item leaves selection mode and hides every checkbox.
                    if(selectedList.size()<=0) {
                        selectionMode = false;
                        hideCheckboxes();
                        EventBus.getDefault().post(new SelectionChangedEvent(1, "",false));
                    }else{
                        EventBus.getDefault().post(new SelectionChangedEvent(1, "",true));
                    }

                }

            }
        });

        adapter.setOnItemLongClickListener(new DvrMediaListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, FileBrowser fileBrowser) {
                // A long press always enters selection mode. It toggles the pressed item, so
                // long-pressing an already checked item unchecks it.
                EventBus.getDefault().post(new SelectionChangedEvent(1, "",true));
                selectionMode = true;
                showCheckboxes();
                fileBrowser.selector = !fileBrowser.selector;
                adapter.notifyItemChanged(position);
                if (fileBrowser.selector) selectedList.add(fileBrowser);
                else selectedList.remove(fileBrowser);
            }


        });
        adapter.setViewMode(1);
        // Three columns; the lookup below decides how many of them each row takes.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 1 spans the whole row, everything else takes one cell
                switch (adapter.getItemViewType(position)) {
                    case 2:
                        return 1;
                    case 1:
                        return 3;
                }
                // Any view type other than 1, including 2, takes one cell, so three such items
                // share a row.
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
        // Reloads from disk on every resume, which also resets selection mode and selectedList.
        if (selectionMode || selectedList.size() > 0) {
            selectedList.clear();
            EventBus.getDefault().post(new SelectionChangedEvent(1, "",false));
        }
        loadFileList();
    }

    private void refreshData() {
        loadFileList();
    }

    private void loadFileList() {
        selectionMode = false;
        // Cleared and refilled in place, because the adapter holds this same list object.
        mediaList.clear();
        LocalFileProvider.getInstance().loadGrouped(AppConfig2.SHARE_VIDEO_DIR,2,mediaList);
        adapter.notifyDataSetChanged();
    }


    /**
     * Turns on showSelector for every FileBrowser row, then redraws the whole list.
     */
    private void showCheckboxes() {
        for (ListItem item : mediaList) {
            if (item instanceof FileBrowser) ((FileBrowser) item).showSelector = true;
        }
        adapter.notifyDataSetChanged();
    }

    private void hideCheckboxes() {
        for (ListItem item : mediaList) {
            if (item instanceof FileBrowser) ((FileBrowser) item).showSelector = false;
        }
        adapter.notifyDataSetChanged();
    }

    public void notifyFragmentInteraction(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement OnFragmentInteractionListener make attachment fail with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventClear(CodeNameHolder e) {
        if (e.code == 1) {
            selectionMode = false;
            selectedList.clear();
            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventDelete(LabelHolder e) {
        if (e.code == 1) showDeleteDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSelect(SelectEvent e) {
        if (e.code == 1 && e.enabled) {
            selectionMode = true;
            showCheckboxes();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventSelectAll(RecordHolder e) {
        if (e.code == 1) {
            // Adds every item that is not already in selectedList.
            for (ListItem item : mediaList) {
                if (item instanceof FileBrowser) {
                    FileBrowser vf = ((FileBrowser) item);
                    vf.showSelector = true;
                    vf.selector = true;
                    if (!selectedList.contains(vf)) selectedList.add(vf);
                }
            }
            selectionMode = true;
            adapter.notifyDataSetChanged();
        }
    }

    private void showDeleteDialog(){


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.sure_delete_video));
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The rows are removed from the list before the files are deleted from disk with
                // FileUtils, and refreshData then reloads the list from disk.
                mediaList.removeAll(selectedList);
                for (FileBrowser vf : selectedList) {
                    FileUtils.deleteFile(vf.filePath);
                }
                selectionMode = false;
                selectedList.clear();
                refreshData();
                EventBus.getDefault().post(new SelectionChangedEvent(1, "",false));
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // On cancel the selection is kept; the event is re-posted only if something is
                // still selected.
                if (selectedList.size() > 0)
                    EventBus.getDefault().post(new SelectionChangedEvent(1, "", true));

            }
        });
        // Back or an outside touch closes the dialog without running either button listener, so no
        // event is posted in that case.
        builder.setCancelable(true);
        builder.create().show();
    }

}
