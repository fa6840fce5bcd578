package com.alibaba.mobileim.aop.custom.fragment;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.contact.ContactInfo;

/**
 * Lets an app take over contact events of a fragment.
 */
public interface FragmentContactHandler {

	/**
	 * Handles the event; true means it was consumed.
	 */
	boolean onHandleEvent(Fragment fragment, ContactInfo contactInfo);

	/**
	 * Whether onHandleEvent would consume the event.
	 */
	boolean onCanHandleEvent(Fragment fragment, ContactInfo contactInfo);
}
