/*
 * Wraps another RecyclerView adapter and places extra header views before its items and footer
 * views after them. Positions run headers first, then inner items shifted by the header count,
 * then footers. Each extra view gets its own view type, counted up from a header or footer base,
 * so onCreateViewHolder can find it again. All other types and binds go to the inner adapter.
 * attachToLayoutManager makes the extra views span the full width on grid and staggered layouts.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class HeaderFooterAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The header at index i has type HEADER_TYPE_BASE + i and the footer at index i has
     * FOOTER_TYPE_BASE + i. isHeaderType and isFooterType test these ranges before falling through
     * to the inner adapter.
     */
    private static final int HEADER_TYPE_BASE = 0xfffffc00;
    private static final int FOOTER_TYPE_BASE = 0xfffff800;
    private ArrayList<ExtraItemView> headers = new ArrayList<ExtraItemView>();
    private ArrayList<ExtraItemView> footers = new ArrayList<ExtraItemView>();
    private final T innerAdapter;
    /**
     * Set by attachToLayoutManager and read by wrapView, so that call must come before any extra
     * views are wrapped.
     */
    private boolean isStaggered;

    public HeaderFooterAdapter(T innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    public T getInnerAdapter() {
        return innerAdapter;
    }

    public void addHeaderView(View view) {
        if (view == null) {
            throw new IllegalArgumentException("the view to add must not be null!");
        }

        ExtraItemView itemView = new ExtraItemView();
        itemView.view = view;
        // The new header's index equals the old size. The third header added gets HEADER_TYPE_BASE
        // + 2.
        itemView.type = HEADER_TYPE_BASE + headers.size();
        headers.add(itemView);
        notifyDataSetChanged();
    }

    public void addFooterView(View view,boolean isReverse) {
        if (view == null) {
            throw new IllegalArgumentException("the view to add must not be null!");
        }

        ExtraItemView itemView = new ExtraItemView();
        itemView.view = view;
        itemView.type = FOOTER_TYPE_BASE + footers.size();
        footers.add(itemView);
        // Reversing gives footer i the type FOOTER_TYPE_BASE + size - 1 - i. With three footers,
        // slot 0 reports type base+2, and onCreateViewHolder maps that back to index 2, so footers
        // appear in reverse order of addition. Types are only recomputed when a reversed add
        // happens.
        if(isReverse){
        	for(int i=0; i<footers.size(); i++){
        		footers.get(i).type = FOOTER_TYPE_BASE + footers.size() -1 - i;
        	}
        }
        notifyDataSetChanged();
    }
    
    public void addFooterView(View view) {
        addFooterView(view,false);
    }

    public List<View> getHeaders() {
        List<View> list = new ArrayList<View>(getHeaderCount());
        for (ExtraItemView item : headers) {
            list.add(item.view);
        }
        return list;
    }

    public List<View> getFooters() {
        List<View> list = new ArrayList<View>(getHeaderCount());
        for (ExtraItemView item : footers) {
            list.add(item.view);
        }
        return list;
    }

    /**
     * Call this after the RecyclerView has its layout manager. Other layout managers are left
     * unchanged.
     */
    public void attachToLayoutManager(RecyclerView recyclerView) {
        if(recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(final int position) {
                    // Extra views take every span of the row and inner items take one span each.
                    // Example: span count 3, one header, five items; position 0 spans 3, positions
                    // 1 to 5 span 1, and position 6 onward, the footers, span 3.
                    boolean isHeaderOrFooter = isHeaderPosition(position) || isFooterPosition(position);
                    return isHeaderOrFooter ? layoutManager.getSpanCount() : 1;
                }
            });
        }

        if(recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            isStaggered = true;
        }
    }

    /**
     * Hidden headers are set to GONE but still count as positions.
     */
    public void setHeadersVisible(boolean visible) {
        for (ExtraItemView item : headers) {
            item.view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        notifyDataSetChanged();
    }

    public void setFootersVisible(boolean visible) {
        for (ExtraItemView item : footers) {
            item.view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    private boolean isHeaderType(int viewType) {
        return viewType >= HEADER_TYPE_BASE && viewType < HEADER_TYPE_BASE + headers.size();
    }

    private boolean isFooterType(int viewType) {
        return viewType >= FOOTER_TYPE_BASE && viewType < FOOTER_TYPE_BASE + footers.size();
    }

    private boolean isHeaderPosition(int dataPosition) {
        return dataPosition < headers.size();
    }

    private boolean isFooterPosition(int dataPosition) {
        return dataPosition >= headers.size() + innerAdapter.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (isHeaderType(viewType)) {
            // The absolute difference gives the list index, so type HEADER_TYPE_BASE + 1 yields
            // headers.get(1).
            int index = Math.abs(viewType - HEADER_TYPE_BASE);
            return wrapView(headers.get(index).view);
        } else if (isFooterType(viewType)) {
            int index = Math.abs(viewType - FOOTER_TYPE_BASE);
            return wrapView(footers.get(index).view);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * On a staggered layout the view gets full-span layout params, replacing any it had, so it
     * stretches across every column. The holder is an empty anonymous subclass because the view
     * needs no binding.
     */
    private RecyclerView.ViewHolder wrapView(View view) {
        if(isStaggered) {
            StaggeredGridLayoutManager.LayoutParams lp =
                    new StaggeredGridLayoutManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            view.setLayoutParams(lp);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Extra views are not bound. Inner positions are passed on, shifted back by the header
        // count; with two headers, position 5 binds inner item 3.
        if (position < headers.size()) {
            // do nothing, no need to bind extra views
        } else if (position >= headers.size() + innerAdapter.getItemCount()) {
            // do nothing, no need to bind extra views

        } else {
            innerAdapter.onBindViewHolder(holder, position - headers.size());
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + innerAdapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int dataPosition) {
        // The footer index is the position minus headers minus inner items; with two headers and
        // four items, position 6 is footer 0.
        if (isHeaderPosition(dataPosition)) {
            return headers.get(dataPosition).type;
        } else if (isFooterPosition(dataPosition)) {
            return footers.get(dataPosition - headers.size() - innerAdapter.getItemCount()).type;
        }
        return innerAdapter.getItemViewType(dataPosition - headers.size());
    }

    public class ExtraItemView {
        public View view;
        public int type ;
    }

}
