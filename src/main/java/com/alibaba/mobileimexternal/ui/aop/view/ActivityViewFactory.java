/*
 * Resolves an activity's custom view and layout values from its AOP delegate. Each method gets the
 * delegate from the base class, checks which interface it implements, and forwards the call. When
 * the delegate implements neither interface, each method falls back to a fixed default.
 */
package com.alibaba.mobileimexternal.ui.aop.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.AopDelegate;
import com.alibaba.mobileim.aop.base.AopHostBase;
import com.alibaba.mobileimexternal.ui.aop.spi.activity.ActivityLayoutInfo;
import com.alibaba.mobileimexternal.ui.aop.spi.activity.ActivityViewCreator;

public class ActivityViewFactory extends AopHostBase<Activity> {

    public ActivityViewFactory(Activity activity) {
        super(activity);
    }

    /**
     * Returns null when the delegate is not an ActivityViewCreator, including when it is null, so
     * callers must keep their own default view. The host activity is passed as both activity and
     * context, and it also supplies the inflater.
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

    /**
     * Width, height and gravity fall back to 0, and translucency to false, unless the delegate
     * implements ActivityLayoutInfo.
     */
    public int getWidth() {
        AopDelegate delegate = getDelegate();
        if (delegate instanceof ActivityLayoutInfo) {
            return ((ActivityLayoutInfo) delegate).getWidth();
        }

        return 0;
    }

    public int getHeight() {
        AopDelegate delegate = getDelegate();
        if (delegate instanceof ActivityLayoutInfo) {
            return ((ActivityLayoutInfo) delegate).getHeight();
        }

        return 0;
    }

    public int getGravity() {
        AopDelegate delegate = getDelegate();
        if (delegate instanceof ActivityLayoutInfo) {
            return ((ActivityLayoutInfo) delegate).getGravity();
        }

        return 0;
    }

    public boolean isTranslucent() {
        AopDelegate delegate = getDelegate();
        if (delegate instanceof ActivityLayoutInfo) {
            return ((ActivityLayoutInfo) delegate).isTranslucent();
        }

        return false;
    }
}
