/*
 * A LinearLayoutManager that reports it can scroll in neither direction, so a RecyclerView using
 * it ignores scroll gestures and lays out its items as they come. The constructors only pass their
 * arguments to the parent.
 */
package com.dramedor.auto.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;

public class RclvLinearLayoutManager extends LinearLayoutManager{

    public RclvLinearLayoutManager(Context context, int orientation,
                                   boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public RclvLinearLayoutManager(Context context) {
        super(context);
    }

    public RclvLinearLayoutManager(Context context, AttributeSet attrs,
                                   int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void scrollToPosition(int position) {
        // Passes straight to the parent, so jumping to a position in code still works even though
        // gestures cannot scroll.
        super.scrollToPosition(position);
    }

    /**
     * Neither direction scrolls, whatever the parent would report.
     */
    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
