/*
 * Shows a chosen car's stored traffic violation records and lets the user fetch fresh ones from
 * the server. initView takes a TrafficCarListInfo from the launching intent, fills the city label
 * and seeds violationList. initList builds the adapter over that same list object, and a query
 * replaces the list's contents in place so the adapter picks them up. initTitleBar reads
 * trafficCarInfo without a null check, so it depends on initView having set it. The loading dialog
 * is created in the click handler and dismissed by whichever request callback fires.
 */
package com.dramedor.auto.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.adapter.BaseListAdapter;
import com.dramedor.auto.adapter.ChooseCarQueryAdapter;
import com.dramedor.auto.api.impl.QueryImp;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.model.TrafficAttachInfo;
import com.dramedor.auto.model.TrafficCarListInfo;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.response.QueryCarInfoRsp;
import com.dramedor.auto.ui.widget.LoadingDialogHelper;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

import java.util.ArrayList;
import java.util.List;

public class TrafficQueryActivity extends BaseActivity implements BaseListAdapter.OnItemClickListener {
    @Bind(R.id.car_query_rec)
    RecyclerView mRecView;
    @Bind(R.id.car_query_no_data)
    TextView mNoDataView;
    @Bind(R.id.car_info_btn_query)
    Button mQueryView;
    @Bind(R.id.car_query_city)
    TextView mQueryCityView;
    /**
     * Shared with the adapter by reference; it is only cleared and refilled, never reassigned, so
     * the adapter always shows its current contents.
     */
    private List<TrafficAttachInfo> violationList = new ArrayList<TrafficAttachInfo>();
    private ChooseCarQueryAdapter violationAdapter;
    private TrafficCarListInfo trafficCarInfo;
    private Dialog loadingDialog;

    @Override
    protected void initTitleBar() {
        showTitleBar(true);
        setLeftButton(0, null, true, null);
        // The plate is shown upper-cased, so a stored "ab12" appears as "AB12"; a null plate
        // number would throw here.
        setTitleText(trafficCarInfo.getPlateNumber().toUpperCase(), true);
        setRightImageButton(R.mipmap.xiugai, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trafficCarInfo == null) {
                    return;
                }
                // The car is wrapped in a Bundle and stored under MODIFY_CAR_FLAG, the same key
                // used inside the Bundle. finish removes this screen, so leaving the edit screen
                // does not come back to it.
                Intent intent = new Intent(TrafficQueryActivity.this, TrafficAddCarInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable(AppConstants.IntentExtras.MODIFY_CAR_FLAG, trafficCarInfo);
                intent.putExtra(AppConstants.IntentExtras.MODIFY_CAR_FLAG, bundle);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_car_query_info);
        ButterKnife.bind(this);

        // The launcher must attach a Bundle under CHOSEN_CAR, because a missing Bundle makes the
        // next line throw. The null check below only covers a Bundle that has no car in it.
        Bundle bundle = getIntent().getBundleExtra(AppConstants.IntentExtras.CHOSEN_CAR);
        trafficCarInfo = (TrafficCarListInfo) bundle.get(AppConstants.IntentExtras.CHOSEN_CAR);
        if (trafficCarInfo == null) {
            finish();
            return;
        }
        // The label reads "province/city" when both are set, the province alone when the city is
        // null, and stays unchanged when the province is null.
        if (trafficCarInfo.getCarorgProvince() != null) {
            if (trafficCarInfo.getCarorgCity() != null) {
                mQueryCityView.setText(trafficCarInfo.getCarorgProvince() + "/" + trafficCarInfo.getCarorgCity());
            } else {
                mQueryCityView.setText(trafficCarInfo.getCarorgProvince());
            }
        }
        if (trafficCarInfo.getTrafficViolationList() != null) {
            // Cached violations are shown before any query runs.
            violationList.addAll(trafficCarInfo.getTrafficViolationList());
        }
    }

    @Override
    protected void initList() {
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        violationAdapter = new ChooseCarQueryAdapter(mRecView, violationList);
        violationAdapter.setOnItemClickListener(this);
        mRecView.setLayoutManager(new LinearLayoutManager(this));
        mRecView.setAdapter(violationAdapter);
    }

    @OnClick(R.id.car_info_btn_query)
    public void clickQueryCarInfo() {
        queryCarInfo();
        // The button stays unclickable until one of the request callbacks re-enables it, so a
        // second query cannot start while one is pending.
        mQueryView.setClickable(false);
        loadingDialog = LoadingDialogHelper.show(this, getString(R.string.query_car_info_on_going));
        loadingDialog.show();
    }

    private void queryCarInfo() {
        // With no logged-in user, null credentials are sent and the server's answer decides the
        // outcome.
        String userId = null, token = null;
        CurrentLoginUser loginUser = DvrApp.getInstance().loginUser;

        if (loginUser != null) {
            userId = loginUser.userId;
            token = loginUser.token;
        }

        QueryImp.getInstance().requestQueryCarInfo(this, userId, token, trafficCarInfo, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                mQueryView.setClickable(true);
                loadingDialog.dismiss();
                // On success the result is expected to be a QueryCarInfoRsp.
                List<TrafficAttachInfo> mData = ((QueryCarInfoRsp) result).getList();
                if (mData != null) {
                    // Only a non-empty result replaces the list. A null or empty result just swaps
                    // in the no-data view, and the adapter keeps its old items behind it.
                    if (mData.size() > 0) {
                        mRecView.setVisibility(View.VISIBLE);
                        mNoDataView.setVisibility(View.GONE);

                        violationList.clear();
                        violationList.addAll(mData);
                        violationAdapter.notifyDataSetChanged();
                    } else {
                        mRecView.setVisibility(View.GONE);
                        mNoDataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    mRecView.setVisibility(View.GONE);
                    mNoDataView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void onFailure(Object error, Object extra) {
                // On failure the no-data view shows error.toString() in place of its previous
                // text.
                mQueryView.setClickable(true);
                loadingDialog.dismiss();

                mRecView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                mNoDataView.setText(error.toString());
            }

            @Override
            public void onNetWorkError() {
                mQueryView.setClickable(true);
                loadingDialog.dismiss();

                mRecView.setVisibility(View.GONE);
                mNoDataView.setVisibility(View.VISIBLE);
                // A network error shows a fixed message rather than the error detail.
                mNoDataView.setText(getString(R.string.query_car_info_fail));
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
    }
}
