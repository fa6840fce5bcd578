/*
 * Starts paging from scroll events. The scroll listener added in the constructor calls checkLoad
 * on each downward scroll, and checkLoad calls the listener once the last adapter position is
 * visible. The loading flag is the only guard against repeated calls, so the owner sets it true
 * before fetching a page and false when the page arrives.
 */
package com.dramedor.auto.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that asks its listener for the next page when the list is scrolled to its last
 * item, unless a load is already running (setLoading).
 */
public class AutoLoadRecyclerView extends RecyclerView {

    public interface OnLoadListener {
        void onLoad();
    }

    private OnLoadListener onLoadListener;
    private boolean loading;

    public AutoLoadRecyclerView(Context context) {
        this(context, null);
    }

    public AutoLoadRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a positive dy (scrolling toward the end) checks, so scrolling back up never
                // loads.
                if (dy > 0) checkLoad();
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.onLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    private void checkLoad() {
        if (loading || onLoadListener == null || getAdapter() == null) return;
        LayoutManager lm = getLayoutManager();
        int last = -1;
        // Only a LinearLayoutManager or a subclass of it is read; with any other layout manager
        // last stays -1 and nothing loads.
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        }
        // With 20 items, loading starts once position 19 is visible. An empty adapter gives last
        // -1 and a count of 0, which would pass the second test, so last >= 0 keeps it from
        // loading.
        if (last >= 0 && last >= getAdapter().getItemCount() - 1) {
            onLoadListener.onLoad();
        }
    }
}
