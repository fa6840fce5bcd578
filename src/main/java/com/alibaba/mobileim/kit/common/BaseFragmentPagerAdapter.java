package com.alibaba.mobileim.kit.common;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * A pager of fragments whose pages can be reloaded from their source.
 */
public abstract class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

	public BaseFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/** Reloads the pages. */
	public abstract void reload();
}
