/*
 * Builds a fragment's custom view through a FragmentViewCreator delegate, passing the fragment's
 * activity as context and as the source of the inflater.
 */
package com.alibaba.mobileimexternal.ui.aop.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.AopDelegate;
import com.alibaba.mobileim.aop.base.AopHostBase;
import com.alibaba.mobileimexternal.ui.aop.spi.fragment.FragmentViewCreator;

public class FragmentViewFactory extends AopHostBase<Fragment> {

    public FragmentViewFactory(Fragment fragment) {
        super(fragment);
    }

    /**
     * Returns null when the delegate is missing or of another type; the fragment must be attached
     * so that getActivity() is non-null.
     */
    public View createView() {
        AopDelegate delegate = getDelegate();
        if (delegate instanceof FragmentViewCreator) {
            FragmentViewCreator viewCreator = (FragmentViewCreator) delegate;
            LayoutInflater inflater = (LayoutInflater) host.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return viewCreator.createView(host, host.getActivity(), inflater);
        } else {
            return null;
        }
    }

}
