/*
 * Binds one TrafficQueryInfo row in a city chooser list. findViews caches the single TextView, and
 * bindItem writes the city name into it with its compound drawables cleared. No click or setup
 * behaviour is attached.
 */
package com.dramedor.auto.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.model.TrafficQueryInfo;

import java.util.List;

public class CityViewHolder extends BaseViewHolder {

    public TextView cityText;

    public CityViewHolder(View itemView, List lists) {
        super(itemView, lists);
    }

    @Override
    protected void setUpViews() {

    }

    @Override
    public void findViews(View view) {
        cityText = (TextView) view.findViewById(R.id.tv_choose_city_item);
    }

    @Override
    public void bindItem(int position, Object item) {
        TrafficQueryInfo cityInfo = (TrafficQueryInfo) item;
        // A null item or a blank city leaves the recycled view's text and drawables as they were.
        if (cityInfo != null && !TextUtils.isEmpty(cityInfo.getCity())) {
            cityText.setText(cityInfo.getCity());
            cityText.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void onClick(View view) {

    }
}
