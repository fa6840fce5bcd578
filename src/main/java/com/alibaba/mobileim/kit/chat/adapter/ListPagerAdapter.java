/*
 * Base for pager adapters over a list of prebuilt page views. The page count is the list size, and
 * each page's key object is the view itself, so subclasses only add and remove views.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ListPagerAdapter<T> extends PagerAdapter {

    List<T> items;
    
    public ListPagerAdapter(List<T> items) {
        this.items = items;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
    
    @Override
    public int getItemPosition(Object object) {
        // Gives the page's index in the list, or -1 once the object is no longer in it.
        return items.indexOf(object);
    }
    
    @Override
    public abstract Object instantiateItem(ViewGroup container, int position);

    @Override
    public abstract void destroyItem(ViewGroup container, int position, Object objcet);
}
