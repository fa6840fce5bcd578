/*
 * Fixed answers for fragment and activity view creation and for activity layout info: both
 * createView overloads return null, height, width and gravity are 0, and isTranslucent is false.
 * No method reads an argument or keeps state.
 */
package com.alibaba.mobileim.aop.defaults;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.AopBase;
import com.alibaba.mobileim.aop.AopContext;
import com.alibaba.mobileimexternal.ui.aop.spi.activity.ActivityLayoutInfo;
import com.alibaba.mobileimexternal.ui.aop.spi.activity.ActivityViewCreator;
import com.alibaba.mobileimexternal.ui.aop.spi.fragment.FragmentViewCreator;

/**
 * Aop默认实现
 */
public class DefaultViewProviderAop extends AopBase implements FragmentViewCreator,
        ActivityViewCreator,
        ActivityLayoutInfo {
    public DefaultViewProviderAop(AopContext aopContext) {
        super(aopContext);
    }

    /**
     * Fragment overload of createView, from FragmentViewCreator; the inflater is unused.
     */
    @Override
    public View createView(Fragment fragmentActivity, Context context, LayoutInflater inflater) {
        return null;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public int getGravity() {
        return 0;
    }

    @Override
    public boolean isTranslucent() {
        return false;
    }

    /**
     * Activity overload of createView, from ActivityViewCreator; Java picks between the two
     * overloads by the static type of the first argument, Fragment or Activity.
     */
    @Override
    public View createView(Activity aopViewActivity, Context c,
                           LayoutInflater mInflater) {
        return null;
    }
}
