/*
 * Binds TrafficChooseSonCityActivity's RecyclerView for ButterKnife using the same choose_city_rec
 * id, because both city screens share one layout; unbind nulls the field.
 */
package com.dramedor.auto.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.dramedor.auto.R;

public class TrafficChooseSonCityActivity$$ViewBinder<T extends TrafficChooseSonCityActivity>
		implements ButterKnife.ViewBinder<T> 
{
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) 
	{
		View view;
		view = finder.findRequiredView(source, R.id.choose_city_rec,"field 'mRecView'");
		target.mRecView = finder.castView(view, R.id.choose_city_rec,"field 'mRecView'");
	}

	@Override
	public void unbind(T target) {
		target.mRecView = null;
	}
}
