/*
 * Binds TrafficChooseCityActivity's city RecyclerView for ButterKnife by looking up
 * choose_city_rec and casting it into mRecView; unbind sets the field back to null.
 */
package com.dramedor.auto.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dramedor.auto.R;

public class TrafficChooseCityActivity$$ViewBinder<T extends TrafficChooseCityActivity>
		implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.choose_city_rec,
				"field 'mRecView'");
		target.mRecView = finder.castView(view, R.id.choose_city_rec,
				"field 'mRecView'");
	}

	@Override
	public void unbind(T target) {
		target.mRecView = null;
	}

}
