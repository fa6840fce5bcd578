/*
 * Works like ActivityViewFactory but only resolves the custom view, with no layout values; the
 * delegate's view is built from the host activity and its inflater.
 */
package com.alibaba.mobileimexternal.ui.aop.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.AopDelegate;
import com.alibaba.mobileim.aop.base.AopHostBase;
import com.alibaba.mobileimexternal.ui.aop.spi.activity.ActivityViewCreator;

public class ActivityViewFactoryLite extends AopHostBase<Activity> {

    public ActivityViewFactoryLite(Activity activity) {
        super(activity);
    }

    /**
     * Yields null when the delegate is absent or not an ActivityViewCreator, leaving the caller to
     * build its default view.
     */
    public View createView() {
        AopDelegate delegate = getDelegate();
        if (delegate instanceof ActivityViewCreator) {
            ActivityViewCreator viewCreator = (ActivityViewCreator) delegate;
            LayoutInflater inflater = (LayoutInflater) host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return viewCreator.createView(host, host, inflater);
        } else {
            return null;
        }
    }

}
