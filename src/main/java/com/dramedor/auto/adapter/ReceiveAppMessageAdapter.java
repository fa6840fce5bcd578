/*
 * Adapter for pushed app messages that inflates receive_app_message_rec_item for every row and
 * wraps it in a PushMessageViewHolder. The rest of the list behaviour lives in BaseListAdapter,
 * which receives the RecyclerView and the message list.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramedor.auto.R;
import com.dramedor.auto.model.PushMessage;
import com.dramedor.auto.viewholder.BaseViewHolder;
import com.dramedor.auto.viewholder.PushMessageViewHolder;

import java.util.List;

public class ReceiveAppMessageAdapter extends BaseListAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReceiveAppMessageViewHolder(parent, viewType);
    }

    public ReceiveAppMessageAdapter(RecyclerView rv, List<PushMessage> data) {
        super(rv, data);
        this.data = data;
    }


    public BaseViewHolder createReceiveAppMessageViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.receive_app_message_rec_item, parent, false);
        // The holder is given the adapter's whole message list rather than a single item.
        return new PushMessageViewHolder(view, data);
    }
}
