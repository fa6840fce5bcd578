package com.alibaba.mobileim.aop.custom.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * Lets an app disable a fragment.
 */
public interface FragmentEnableChecker {

	boolean checkEnabled(Fragment fragment, Activity activity);
}
