package com.dinuscxj.itemdecoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the RecyclerItemDecoration library's LinearOffsetsItemDecoration: a gap of the set
 * size between neighbouring items of a linear list (after each item but the last), across the
 * orientation given (0 horizontal, 1 vertical).
 */
public class LinearOffsetsItemDecoration extends RecyclerView.ItemDecoration {
    public static final int LINEAR_OFFSETS_HORIZONTAL = 0;
    public static final int LINEAR_OFFSETS_VERTICAL = 1;

    private final int orientation;
    private int itemOffsets;

    public LinearOffsetsItemDecoration(int orientation) {
        this.orientation = orientation;
    }

    /** The gap in pixels. */
    public void setItemOffsets(int itemOffsets) {
        this.itemOffsets = itemOffsets;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        if (position == RecyclerView.NO_POSITION || position >= count - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LINEAR_OFFSETS_HORIZONTAL) {
            outRect.set(0, 0, itemOffsets, 0);
        } else {
            outRect.set(0, 0, 0, itemOffsets);
        }
    }
}
