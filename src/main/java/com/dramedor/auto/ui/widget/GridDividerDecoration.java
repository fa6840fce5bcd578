/*
 * Draws the theme's list divider below and to the right of every visible grid cell, and reserves
 * room for it through item offsets. The offsets depend on whether a position falls in the last row
 * or last column. That is worked out from the span count of a GridLayoutManager or
 * StaggeredGridLayoutManager and the adapter's item count, while drawing uses each child's current
 * bounds and margins.
 */
package com.dramedor.auto.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * Reads android:listDivider from the context theme, which must define it because every sizing
     * and drawing call below uses the drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private Drawable divider;

    public GridDividerDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // The TypedArray is returned to its pool once the drawable is taken.
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        //画GridView的横向和竖向分割线
        drawHorizontal(c, parent);
        drawVertical(c, parent);

    }

    /**
     * Returns the column count of either grid manager, or -1 for any other layout manager.
     */
    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    /**
     * The bottom divider runs past the child's right edge by one divider width so it also fills
     * the corner where it meets the vertical divider.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {

        //绘制Item的底部分割线，子元素left坐标
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            //分割线的right
            final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();

            //分割线的top
            final int top = child.getBottom() + params.bottomMargin;
            //分割线的bottom
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);

        }
    }

    /**
     * 绘制列表元素右侧的垂直分割线
     */
    public void drawVertical(Canvas c, RecyclerView parent) {

        // Each vertical divider spans the child's height including its top and bottom margins and
        // starts just past the right margin.
        final int childCount = parent.getChildCount();
        //绘制Item的右侧分割线，分割线的top
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getTop() - params.topMargin;
            final int bottom = child.getBottom() + params.bottomMargin;
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


    /**
     * With a GridLayoutManager or a vertical staggered grid, the last column is each position
     * where pos + 1 is a multiple of spanCount; with 3 spans that is 2, 5, 8. A horizontal
     * staggered grid instead treats positions past the last full group as the last column.
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount
            , int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
// 如果是最后一列，则不需要绘制右边
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
// 如果是最后一列，则不需要绘制右边
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                childCount = childCount - childCount % spanCount;
// 如果是最后一列，则不需要绘制右边
                if (pos >= childCount) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The last row starts at the item count rounded down to a multiple of spanCount; with 7 items
     * and 3 spans that is 6, so only position 6 counts. A horizontal staggered grid uses the pos +
     * 1 multiple test instead.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            childCount = childCount - childCount % spanCount;
// 如果是最后一行，则不需要绘制底部
            if (pos >= childCount) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            // StaggeredGridLayoutManager 且纵向滚动
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                childCount = childCount - childCount % spanCount;
// 如果是最后一行，则不需要绘制底部
                if (pos >= childCount) {
                    return true;
                }
            } else
// StaggeredGridLayoutManager 且横向滚动
            {
// 如果是最后一行，则不需要绘制底部
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;

    }


    /**
     * Last-row cells get only a right offset and last-column cells only a bottom offset, and the
     * last-row test comes first. With 7 items in 3 spans, position 6 gets the right offset,
     * position 5 only the bottom one, and position 0 both.
     */
    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // 获得列数

        int spanCount = getSpanCount(parent);

        // Uses the adapter's total count, not the visible child count, so rows are judged across
        // the whole list.
        int childCount = parent.getAdapter().getItemCount();

        if (isLastRow(parent, itemPosition, spanCount, childCount)) {
// 如果是最后一行，则不需要绘制底部
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {
// 如果是最后一列，则不需要绘制右边
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
        }
    }

}
