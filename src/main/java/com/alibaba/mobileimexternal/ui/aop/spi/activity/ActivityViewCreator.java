/*
 * Hook an app implements to supply an activity's view, given the activity, a context and an
 * inflater.
 */
package com.alibaba.mobileimexternal.ui.aop.spi.activity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * App 可以通过实现该接口，来定制 activity 的视图。
 */
public interface ActivityViewCreator {

    View createView(Activity activity, Context context, LayoutInflater inflater);

}
