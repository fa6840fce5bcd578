/*
 * Base for lists whose rows are BaseViewHolder instances. Each bind attaches optional click and
 * long-click listeners to the row, then hands the item at that position to the holder's own
 * bindItem. Subclasses supply onCreateViewHolder and the data list. While data is null the adapter
 * reports zero items and getItem returns null.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dramedor.auto.viewholder.BaseViewHolder;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {

    protected List<T> data;
    protected OnItemClickListener clickListener;
    protected OnItemLongClickListener longClickListener;
    protected RecyclerView recyclerView;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    /**
     * Only recyclerView is stored. The data argument is not kept, so data stays null until it is
     * assigned elsewhere.
     */
    public BaseListAdapter(RecyclerView recyclerView, List<T> data) {
        this.recyclerView = recyclerView;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public Object getItem(int position) {
        if(data != null) {
            return data.get(position);
        } else {
            return null;
        }
    }

    /**
     * The long-click listener is attached only inside this branch, so it runs only when a click
     * listener is set too. Both listeners capture the bind-time position.
     */
    public void bindItem(final BaseViewHolder holder, final int position) {
        if(clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItemClick(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (longClickListener != null){
                        longClickListener.onItemLongClick(holder.itemView, position);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }
        // An IllegalArgumentException thrown by the holder while binding is swallowed, and the row
        // keeps whatever it showed before.
        try {
            final Object item = getItem(position);

            holder.bindItem(position, item);
        } catch (IllegalArgumentException ignored) {

        }
    }

    @Override
    public int getItemCount() {
        if(data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    public List getData() {
        return data;
    }

    /**
     * Appends without notifying the RecyclerView, so the caller must notify. Throws
     * NullPointerException while data is null.
     */
    public void addData(List data) {
        this.data.addAll(data);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

}
