/*
 * Lists UserFens entries in a RecyclerView by building every row as a FansViewHolder over the
 * focus_rec_item layout and passing it the same data list; all other adapter behavior comes from
 * BaseListAdapter.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dramedor.auto.R;
import com.dramedor.auto.viewholder.BaseViewHolder;
import com.dramedor.auto.viewholder.FansViewHolder;
import com.vallator.tdraccount.sdk.entity.UserFens;

import java.util.List;

public class FocusRecAdapter extends BaseListAdapter {

    public FocusRecAdapter(RecyclerView recyclerView, List<UserFens> list) {
        super(recyclerView, list);
        // Stores the list in the inherited data field, which createFocusViewHolder hands to every
        // holder.
        this.data = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFocusViewHolder(parent, viewType);
    }

    public BaseViewHolder createFocusViewHolder(ViewGroup parent, int viewType) {
        return new FansViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.focus_rec_item, parent, false),
                data);
    }

}
