/*
 * Lists TrafficCarListInfo entries in a RecyclerView; every row, whatever its viewType, is a
 * TrafficCarHolder inflated from the car row layout and given the shared data list.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dramedor.auto.R;
import com.dramedor.auto.viewholder.TrafficCarHolder;
import com.dramedor.auto.model.TrafficCarListInfo;

import java.util.List;

/**
 * 选择车辆的适配器
 */
public class ChooseCarAdapter extends BaseListAdapter {

    public ChooseCarAdapter(RecyclerView view, List<TrafficCarListInfo> cars) {
        super(view, cars);
        // Sets the inherited data field that createHolder passes to each holder.
        data = cars;
    }

    public TrafficCarHolder createHolder(ViewGroup parent, int viewType) {
        return new TrafficCarHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_car_rec_item, parent, false), data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
