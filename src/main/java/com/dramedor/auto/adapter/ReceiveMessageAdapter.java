/*
 * Adapter for received messages that inflates receive_message_rec_item for every row and binds it
 * with a ReceiveMessageViewHolder. The other list handling is left to BaseListAdapter.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramedor.auto.R;
import com.dramedor.auto.model.ReceiveMessageBean;
import com.dramedor.auto.viewholder.BaseViewHolder;
import com.dramedor.auto.viewholder.ReceiveMessageViewHolder;

import java.util.List;

public class ReceiveMessageAdapter extends BaseListAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReceiveMessageViewHolder(parent, viewType);
    }

    public ReceiveMessageAdapter(RecyclerView rv, List<ReceiveMessageBean> data) {
        super(rv, data);
        this.data = data;
    }


    /**
     * The viewType argument is ignored, so every row uses the same layout and holder type. The
     * holder gets the full list held in the data field.
     */
    public BaseViewHolder createReceiveMessageViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.receive_message_rec_item, parent, false);
        return new ReceiveMessageViewHolder(view, data);
    }
}
