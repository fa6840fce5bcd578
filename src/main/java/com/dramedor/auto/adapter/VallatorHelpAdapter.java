/*
 * Adapter for help entries that inflates vallator_help_rec_item for every row and binds it through
 * a HelpViewHolder. Unlike the sibling adapters it takes a List<?>, so the element type is not
 * checked when the adapter is built.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramedor.auto.R;
import com.dramedor.auto.viewholder.HelpViewHolder;

import java.util.List;

public class VallatorHelpAdapter extends BaseListAdapter{

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHelpViewHolder(parent, viewType);
    }

    public VallatorHelpAdapter(RecyclerView rv, List<?> data) {
        super(rv, data);
        this.data = data;
    }

    public HelpViewHolder createHelpViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.vallator_help_rec_item, parent, false);
        return new HelpViewHolder(view, data);
    }
}
