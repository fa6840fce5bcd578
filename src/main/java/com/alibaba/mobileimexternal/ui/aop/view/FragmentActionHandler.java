/*
 * Routes a fragment's view creation, enable check and contact events to its AOP delegate, with one
 * optional interface for each concern. Each method tests the delegate's type and calls it, or else
 * returns a default: no view, enabled, and not handled.
 */
package com.alibaba.mobileimexternal.ui.aop.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.AopDelegate;
import com.alibaba.mobileim.aop.base.AopHostBase;
import com.alibaba.mobileim.aop.custom.fragment.FragmentContactHandler;
import com.alibaba.mobileim.aop.custom.fragment.FragmentEnableChecker;
import com.alibaba.mobileim.aop.custom.view.FragmentViewInflater;
import com.alibaba.mobileim.contact.ContactInfo;

public class FragmentActionHandler extends AopHostBase<Fragment> {

    public FragmentActionHandler(Fragment fragment) {
        super(fragment);
    }

    /**
     * Uses the fragment's activity for both context and inflater, so the fragment must be
     * attached; a detached fragment's getActivity() returns null.
     */
    public View createView() {
        AopDelegate delegate = getDelegate();
        if (delegate instanceof FragmentViewInflater) {
            FragmentViewInflater viewInflater = (FragmentViewInflater) delegate;
            LayoutInflater inflater = (LayoutInflater) host.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return viewInflater.createView(host, host.getActivity(), inflater);
        } else {
            return null;
        }
    }

    /**
     * Defaults to true, so a fragment stays enabled unless a FragmentEnableChecker delegate says
     * otherwise.
     */
    public boolean isEnabled() {
        AopDelegate delegate = getDelegate();
        if (delegate instanceof FragmentEnableChecker) {
            FragmentEnableChecker enableChecker = (FragmentEnableChecker) delegate;
            return enableChecker.checkEnabled(host, host.getActivity());
        } else {
            return true;
        }
    }

    /**
     * Returns false when no FragmentContactHandler is present, meaning the event was not handled;
     * otherwise the result comes straight from onHandleEvent.
     */
    public boolean handleEvent(ContactInfo contactInfo) {
        AopDelegate delegate = getDelegate();
        if (delegate instanceof FragmentContactHandler) {
            FragmentContactHandler contactHandler = (FragmentContactHandler) delegate;
            return contactHandler.onHandleEvent(host, contactInfo);
        } else {
            return false;
        }
    }

    /**
     * Asks without handling, with the same false default as handleEvent, so both give the same
     * answer when no handler exists.
     */
    public boolean canHandleEvent(ContactInfo contactInfo) {
        AopDelegate delegate = getDelegate();
        if (delegate instanceof FragmentContactHandler) {
            FragmentContactHandler contactHandler = (FragmentContactHandler) delegate;
            return contactHandler.onCanHandleEvent(host, contactInfo);
        } else {
            return false;
        }
    }
}
