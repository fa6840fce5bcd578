/*
 * Lists received messages using the same receive_message_rec_item layout as ReceiveMessageAdapter,
 * but binds each row with a ReceivePraiseHolder instead of a ReceiveMessageViewHolder.
 * BaseListAdapter supplies the remaining adapter behaviour.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dramedor.auto.R;
import com.dramedor.auto.model.ReceiveMessageBean;
import com.dramedor.auto.viewholder.BaseViewHolder;
import com.dramedor.auto.viewholder.ReceivePraiseHolder;

import java.util.List;

public class ReceiveMessageListAdapter extends BaseListAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReceiveMessageListViewHolder(parent, viewType);
    }

    public ReceiveMessageListAdapter(RecyclerView rv, List<ReceiveMessageBean> data) {
        super(rv, data);
        this.data = data;
    }


    /**
     * All rows share one layout and holder type whatever viewType is. The holder is passed the
     * adapter's full data list.
     */
    public BaseViewHolder createReceiveMessageListViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.receive_message_rec_item, parent, false);
        return new ReceivePraiseHolder(view, data);
    }
}
