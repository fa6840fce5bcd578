package com.dramedor.auto.ui.fragment;

import android.net.Uri;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface OnFragmentInteractionListener {
    /**
     * Receives a Uri from the fragment; VideoListFragment forwards it only when an activity is
     * attached.
     */
    void onFragmentInteraction(Uri uri);
}
