package com.alibaba.mobileim.aop.custom.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Lets an app supply the whole view of a fragment.
 */
public interface FragmentViewInflater {

	View createView(Fragment fragment, Activity activity, LayoutInflater inflater);
}
