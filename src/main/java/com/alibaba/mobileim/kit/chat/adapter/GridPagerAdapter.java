/*
 * Pager adapter whose pages are prebuilt GridViews, looked up in the list by position. Each one is
 * added to the pager container when shown and removed when destroyed.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class GridPagerAdapter extends ListPagerAdapter<GridView> {

    
    public GridPagerAdapter(List<GridView> items) {
        super(items);
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView view = items.get(position);
        // A view can have only one parent, so its current parent is emptied before the view is
        // added here.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }
        container.addView(view);

        return items.get(position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(items.get(position));
    }

}
