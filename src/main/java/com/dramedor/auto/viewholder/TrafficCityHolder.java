/*
 * Shows one province name in a city-selection list; bindItem sets the text and, for the four names
 * listed in the code, removes the text view's compound drawables.
 */
package com.dramedor.auto.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.model.TrafficQueryInfo;

import java.util.List;

/**
 * 违章 城市选择
 */
public class TrafficCityHolder extends BaseViewHolder {

    public TextView provinceView;//省份


    public TrafficCityHolder(View convertView, List items) {
        super(convertView, items);
    }

    @Override
    public void findViews(View convertView) {
        provinceView = (TextView) convertView.findViewById(R.id.tv_choose_city_item);


    }

    @Override
    protected void setUpViews() {

    }

    @Override
    public void bindItem(int position, Object item) {
        TrafficQueryInfo list = (TrafficQueryInfo) item;
        // A null item or an empty province leaves the row as it was last bound.
        if (list != null && !TextUtils.isEmpty(list.getProvince())) {
            provinceView.setText(list.getProvince());
            // equals compares the exact text, so a province that adds any characters to these four
            // names keeps its drawables.
            if (list.getProvince().equals("北京") || list.getProvince().equals("天津") || list.getProvince().equals("重庆") || list.getProvince().equals("上海")) {
                provinceView.setCompoundDrawables(null,null,null,null);
            }
        }
    }


    @Override
    public void onClick(View v) {

    }

}
