/*
 * Works in add or modify mode, chosen once in readIntent; in modify mode initView copies the
 * stored car into the fields and shows the delete button. The office and the plate prefix can then
 * change through the chooser result and the dialog event, and saveCar builds one TrafficQueryInfo
 * from the current fields and carOrg. A save or delete blocks both buttons behind a loading dialog
 * until CarCallback answers.
 */
package com.dramedor.auto.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.api.impl.QueryImp;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.event.StringValueHolder;
import com.dramedor.auto.model.TrafficCarListInfo;
import com.dramedor.auto.model.TrafficQueryInfo;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.ui.widget.LoadingDialogHelper;
import com.dramedor.auto.ui.widget.ShowProvinceDialog;
import com.dramedor.auto.utils.ToastUtils;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Adds a car, or modifies and deletes the car passed as a Bundle under MODIFY_CAR_FLAG. The query
 * office comes back from TrafficChooseCityActivity (result code 1, CAR_ORG), the plate prefix from
 * ShowProvinceDialog as a StringValueHolder event. The car list reloads itself on resume.
 */
public class TrafficAddCarInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView cityText;
    private TextView prefixText;
    private EditText plateEdit;
    private EditText frameEdit;
    private EditText engineEdit;
    private Button saveButton;
    private Button deleteButton;
    /**
     * Replaced by each showLoading; hideLoading dismisses only the latest one.
     */
    private Dialog loadingDialog;

    /** The car being modified, null when a car is added. */
    private TrafficCarListInfo modifyCar;
    /** The chosen query office (province, city, carorg). */
    private TrafficQueryInfo carOrg;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_add_car_info);
    }

    @Override
    protected void readIntent() {
        // The Bundle and the car inside it use the same key; without a Bundle modifyCar stays null
        // and the screen adds a car.
        Bundle bundle = getIntent().getBundleExtra(AppConstants.IntentExtras.MODIFY_CAR_FLAG);
        if (bundle != null) {
            modifyCar = (TrafficCarListInfo) bundle.getSerializable(AppConstants.IntentExtras.MODIFY_CAR_FLAG);
        }
    }

    @Override
    protected void initView() {
        cityText = (TextView) findViewById(R.id.add_car_tv_city);
        prefixText = (TextView) findViewById(R.id.add_car_tv_prefix);
        plateEdit = (EditText) findViewById(R.id.add_car_et_plate);
        frameEdit = (EditText) findViewById(R.id.add_car_et_frame);
        engineEdit = (EditText) findViewById(R.id.add_car_et_engine);
        saveButton = (Button) findViewById(R.id.add_car_btn_save);
        deleteButton = (Button) findViewById(R.id.add_car_btn_delete);

        // carOrg is rebuilt from the stored car so a save works without choosing the city again;
        // its lstype stays unset, which is why saveCar takes the plate type from modifyCar.
        if (modifyCar != null) {
            carOrg = new TrafficQueryInfo();
            carOrg.setProvince(modifyCar.getCarorgProvince());
            carOrg.setCity(modifyCar.getCarorgCity());
            carOrg.setCarorg(modifyCar.getLastCarOrg());
            cityText.setText(cityName(carOrg));
            prefixText.setText(modifyCar.getPrefixPlateNumber());
            plateEdit.setText(modifyCar.getSuffixPlateNumber());
            frameEdit.setText(modifyCar.getFrameNo());
            engineEdit.setText(modifyCar.getEngineNo());
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initTitleBar() {
        showTitleBar(true);
        setLeftButton(0, null, true, null);
        // modifyCar must already be read here, because it picks the add or modify title.
        setTitleText(getString(modifyCar == null ? R.string.traffic_add_car : R.string.traffic_modify_car), true);
        setRightButton(0, null, false, null);
    }

    @Override
    protected void initListener() {
        cityText.setOnClickListener(this);
        prefixText.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        // Pairs with the guarded unregister in onDestroy; without it onProvinceChosen never
        // receives the chosen prefix.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Guarded so an activity that never registered is not unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // One listener serves all four views, so the target is found by comparing view identity.
        if (v == cityText) {
            Intent intent = new Intent(this, TrafficChooseCityActivity.class);
            if (carOrg != null) {
                intent.putExtra(AppConstants.IntentExtras.CITY_NAME, cityName(carOrg));
            }
            // onActivityResult checks only the result code (1), not this request code of 0.
            startActivityForResult(intent, 0);
        } else if (v == prefixText) {
            // The dialog reports the choice as an EventBus event, which arrives in
            // onProvinceChosen.
            new ShowProvinceDialog(this).show();
        } else if (v == saveButton) {
            saveCar();
        } else if (v == deleteButton) {
            deleteCar();
        }
    }

    /** The plate prefix tapped in ShowProvinceDialog. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProvinceChosen(StringValueHolder holder) {
        // ThreadMode.MAIN delivers on the main thread, so the view can be touched; it overwrites
        // any prefix, including the office default.
        prefixText.setText(holder.getValue());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with data carries a chosen office; any other result keeps the
        // previous office.
        if (resultCode == 1 && data != null) {
            Bundle bundle = data.getBundleExtra(AppConstants.IntentExtras.CAR_ORG);
            // Requires the CAR_ORG Bundle whenever the result code is 1.
            carOrg = (TrafficQueryInfo) bundle.getSerializable(AppConstants.IntentExtras.CAR_ORG);
            cityText.setText(cityName(carOrg));
            // The office's plate prefix is the default until one is picked.
            if (TextUtils.isEmpty(prefixText.getText())) {
                prefixText.setText(carOrg.getLsprefix());
            }
        }
    }

    /**
     * Joins province and city with a slash, such as Hebei/Baoding; with one of them null it
     * returns the other alone, and with both null it returns null.
     */
    private static String cityName(TrafficQueryInfo org) {
        if (org.getProvince() != null && org.getCity() != null) {
            return org.getProvince() + "/" + org.getCity();
        }
        return org.getProvince() != null ? org.getProvince() : org.getCity();
    }

    /**
     * Checks the office and then the plate before any request; empty frame or engine numbers are
     * sent as empty strings, not rejected.
     */
    private void saveCar() {
        if (carOrg == null) {
            ToastUtils.showToast(this, getString(R.string.traffic_rem_choose_city), Toast.LENGTH_SHORT);
            return;
        }
        // Trimmed and upper-cased, so " ab123 " is sent as "AB123".
        String plate = plateEdit.getText().toString().trim().toUpperCase();
        if (TextUtils.isEmpty(plate)) {
            ToastUtils.showToast(this, getString(R.string.traffic_rem_plate_null), Toast.LENGTH_SHORT);
            return;
        }
        // QueryImp sends the car in a TrafficQueryInfo: lsprefix/lsnum hold the two parts of the
        // plate, frameno/engineno the numbers typed, carorg/province/city the office.
        TrafficQueryInfo info = new TrafficQueryInfo();
        info.setProvince(carOrg.getProvince());
        info.setCity(carOrg.getCity());
        info.setCarorg(carOrg.getCarorg());
        // The prefix is sent as shown, untrimmed, and is empty if neither the office nor the
        // dialog supplied one.
        info.setLsprefix(prefixText.getText().toString());
        info.setLsnum(plate);
        info.setFrameno(frameEdit.getText().toString().trim().toUpperCase());
        info.setEngineno(engineEdit.getText().toString().trim().toUpperCase());
        // A modified car keeps its stored plate type because the carOrg rebuilt in initView has no
        // lstype; a new car takes the chosen office's type.
        info.setLstype(modifyCar != null ? modifyCar.getPlateType() : carOrg.getLstype());

        // Buttons are blocked before the request so a second tap cannot send it twice; CarCallback
        // unblocks them.
        showLoading();
        CurrentLoginUser user = DvrApp.getInstance().loginUser;
        String userId = user == null ? null : user.userId;
        String token = user == null ? null : user.token;
        // One callback class serves add, modify and delete; only the success toast text differs.
        HttpCallback callback = new CarCallback(R.string.traffic_rem_car_saved);
        if (modifyCar == null) {
            QueryImp.getInstance().requestAddCarInfo(this, userId, token, info, callback);
        } else {
            QueryImp.getInstance().requestModifyCarInfo(this, userId, token, modifyCar.getId(), info, callback);
        }
    }

    /**
     * Sends the stored car's id at once, with no confirmation; modifyCar must be set.
     */
    private void deleteCar() {
        showLoading();
        CurrentLoginUser user = DvrApp.getInstance().loginUser;
        QueryImp.getInstance().requestDeleteCarInfo(this, user == null ? null : user.userId,
                user == null ? null : user.token, modifyCar.getId(), new CarCallback(R.string.traffic_rem_car_deleted));
    }

    private void showLoading() {
        saveButton.setClickable(false);
        deleteButton.setClickable(false);
        loadingDialog = LoadingDialogHelper.show(this, getString(R.string.query_car_info_on_going));
        loadingDialog.show();
    }

    private void hideLoading() {
        saveButton.setClickable(true);
        deleteButton.setClickable(true);
        // The null check covers a hide with no earlier show.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /** Closes the screen once the server took the change; shows the server's message otherwise. */
    private class CarCallback implements HttpCallback {
        /**
         * String resource id of the toast shown on success.
         */
        private final int doneMessage;

        CarCallback(int doneMessage) {
            this.doneMessage = doneMessage;
        }

        @Override
        public void onSuccess(Object result) {
            // The dialog is hidden first, then the toast shows, then the screen finishes.
            hideLoading();
            ToastUtils.showToast(TrafficAddCarInfoActivity.this, getString(doneMessage), Toast.LENGTH_SHORT);
            finish();
        }

        @Override
        public void onFailure(Object error, Object code) {
            // The screen stays open with the typed values so the user can correct them and retry;
            // the code argument is not used.
            hideLoading();
            if (error != null) {
                ToastUtils.showToast(TrafficAddCarInfoActivity.this, error.toString(), Toast.LENGTH_SHORT);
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
            hideLoading();
            // Network errors get a fixed timeout message instead of a server text.
            ToastUtils.showToast(TrafficAddCarInfoActivity.this, getString(R.string.rem_connect_outtime), Toast.LENGTH_SHORT);
        }
    }
}
