/*
 * Supplies pager pages from a list of FragmentInfo entries, building each page's fragment from the
 * entry's class and arguments and its title from the entry's name. The list must be set by the
 * constructor or setMessages before getCount runs, since getCount reads its size directly.
 */
package com.alibaba.mobileim.ui.atmessage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alibaba.mobileim.kit.common.BaseFragmentPagerAdapter;
import com.alibaba.mobileim.ui.atmessage.fragment.FragmentInfo;

import java.util.List;

public class AtMessagePagerAdapter extends BaseFragmentPagerAdapter {
	private List<FragmentInfo> messages;
	
	public AtMessagePagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public AtMessagePagerAdapter(FragmentManager fm, List<FragmentInfo> messages) {
		this(fm);
		this.messages = messages;
	}
	
	/**
	 * Only swaps the list reference; nothing here tells the pager that the data changed.
	 */
	public void setMessages(List<FragmentInfo> messages) {
		this.messages = messages;
	}
	
	@Override
	public int getCount() {
		return messages.size();
	}
	
	@Override
	public Fragment getItem(int position) {
		FragmentInfo item = messages.get(position);
		// A null entry yields a null fragment instead of an exception.
		if (null != item) {
			return item.instantiateWithArgs(item.getFragmentClass(), item.getArguments());
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
        // Ids follow positions, so an entry that moves to a new position gets a new id.
        return position;
    }
	
	@Override
	public CharSequence getPageTitle(int position) {
		FragmentInfo item = messages.get(position);
		if (null != item) {
			return item.getName();
		} else {
			return null;
		}
	}

	@Override
	public void reload() {
		
	}
}
