/*
 * Pager adapter whose pages are prebuilt LinearLayouts from the list. Each is attached full-width
 * with content height when shown and removed when destroyed.
 */
package com.alibaba.mobileim.kit.chat.adapter;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class LinearPagerAdapter extends ListPagerAdapter<LinearLayout> {

    public LinearPagerAdapter(List<LinearLayout> items) {
        super(items);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object objcet) {
        container.removeView(items.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout view = items.get(position);
        // A view can belong to only one parent, so it is detached from any earlier container
        // first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view,new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // Returns the view itself, because isViewFromObject compares the page object with the
        // view.
        return items.get(position);
    }
    
}
