/*
 * Binds the traffic query screen's four views onto the target activity's fields, hooks the query
 * button's click to clickQueryCarInfo, and clears those fields on unbind. For each id,
 * findRequiredView looks the view up in source, and castView assigns it with the field's type; the
 * quoted text names the field in the error raised when a view is absent.
 */
package com.dramedor.auto.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dramedor.auto.R;

//注：⚠此类由ButterKnife自动生成，请勿手动修改。
public class TrafficQueryActivity$$ViewBinder<T extends TrafficQueryActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.car_query_rec, "field 'mRecView'");
        target.mRecView = finder.castView(view, R.id.car_query_rec, "field 'mRecView'");
        view = finder.findRequiredView(source, R.id.car_query_no_data, "field 'mNoDataView'");
        target.mNoDataView = finder.castView(view, R.id.car_query_no_data, "field 'mNoDataView'");
        view = finder.findRequiredView(source, R.id.car_info_btn_query, "field 'mQueryView' and method 'clickQueryCarInfo'");
        target.mQueryView = finder.castView(view, R.id.car_info_btn_query, "field 'mQueryView'");
        // ButterKnife's debouncing listener drops a repeat tap that arrives before the previous
        // one has been handled, so a double tap does not start two queries.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickQueryCarInfo();
            }
        });
        view = finder.findRequiredView(source, R.id.car_query_city, "field 'mQueryCityView'");
        target.mQueryCityView = finder.castView(view, R.id.car_query_city, "field 'mQueryCityView'");
    }

    @Override
    public void unbind(T target) {
        // Only the field references are cleared here; the click listener set in bind stays
        // attached to the button view.
        target.mRecView = null;
        target.mNoDataView = null;
        target.mQueryView = null;
        target.mQueryCityView = null;
    }
}
