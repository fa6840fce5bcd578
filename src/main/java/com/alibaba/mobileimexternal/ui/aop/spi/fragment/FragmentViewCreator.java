/*
 * Hook for supplying a fragment's view; factories pass the fragment, its activity as context, and
 * that activity's inflater.
 */
package com.alibaba.mobileimexternal.ui.aop.spi.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * App 可以通过实现该接口，来定制 fragment 的视图。
 */
public interface FragmentViewCreator {
    View createView(Fragment fragment, Context context, LayoutInflater inflater);
}
