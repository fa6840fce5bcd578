/*
 * Lists TrafficAttachInfo query entries in a RecyclerView; every row, whatever its viewType, is a
 * TrafficAttachHolder built from the same layout and given the shared data list.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dramedor.auto.R;
import com.dramedor.auto.viewholder.TrafficAttachHolder;
import com.dramedor.auto.model.TrafficAttachInfo;

import java.util.List;

/**
 * 车辆查询信息的适配器
 */
public class ChooseCarQueryAdapter extends BaseListAdapter {

    public ChooseCarQueryAdapter(RecyclerView view, List<TrafficAttachInfo> attaches) {
        super(view, attaches);
        // Keeps the list in the inherited data field so that createHolder can hand it to each
        // holder.
        data = attaches;
    }

    public TrafficAttachHolder createHolder(ViewGroup parent, int viewType) {
        return new TrafficAttachHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_car_query_info_rec_item, parent, false), data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
