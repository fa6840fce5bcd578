/*
 * Lists the user's saved cars and lets them open a car's query screen or add a new car, up to
 * three. initContentView binds the views, and initData must run after it because it hands the
 * bound mRecView to the adapter. onResume reloads the list from the server every time the screen
 * becomes visible, so a car added in TrafficAddCarInfoActivity appears on return. carList is the
 * shared state: the adapter shows it, the load callback refills it, clickAddCar counts it and
 * onItemClick indexes it.
 */
package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.BaseListAdapter;
import com.dramedor.auto.adapter.ChooseCarAdapter;
import com.dramedor.auto.api.impl.QueryImp;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.dao.CarOrgDao;
import com.dramedor.auto.model.TrafficCarListInfo;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.response.QueryListCarRsp;
import com.dramedor.auto.utils.ToastUtils;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

import java.util.ArrayList;
import java.util.List;

public class TrafficCarManagerActivity extends BaseActivity  implements
		BaseListAdapter.OnItemClickListener,
		BaseListAdapter.OnItemLongClickListener
{

	@Bind(R.id.car_manager_rec)
	RecyclerView mRecView;
	@Bind(R.id.car_managere_btn_add)
	ImageView mAddView;

	private ChooseCarAdapter carAdapter;
	/**
	 * The same instance is handed to the adapter, and the load callback clears and refills it in
	 * place rather than assigning a new list.
	 */
	private List<TrafficCarListInfo> carList = new ArrayList<TrafficCarListInfo>();
	
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		final CurrentLoginUser user = DvrApp
				.getInstance().loginUser;
		// Without a logged-in user, null id and token are still sent, and the server response
		// decides what happens.
		String userId = null;
		String token = null;
		
		if(user != null){
			userId =user.userId;
			token =user.token;
		}
		
		loadCarList(userId, token);
	}

	@Override
	protected void initTitleBar() 
	{
		showTitleBar(true);
		setLeftButton(0, null, true, null);
		setTitleText(getString(R.string.car_manager).trim(), true);
		setRightButton(0, null, false, null);
		 
	}

	@Override
	protected void initContentView() 
	{
		setContentView(R.layout.activity_car_manager);
		ButterKnife.bind(this);
	}

	@Override
	protected void initData() 
	{
		loadSupportCarOrg();
		
		// 初始化RecyclerView
		initRecyclerView();
	}

	private void loadSupportCarOrg() 
	{
		// The supported organizations are requested only when the local CarOrgDao reports no
		// stored data; the callback itself ignores every outcome.
		boolean hasData = CarOrgDao.getInstance().hasInfos(TrafficCarManagerActivity.this);
		if (!hasData) {
			QueryImp.getInstance().requestSupportCarOrg(
					DvrApp
					.getInstance()
					.getApplicationContext(),
					new HttpCallback() {

						@Override
						public void onSuccess(Object responseInfo) {}

						@Override
						public void onFailure(Object responseInfo,Object msg) 
						{}

						@Override
						public void onBefore() {
							
							
						}

						@Override
						public void onAfter() {
							
							
						}

						@Override
						public void onNetWorkError() {}
					});
		}
	}

	private void initRecyclerView() 
	{
		carAdapter = new ChooseCarAdapter(mRecView,carList);
		carAdapter.setOnItemClickListener(this);
		carAdapter.setOnItemLongClickListener(this);
		mRecView.setLayoutManager(new LinearLayoutManager(this));
		mRecView.setAdapter(carAdapter);
	}
 

	private void loadCarList(String uId,String token) 
	{
		QueryImp.getInstance().requestListCarInfo(TrafficCarManagerActivity.this,uId,token,
				new HttpCallback() {

					@Override
					public void onSuccess(Object responseInfo) 
					{
						// 若车辆信息不为0，则显示
						QueryListCarRsp carRsp = (QueryListCarRsp) responseInfo;
						int total = carRsp.getTotal();
						
						// Clearing first means a response with total 0 empties the list instead of
						// leaving stale cars on screen.
						carList.clear();
						
						if (total > 0) 
						{
							List<TrafficCarListInfo> items = carRsp.getItems();
							carList.addAll(items);
						}
						carAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Object responseInfo,Object msg) 
					{
						// Only a failure message equal to "010101" closes the screen; any other
						// failure leaves the current list shown.
						if(msg.equals("010101"))
						{
							finish();
						}
					}
					@Override
					public void onBefore() {
						
						
					}

					@Override
					public void onAfter() {
						
						
					}

					@Override
					public void onNetWorkError() {
						
						
					}
				});
	}

	@OnClick(R.id.car_managere_btn_add)
	public void clickAddCar()
	{
		// 若已添加3辆车,不让添加
		if (carList.size() < 3) 
		{
			Intent intent = new Intent(this,TrafficAddCarInfoActivity.class);
			startActivity(intent);
		} 
		else 
		{
			ToastUtils.showToast(TrafficCarManagerActivity.this,
			getString(R.string.rem_add_car_info_most), Toast.LENGTH_SHORT);
		}
	}
 
	@Override
	public void onItemClick(View itemView, int position) 
	{
		TrafficCarListInfo chosenCarInfo = carList.get(position);

		Intent intent = new Intent(TrafficCarManagerActivity.this,
				TrafficQueryActivity.class);
		Bundle data = new Bundle();
		// The car is wrapped in a Bundle under CHOSEN_CAR, and that Bundle is put as an extra
		// under the same key, so the receiver must call getBundleExtra and then getSerializable.
		data.putSerializable(AppConstants.IntentExtras.CHOSEN_CAR, 
				chosenCarInfo);
		intent.putExtra(AppConstants.IntentExtras.CHOSEN_CAR, data);
		startActivity(intent);
	}

	/**
	 * Long clicks are registered on the adapter but do nothing.
	 */
	@Override
	public void onItemLongClick(View itemView, int position) {
	}
}
