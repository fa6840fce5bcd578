/*
 * Lets the user pick a region for traffic queries from a province list read from the local
 * database. A header row shows the caller's current city and the city found by Baidu location.
 * Tapping one of the four municipalities returns it to the caller at once with result code 1. Any
 * other province opens the sub-city screen; when that screen reports result code 1, its city is
 * passed back up with the same code and this screen closes. Location runs from initData until
 * onDestroy stops it.
 */
package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.BaseListAdapter;
import com.dramedor.auto.adapter.ChooseCityAdapter;
import com.dramedor.auto.adapter.HeaderFooterAdapter;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.dao.CarOrgDao;
import com.dramedor.auto.model.TrafficQueryInfo;
import com.dramedor.auto.utils.LogUtils;

import java.util.List;

public class TrafficChooseCityActivity extends BaseActivity  implements BaseListAdapter.OnItemClickListener 
{
	private HeaderFooterAdapter<ChooseCityAdapter> headerAdapter;
	private ChooseCityAdapter cityAdapter;
	private List<TrafficQueryInfo> cityList;
	@Bind(R.id.choose_city_rec) RecyclerView mRecView;
	private LinearLayout headView;
	private TextView locateCityText;
	private TextView chooseCityText;
	/**
	 * Set from each location result with the 市 character removed; it stays null until the first
	 * result arrives.
	 */
	private String locatedCity = null;

	// 百度定位
	public LocationClient locationClient = null;
	/**
	 * The listener is created with the activity, before initData registers it with the client.
	 */
	public BDLocationListener locationListener = new CityLocationListener();

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// Only a started client is stopped. Setting it to null after the stop makes a repeated
		// call do nothing.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
	}

	@Override
	protected void onDestroy() 
	{
		stopLocation();
		super.onDestroy();
	}

	/**
	 * 需要实现 BDLocationListener 接口，返回BDLocation 类型的结果
	 *
	 */
	public class CityLocationListener implements BDLocationListener 
	{

		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// A null result shows the locate-failed text instead of a city.
			if (bdLocation != null) {
				StringBuffer sb = new StringBuffer(128);// 接受地址信息
				sb.append(bdLocation.getCity());
				// Every 市 character is removed from the city name; for example 深圳市 becomes 深圳.
				locatedCity = sb.toString().trim().replace("市", "");
				LogUtils.logTagged("xtn", "定位的城市=" + locatedCity.toString());
				// With a 3000 ms scan span this callback fires repeatedly, and the header text is
				// updated on every fix.
				locateCityText.setText(locatedCity);
			} 
			else
			{
				locateCityText.setText(getString(R.string.traffic_locate_city_wrong));
			}
		}
	}

	@Override
	protected void initContentView() 
	{
		setContentView(R.layout.activity_choose_city_query);
		ButterKnife.bind(this);
		// The header is inflated on its own because initData adds it to the list through
		// HeaderFooterAdapter. Its text views are stored here so the location listener and the
		// click handlers can update them.
		headView = (LinearLayout) View.inflate(this,R.layout.activity_choose_city_query_head, null);
		chooseCityText = (TextView) headView.findViewById(R.id.choose_city_tv_choose_city);
		locateCityText = (TextView) headView.findViewById(R.id.choose_city_tv_locate_city);
		// The city passed in by the caller, if there is one, is shown as the current choice.
		if (getIntent() != null && getIntent().getStringExtra(AppConstants.IntentExtras.CITY_NAME) != null) {
			chooseCityText.setText(getIntent().getStringExtra(AppConstants.IntentExtras.CITY_NAME));
		}
	}

	@Override
	protected void initTitleBar() 
	{
		showTitleBar(true);
		setLeftButton(0, null, true, null);
		setTitleText(getString(R.string.choose_your_query_city).trim(),true);
		setRightButton(0, null, false, null);		
	}
	
	@Override
	protected void initData() 
	{
		// 数据库
		cityList = CarOrgDao.getInstance().getProvinceInfos(TrafficChooseCityActivity.this);

		cityAdapter = new ChooseCityAdapter(mRecView, cityList);
		cityAdapter.setOnItemClickListener(this);
		mRecView.setLayoutManager(new LinearLayoutManager(this));
		mRecView.setAdapter(cityAdapter);

		// The header becomes an extra row in the list. onItemClick indexes cityList directly with
		// whatever position the adapter reports.
		headerAdapter = new HeaderFooterAdapter<ChooseCityAdapter>(cityAdapter);
		headerAdapter.addHeaderView(headView);
		mRecView.setAdapter(headerAdapter);

		// 开始定位
		locationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		locationClient.registerLocationListener(locationListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 设置是否使用gps
		option.setAddrType("all");// 返回的定位结果包含地址信息
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(3000);// 设置发起定位请求的间隔时间为3000ms
		option.disableCache(false);// 启用缓存定位
		option.setPriority(LocationClientOption.NetWorkFirst);// 网络定位优先
		locationClient.setLocOption(option);
		// start begins the periodic scan, and requestLocation asks for a fix on top of the
		// periodic ones.
		locationClient.start();
		locationClient.requestLocation();
	}

	@Override
	public void onItemClick(View itemView, int position) 
	{
		TrafficQueryInfo queryInfo = cityList.get(position);

		// Entries with no province are ignored, so tapping them does nothing.
		if (queryInfo == null || TextUtils.isEmpty(queryInfo.getProvince())) {
			return;
		}
		// 直辖市，点后直接返回添加到车辆信息添加页面；其他返回到子城市列表页（TrafficChooseSonCityActivity）
		if (queryInfo.getProvince().equals("北京")
				|| queryInfo.getProvince().equals("天津")
				|| queryInfo.getProvince().equals("重庆")
				|| queryInfo.getProvince().equals("上海")) {

			// For a municipality the province name itself is the choice. It goes back wrapped in a
			// Bundle under CAR_ORG, the same shape that onActivityResult builds.
			chooseCityText.setText(queryInfo.getProvince());
			Intent intent = new Intent(TrafficChooseCityActivity.this,
					TrafficAddCarInfoActivity.class);
			Bundle data = new Bundle();
			data.putSerializable(AppConstants.IntentExtras.CAR_ORG, queryInfo);
			intent.putExtra(AppConstants.IntentExtras.CAR_ORG, data);
			setResult(1, intent);
			finish();

		} else {
			// Other provinces pass their plate prefix and province name to the sub-city screen,
			// using request code 0.
			Intent intent = new Intent(TrafficChooseCityActivity.this,
					TrafficChooseSonCityActivity.class);
			intent.putExtra(AppConstants.IntentExtras.CAR_ORG_LS_PREFIX,
					queryInfo.getLsprefix());
			intent.putExtra(AppConstants.IntentExtras.CAR_ORG_PROVINCE,
					queryInfo.getProvince());
			startActivityForResult(intent, 0);

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled, and the request code is not checked. Any other result,
		// such as RESULT_CANCELED after backing out of the sub-city screen, leaves this screen
		// open.
		if (resultCode == 1) {
			// The chosen TrafficQueryInfo is expected inside a Bundle under CAR_ORG, the same way
			// this screen returns its own result.
			Bundle bundle = data
					.getBundleExtra(AppConstants.IntentExtras.CAR_ORG);
			TrafficQueryInfo chosenCity = (TrafficQueryInfo) bundle
					.getSerializable(AppConstants.IntentExtras.CAR_ORG);
			chooseCityText.setText(chosenCity.getCity());
			// The chosen city is wrapped in a new Bundle and returned with result code 1. The
			// caller therefore gets the same shape whether the pick was a municipality or a
			// sub-city.
			Intent resultIntent = new Intent(TrafficChooseCityActivity.this,
					TrafficAddCarInfoActivity.class);
			Bundle cityBundle = new Bundle();
			cityBundle.putSerializable(AppConstants.IntentExtras.CAR_ORG, chosenCity);
			resultIntent.putExtra(AppConstants.IntentExtras.CAR_ORG, cityBundle);
			setResult(1, resultIntent);
			finish();
		}
	}
}
