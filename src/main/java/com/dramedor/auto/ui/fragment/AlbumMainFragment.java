/*
 * Hosts the album section as a tab row above a child-fragment container. Only one tab (`local`)
 * and one child `AlbumFragment` exist. `mFragments`, `mTabViews` and `mTags` are parallel by
 * index: tab i shows fragment i, registered under tag i. `onCreateView` collects the tab views,
 * then `setupChildFragments` reuses or creates the child, adds it if needed and shows tab 0. A tab
 * click grays every tab label, whitens the chosen one, hides all children and shows the selected
 * one. The host must implement `OnFragmentInteractionListener`, or `onAttach` throws.
 */
package com.dramedor.auto.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dramedor.auto.BaseFragment;
import com.dramedor.auto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AlbumMainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AlbumMainFragment extends BaseFragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * The label of the single `local` tab, also stored at index 0 of `mTabViews`.
     */
    private TextView mLocalTag;
    private OnFragmentInteractionListener mListener;
    //当前的fragment
    private AlbumFragment mAlbumFragment;
    //管理fragment
    private List<Fragment> mFragments = new ArrayList<>();
    //tab管理
    private List<TextView> mTabViews = new ArrayList<>();
    //tag管理
    private String[] mTags = new String[] { "local"};

    public AlbumMainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AlbumMainFragment.
     */
    public static AlbumMainFragment newInstance(String param1, String param2) {
        AlbumMainFragment fragment = new AlbumMainFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_main, container, false);
        initViews(view);
        // Runs after `initViews` in every `onCreateView`. For a fragment shown again, this means
        // the child is looked up by tag instead of being created twice.
        setupChildFragments();
        return view;
    }

    private void initViews(View view) {
        mLocalTag = (TextView) view.findViewById(R.id.tv_local_tag);
        mTabViews.add(mLocalTag);
        mLocalTag.setOnClickListener(this);
    }

    /**
     * Looks up the child by tag in the child fragment manager, where it already exists after
     * recreation or a second view creation, and creates a new one only when the lookup fails.
     */
    private void setupChildFragments() {
        FragmentManager fragmentManager = getChildFragmentManager();
        mAlbumFragment = (AlbumFragment) fragmentManager.findFragmentByTag(mTags[0]);
        // Clearing first keeps repeated `onCreateView` calls from piling duplicate children into
        // the list.
        mFragments.clear();
        if(mAlbumFragment == null){
            mAlbumFragment = AlbumFragment.newInstance("","");
        }
        mFragments.add(mAlbumFragment);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for(int i = 0; i < mFragments.size(); i++){
            Fragment fragment = mFragments.get(i);
            // Adds only fragments the manager doesn't already know under that tag. Adding one that
            // is already added would throw `IllegalStateException`.
            if(fragmentManager.findFragmentByTag(mTags[i])==null){
                transaction.add(R.id.id_fragment_container, fragment, mTags[i]);
            }
        }
        transaction.commit();
        // This commit is queued after the add transaction above, so the child is added before it
        // is shown.
        showTab(0);
    }

    /**
     * Hides every child and shows fragment i in one transaction. i must be a valid index into
     * `mFragments`, which here allows only 0.
     */
    private void showTab(int i) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        hideAllFragments(ft);
        ft.show(mFragments.get(i));
        ft.commit();
    }

    private void hideAllFragments(FragmentTransaction ft) {
        for(Fragment fragment : mFragments){
            ft.hide(fragment);
        }
    }

    private void resetTabColors() {
        applyGrayTabColors();
    }

    /**
     * Sets every tab label to gray, giving a neutral state before `onClick` whitens the selected
     * tab.
     */
    private void applyGrayTabColors() {
        for (int i = 0; i < mTabViews.size(); i++) {
            mTabViews.get(i).setTextColor(Color.GRAY);
        }
    }


    @Override
    public void onClick(View view) {
        resetTabColors();
        // Only the `local` tab id is handled. Any other clicked view leaves all tabs gray and
        // changes nothing else.
        switch (view.getId()){
            case R.id.tv_local_tag:
                mTabViews.get(0).setTextColor(Color.WHITE);
                showTab(0);
                break;
        }
    }

    public void deliverUri(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks the type with `instanceof` and throws a `RuntimeException` naming the context if
        // the check fails.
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
        // Releases the reference to the host once the fragment is detached.
        mListener = null;
    }

}
