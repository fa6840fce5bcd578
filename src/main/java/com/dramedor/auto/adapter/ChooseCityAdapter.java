/*
 * Lists TrafficQueryInfo cities in a RecyclerView, creating a TrafficCityHolder from the city row
 * layout for every viewType and giving it the shared data list.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dramedor.auto.R;
import com.dramedor.auto.viewholder.TrafficCityHolder;
import com.dramedor.auto.model.TrafficQueryInfo;

import java.util.List;

/**
 * 选择城市的适配器
 */
public class ChooseCityAdapter extends BaseListAdapter {

    public ChooseCityAdapter(RecyclerView view, List<TrafficQueryInfo> citys) {
        super(view, citys);
        // The inherited data field that createHolder reads is set to the caller's list.
        data = citys;
    }

    public TrafficCityHolder createHolder(ViewGroup parent, int viewType) {
        return new TrafficCityHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_city_rec_item, parent, false), data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
