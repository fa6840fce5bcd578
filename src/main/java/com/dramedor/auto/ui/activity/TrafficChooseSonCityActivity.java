/*
 * Second step for provinces that are not municipalities. It loads the cities that share the
 * province's lsprefix from CarOrgDao and drops the province's own row. It then returns the tapped
 * city to TrafficChooseCityActivity with result code 1, after copying the province name into it.
 */
package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.BaseListAdapter;
import com.dramedor.auto.adapter.TrafficQueryAdapter;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.dao.CarOrgDao;
import com.dramedor.auto.model.TrafficQueryInfo;

import java.util.List;

public class TrafficChooseSonCityActivity extends BaseActivity implements
		BaseListAdapter.OnItemClickListener 
{
	@Bind(R.id.choose_city_rec)
	RecyclerView mRecView;
	private TrafficQueryAdapter sonCityAdapter;
	private List<TrafficQueryInfo> cityList;
	private String provinceName;

	@Override
	protected void initContentView() {
		setContentView(R.layout.activity_choose_city_query);
		ButterKnife.bind(this);
	}

	@Override
	protected void initTitleBar() 
	{
		showTitleBar(true);
		setLeftButton(0, null, true, null);
		setTitleText(getString(R.string.choose_your_query_city).trim(), true);
		setRightButton(0, null, false, null);
		 
	}

	@Override
	protected void initData() 
	{
		// 点击事件携带数据。TrafficChooseCityActivity传递过来的
		Intent intent = getIntent();
		// Both extras are set by TrafficChooseCityActivity before it starts this screen.
		String lsPrefix = intent
				.getStringExtra(AppConstants.IntentExtras.CAR_ORG_LS_PREFIX);
		provinceName = intent
				.getStringExtra(AppConstants.IntentExtras.CAR_ORG_PROVINCE);
		// 数据库
		cityList = CarOrgDao.getInstance().getInfosByPrefix(
				TrafficChooseSonCityActivity.this, lsPrefix);
		// 去掉第一条带省份的数据
		for (int i = 0; i < cityList.size(); i++) {
			if (cityList.get(i).getProvince() != null) {
				cityList.remove(i);
				break;
			}
		}

		sonCityAdapter = new TrafficQueryAdapter(mRecView, cityList);
		sonCityAdapter.setOnItemClickListener(this);
		mRecView.setLayoutManager(new LinearLayoutManager(
				TrafficChooseSonCityActivity.this));
		mRecView.setAdapter(sonCityAdapter);
	}
	
	@Override
	public void onItemClick(View itemView, int position) 
	{
		TrafficQueryInfo queryInfo = cityList.get(position);
		if (queryInfo == null || TextUtils.isEmpty(queryInfo.getCity())) {
			return;
		}

		Intent intent = new Intent(TrafficChooseSonCityActivity.this,
				TrafficChooseCityActivity.class);
		// The province name is written into the chosen list element itself, so the caller can
		// display and forward a complete record.
		queryInfo.setProvince(provinceName);
		Bundle data = new Bundle();
		data.putSerializable(AppConstants.IntentExtras.CAR_ORG, queryInfo);
		intent.putExtra(AppConstants.IntentExtras.CAR_ORG, data);
		setResult(1, intent);
		finish();
	}
	
}
