/*
 * Binds TrafficCarManagerActivity's views for ButterKnife. It looks up the car RecyclerView and
 * the add button by id, casts them into the target's fields and routes clicks on the add button to
 * clickAddCar; unbind clears both fields.
 */
package com.dramedor.auto.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dramedor.auto.R;

public class TrafficCarManagerActivity$$ViewBinder<T extends TrafficCarManagerActivity>
		implements ButterKnife.ViewBinder<T> 
{

	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source) 
	{
		View view;
		view = finder.findRequiredView(source, R.id.car_manager_rec, "field 'mRecView'");
		target.mRecView = finder.castView(view, R.id.car_manager_rec,"field 'mRecView'");
		
		 view = finder.findRequiredView(source, R.id.car_managere_btn_add, "field 'mAddView' and method 'clickAddCar'");
		 target.mAddView = finder.castView(view, R.id.car_managere_btn_add,"field 'mAddView'");
		 
		 // DebouncingOnClickListener drops repeated clicks that come in quick succession, so a
		 // fast double tap does not open the add screen twice.
		 view.setOnClickListener(new DebouncingOnClickListener() {
			
			@Override
			public void doClick(View v) {
				target.clickAddCar();
			}
		});
	}

	@Override
	public void unbind(T target) 
	{
		target.mRecView = null;
		target.mAddView = null;
	}
}
