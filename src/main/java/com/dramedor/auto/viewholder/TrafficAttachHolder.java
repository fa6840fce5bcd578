/*
 * Shows one traffic violation record in a list row: bindItem copies its time, address, content,
 * score and price into five text views, and the row registers no listeners, so clicks do nothing.
 */
package com.dramedor.auto.viewholder;

import android.view.View;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.model.TrafficAttachInfo;

import java.util.List;

/**
 * 违章 列表
 */
public class TrafficAttachHolder extends BaseViewHolder {


    private TextView queryTimeView;
    private TextView queryLocationView;
    private TextView queryContentView;
    private TextView queryScoreView;
    private TextView queryFineView;

    public TrafficAttachHolder(View convertView, List items) {
        super(convertView, items);
    }

    @Override
    public void findViews(View convertView) {
        queryTimeView = (TextView) convertView.findViewById(R.id.car_query_time);
        queryLocationView = (TextView) convertView.findViewById(R.id.car_query_location);
        queryContentView = (TextView) convertView.findViewById(R.id.car_query_content);
        queryScoreView = (TextView) convertView.findViewById(R.id.car_query_score);
        queryFineView = (TextView) convertView.findViewById(R.id.car_query_fine);

    }

    @Override
    protected void setUpViews() {

    }

    @Override
    public void bindItem(int position, Object item) {
        // The cast requires a TrafficAttachInfo; a null item leaves the five views as they were
        // last bound.
        TrafficAttachInfo list = (TrafficAttachInfo) item;
        if (list != null) {
            queryTimeView.setText(list.getTime());
            queryLocationView.setText(list.getAddress());
            queryContentView.setText(list.getContent());
            queryScoreView.setText(list.getScore());
            queryFineView.setText(list.getPrice());
        }
    }


    @Override
    public void onClick(View v) {

    }


}
