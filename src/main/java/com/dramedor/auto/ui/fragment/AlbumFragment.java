/*
 * Lists the phone's saved images and capture, cycle and event videos from `LocalFileProvider` and
 * shows each non-empty kind as one album in a two-column grid. Each kind merges a visible
 * directory with its hidden counterpart. `onCreate` does the first scan before any view exists.
 * `onCreateView` finds the grid and the empty view, `onActivityCreated` builds the adapter over
 * `mGroups` and `mTitles`, and `onResume` rescans and refreshes both. Tapping an album opens
 * `MediaSelectActivity` with a numeric share type chosen from the album's title. The host activity
 * must implement `OnFragmentInteractionListener`, or `onAttach` throws.
 */
package com.dramedor.auto.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramedor.auto.BaseFragment;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.AlbumAdapter;
import com.dramedor.auto.ui.activity.MediaSelectActivity;

import com.vallator.tdraccount.sdk.util.Logger;

import dvr.vallator.com.ait_wifi_lib.api.LocalFileProvider;
import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;

import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Each of these four lists holds one media kind, combined from its normal and hidden
     * directory.
     */
    private ArrayList<FileBrowser> mImageList;
    private ArrayList<FileBrowser> mCaptureVideos;
    private ArrayList<FileBrowser> mCycleVideos;
    private ArrayList<FileBrowser> mEventVideos;
    /**
     * `mGroups` and `mTitles` run in parallel: the title at index i names the group at index i.
     * They hold only the kinds that have files, so the same kind can sit at different positions
     * from one scan to the next.
     */
    private List<List<FileBrowser>> mGroups;
    private List<String> mTitles;
    private RecyclerView mRecyclerView;
    private AlbumAdapter mAlbumAdapter;
    private View mEmptyView;
    public AlbumFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AlbumFragment.
     */
    public static AlbumFragment newInstance(String param1, String param2) {
        AlbumFragment fragment = new AlbumFragment();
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
        // The first scan runs here, on the calling thread, so the lists exist before
        // `onActivityCreated` hands them to the adapter.
        loadFiles(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_album, container, false);
        initViews(root);
        return root;
    }

    /**
     * With `reLoad` false, fresh group and title lists are allocated. With true, the existing ones
     * are cleared and refilled, so the list objects already passed to the adapter stay the same.
     * Example: with 5 images, 0 capture, 2 cycle and 1 event videos, the result is groups [images,
     * cycle, event] and titles [image, cycle video, event video].
     */
    private void loadFiles(boolean reLoad){
        long lastTime = System.currentTimeMillis();
        mImageList = LocalFileProvider.getInstance().listImages(AppConfig2.SHARE_PIC_DIR);
        // The hidden directory's images are appended to the list returned for the visible one.
        mImageList.addAll(LocalFileProvider.getInstance().listImages(AppConfig2.HIDDEN_SHARE_PIC_DIR));
        mCaptureVideos = LocalFileProvider.getInstance().listVideos(AppConfig2.SHARE_VIDEO_DIR);
        mCaptureVideos.addAll(LocalFileProvider.getInstance().listVideos(AppConfig2.HIDDEN_SHARE_VIDEO_DIR));
        mCycleVideos = LocalFileProvider.getInstance().listVideos(AppConfig2.CYCLE_DIR);
        mCycleVideos.addAll(LocalFileProvider.getInstance().listVideos(AppConfig2.HIDDEN_CYCLE_DIR));
        mEventVideos = LocalFileProvider.getInstance().listVideos(AppConfig2.EVENT_DIR);
        mEventVideos.addAll(LocalFileProvider.getInstance().listVideos(AppConfig2.HIDDEN_EVENT_DIR));

        if(!reLoad){
            mGroups = new ArrayList<>();
            mTitles = new ArrayList<>();
        }else {
            mGroups.clear();
            mTitles.clear();
        }

        // Empty kinds get no group and no title, so the grid never shows an album with nothing in
        // it.
        if(mImageList != null && !mImageList.isEmpty()){
            mGroups.add(mImageList);
            mTitles.add(getString(R.string.image));
        }

        if(mCaptureVideos != null && !mCaptureVideos.isEmpty()){
            mGroups.add(mCaptureVideos);
            mTitles.add(getString(R.string.album_capture_video));
        }

        if(mCycleVideos != null && !mCycleVideos.isEmpty()){
            mGroups.add(mCycleVideos);
            mTitles.add(getString(R.string.album_cycle_video));
        }

        if(mEventVideos != null && !mEventVideos.isEmpty()){
            mGroups.add(mEventVideos);
            mTitles.add(getString(R.string.album_event_video));
        }
        // Logs how many milliseconds the whole scan took.
        Logger.log("scan album time:" + (System.currentTimeMillis() - lastTime));
    }

    /**
     * Sums the sizes of all four kinds and counts a null list as zero. The total only drives the
     * empty view. Example: 3 images and no videos gives 3, which hides the empty view.
     */
    private int countFiles() {
        int count = 0;
        if(mImageList != null) {
            count += mImageList.size();
        }
        if(mCaptureVideos != null) {
            count += mCaptureVideos.size();
        }
        if(mCycleVideos != null) {
            count += mCycleVideos.size();
        }
        if(mEventVideos != null) {
            count += mEventVideos.size();
        }
        return count;
    }

    private void initViews(View root) {
        bindViews(root);
        setLeftButtonVisible(false);
        setTitle(getString(R.string.album));
        setRightButtonVisible(false);

        // `mEmptyView` must be assigned before `updateEmptyView` runs on the next line.
        mRecyclerView = (RecyclerView) root.findViewById(R.id.rv_album_cover);
        mEmptyView = root.findViewById(R.id.rv_empty_view);
        updateEmptyView();
    }

    private void updateEmptyView() {
        if(countFiles()>0){
            mEmptyView.setVisibility(View.GONE);
        }else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The click callback uses only the album's tag, a title string, to decide what to open.
        // The position and item are ignored.
        mAlbumAdapter = new AlbumAdapter(getActivity(), mGroups,mTitles, new AlbumAdapter.OnAlbumClickListener() {
            @Override
            public void onAlbumClick(View view, int position, FileBrowser browser,String tag) {
                onAlbumSelected(tag);
            }
        });
        // Two columns per row.
        GridLayoutManager lm = new GridLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(lm);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAlbumAdapter);
    }

    /**
     * Albums are matched by their localized title, not by grid position, because positions shift
     * when a kind is empty. Share type 2 means images, 1 capture videos, 3 cycle videos and 4
     * event videos. A tag that matches none of these opens nothing.
     */
    private void onAlbumSelected(String tag) {
        if(getString(R.string.image).equals(tag)){
            openMediaSelect(2, mImageList);
        }else if(getString(R.string.album_capture_video).equals(tag)){
            openMediaSelect(1, mCaptureVideos);
        }else if(getString(R.string.album_cycle_video).equals(tag)){
            openMediaSelect(3, mCycleVideos);
        }else if(getString(R.string.album_event_video).equals(tag)){
            openMediaSelect(4, mEventVideos);
        }
    }

    /**
     * The request code travels as the `share_type` extra of the intent. The activity is started
     * only while the fragment has a host activity.
     */
    private void openMediaSelect(int requestCode, ArrayList<FileBrowser> list) {
        Intent intent = new Intent(getActivity(), MediaSelectActivity.class);
        intent.putExtra("share_type", requestCode);
        if(getActivity() != null){
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans every time the fragment returns to the foreground, so files added or deleted
        // elsewhere show up. The empty view and the adapter are refreshed afterwards, in that
        // order.
        loadFiles(true);
        updateEmptyView(); // if empty, update view
        mAlbumAdapter.notifyDataSetChanged();
    }

    public void deliverUri(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Uses the `Activity` form of `onAttach`. A failed cast is rethrown with a message naming the
     * activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener keeps a detached fragment from holding on to its former activity.
        mListener = null;
    }

}
