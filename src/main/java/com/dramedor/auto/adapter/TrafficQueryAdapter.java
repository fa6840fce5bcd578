/*
 * Lists TrafficQueryInfo cities for the traffic query screen, building a CityViewHolder from the
 * city row layout for every row and passing it the shared data list.
 */
package com.dramedor.auto.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dramedor.auto.R;
import com.dramedor.auto.viewholder.CityViewHolder;
import com.dramedor.auto.model.TrafficQueryInfo;

import java.util.List;

/**
 * 违章查询的适配器
 */
public class TrafficQueryAdapter extends BaseListAdapter {

    /**
     * 构造方法
     * @param view RecycleView对象
     * @param citys list数据列表
     */
    public TrafficQueryAdapter(RecyclerView view, List<TrafficQueryInfo> citys) {
       super(view, citys);
       // Sets the inherited data field that createHolder passes to each CityViewHolder.
       data = citys;
    }

    public CityViewHolder createHolder(ViewGroup parent, int viewType) {
        return new CityViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_city_rec_item, parent, false), data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
