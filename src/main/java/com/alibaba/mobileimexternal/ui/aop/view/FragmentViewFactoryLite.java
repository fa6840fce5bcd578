/*
 * Does the same view lookup as FragmentViewFactory: the FragmentViewCreator delegate receives the
 * fragment, its activity and that activity's inflater.
 */
package com.alibaba.mobileimexternal.ui.aop.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.AopDelegate;
import com.alibaba.mobileim.aop.base.AopHostBase;
import com.alibaba.mobileimexternal.ui.aop.spi.fragment.FragmentViewCreator;

public class FragmentViewFactoryLite extends AopHostBase<Fragment> {

    public FragmentViewFactoryLite(Fragment fragment) {
        super(fragment);
    }

    /**
     * A null return means there is no custom view; calling this before the fragment is attached
     * leaves getActivity() null, and the inflater lookup fails.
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
