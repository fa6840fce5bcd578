/*
 * Runs a screen where the user enters a phone number, gets a code and enters it, then moves on to
 * ChangePwdActivity. Tapping the get-code view asks for the READ_PHONE_STATE permission. Once it
 * is granted, the number is checked with UserProvide, a code is requested, and a later submit
 * verifies the typed code before the password change screen opens. The get-code view's enabled
 * state is shared by the text watcher, the phone-check callback and a Handler countdown, and each
 * keeps it disabled while countdownSeconds is above zero. loadingDialog is shown only by
 * checkPhone and is closed by dismissLoading from the callbacks, including those of the chained
 * code request.
 */
package com.dramedor.auto.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.ui.widget.LoadingDialogHelper;
import com.dramedor.auto.utils.PermissionRequester;
import com.dramedor.auto.utils.PhoneUtils;
import com.dramedor.auto.utils.SystemUtils;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.net.responsemodel.CheckPhoneRspModel;
import com.vallator.tdraccount.sdk.net.responsemodel.CheckSecurityCodeRspModel;

/**
 * 输入手机号，获取验证码，输入验证码，进入更改密码界面
 */

public class CheckCodeActivity extends BaseActivity {
    private EditText phoneEdit;
    private EditText checkCodeEdit;
    private TextView getCodeView;
    private Button nextButton;

    private Dialog loadingDialog;

    /**
     * Holds the device id sent with the code request. submitCheckCode sends this same field, so it
     * stays the empty string until getSecurityCode gets past its input checks.
     */
    private String deviceId = "";

    /**
     * Seconds left before another code may be requested. Zero or less means no countdown is
     * running; the watcher and checkPhone both test this before re-enabling the get-code view.
     */
    private int countdownSeconds = 0;

    private static final int MSG_COUNTDOWN = 1;

    /**
     * Runs the countdown on the main thread. Each MSG_COUNTDOWN first decrements, then either
     * shows the remaining seconds and reposts itself one second later, or restores the label and
     * re-enables the view. Starting from 60, the first message shows 59, and the 60th message,
     * about 59 seconds later, re-enables the view.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_COUNTDOWN:
                    --countdownSeconds;
                    if (countdownSeconds > 0) {
                        getCodeView.setText(String.format(getResources().getString(R.string.fmt_get_check_code), countdownSeconds));
                        sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                    } else {
                        getCodeView.setText(getResources().getText(R.string.get_check_code));
                        getCodeView.setEnabled(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_check_code);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        setTitleBar(true, getString(R.string.get_check_code));

        phoneEdit = (EditText)findViewById(R.id.et_phone);
        phoneEdit.addTextChangedListener(phoneWatcher);

        checkCodeEdit = (EditText)findViewById(R.id.et_check_code);


        getCodeView = (TextView)findViewById(R.id.tv_get_check_code);
        // Starts disabled; the phone watcher enables it once the field holds text.
        getCodeView.setEnabled(false);
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap goes through the permission request; checkPhone is started from the
                // onGranted callback.
                requestPhonePermission();
            }
        });

        nextButton = (Button)findViewById(R.id.btn_next_step);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCheckCode();
            }
        });
    }

    /**
     * Validates the network and the number, shows the loading dialog, then asks the server to
     * check the number. A flag of 1 chains straight into getSecurityCode, and that method's
     * callbacks close the dialog; any other flag ends the flow here.
     */
    private void checkPhone() {
        if(!isNetworkConnected()) {
            showToast(getString(R.string.rem_network_not_work));
            return;
        }

        final String phone = phoneEdit.getText().toString();
        // Empty input gets its own message and never reaches PhoneUtils.isValidPhone.
        if("".equals(phone)) {
            showToast(getString(R.string.rem_phone_not_be_empty));
            return;
        }

        if(!PhoneUtils.isValidPhone(phone)) {
            showToast(getString(R.string.rem_phone_error));
            return;
        }

        // The reference is kept so that dismissLoading can close the dialog from whichever
        // callback ends the flow.
        loadingDialog = LoadingDialogHelper.createLoadingDialog(this, getString(R.string.rem_getting), true);
        loadingDialog.show();
        UserProvide.getInstance().checkPhone(this, phone, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                CheckPhoneRspModel rspModel = (CheckPhoneRspModel)result;
                if(rspModel.getFlag() == 1) {
                    // Re-enables only when no countdown is running, so the view stays blocked
                    // during the 60-second wait.
                    if(countdownSeconds <= 0) {
                        getCodeView.setEnabled(true);
                    }
                    getSecurityCode();
                } else {
                    // Any other flag disables the get-code view and reports through a dialog
                    // rather than a toast. Editing the number re-enables the view through the
                    // watcher.
                    getCodeView.setEnabled(false);
                    dismissLoading();
                    showErrorDialog(getString(R.string.rem_phone_not_register));
                }
            }

            @Override
            public void onResult(Object code, Object msg) {
                dismissLoading();
                showToast(getString(R.string.rem_get_check_code_fail));
            }

            @Override
            public void onComplete() {
                dismissLoading();
                showToast(getString(R.string.rem_get_check_code_fail));
            }
        });
    }

    /**
     * Nulls the field after dismissing, so the repeated calls from several callbacks become
     * no-ops.
     */
    private void dismissLoading() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void requestPhonePermission() {
        new PermissionRequester(this, "android.permission.READ_PHONE_STATE", 8).requestPermission(new PermissionRequester.PermissionCallback() {
            @Override
            public void onGranted() {
                checkPhone();
            }
        });
    }

    /**
     * Re-reads the phone field and repeats checkPhone's network and input checks before requesting
     * a code.
     */
    private void getSecurityCode() {
        if(!isNetworkConnected()) {
            showToast(getString(R.string.rem_network_not_work));
            return;
        }

        final String phone = phoneEdit.getText().toString();
        if("".equals(phone)) {
            showToast(getString(R.string.rem_phone_not_be_empty));
            return;
        }

        if(!PhoneUtils.isValidPhone(phone)) {
            showToast(getString(R.string.rem_phone_error));
            return;
        }

        // Stored in the field before the request, so submitCheckCode later sends the same value.
        deviceId = SystemUtils.getDeviceId2(this);
        UserProvide.getInstance().getSecurityCode(this, phone, deviceId, 1, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // A successful send starts the 60-second lockout. The view is disabled and the
                // first countdown message is posted at once, so the label reads 59 right away.
                countdownSeconds = 60;
                getCodeView.setEnabled(false);
                countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
                dismissLoading();
            }

            @Override
            public void onResult(Object code, Object msg) {
                dismissLoading();
                // code may be null; when present its text is shown as is, otherwise a generic
                // failure message is shown.
                if(code != null) {
                    showToast(code.toString());
                } else {
                    showToast(getString(R.string.rem_get_check_code_fail));
                }
            }

            @Override
            public void onComplete() {
                dismissLoading();
                showToast(getString(R.string.rem_get_check_code_fail));
            }
        });
    }

    /**
     * Shows no loading dialog and makes no network check. It validates the number and requires a
     * non-empty code, then sends both with the stored deviceId, and a success moves on to the
     * password screen.
     */
    private void submitCheckCode() {
        final String phone = phoneEdit.getText().toString();
        if("".equals(phone)) {
            showToast(getString(R.string.rem_phone_not_be_empty));
            return;
        }

        if(!PhoneUtils.isValidPhone(phone)) {
            showToast(getString(R.string.rem_phone_error));
            return;
        }

        String checkCode = checkCodeEdit.getText().toString();
        if("".equals(checkCode)) {
            showToast(getString(R.string.rem_check_code_not_be_empty));
            return;
        }

        UserProvide.getInstance().checkSecurityCode(this, phone, deviceId, checkCode, 2, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to CheckSecurityCodeRspModel, and its user id is what the
                // next screen receives.
                CheckSecurityCodeRspModel rspModel = (CheckSecurityCodeRspModel)result;
                goToChangePassword(rspModel.getUserId());
            }

            @Override
            public void onResult(Object code, Object msg) {
                if(code != null) {
                    showToast(code.toString());
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Passes the user id and a change_reason of 1 as extras, then calls finish so Back does not
     * return to this screen.
     */
    private void goToChangePassword(String userId) {
        Intent intent = new Intent(this, ChangePwdActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("change_reason", 1);
        startActivity(intent);
        finish();
    }

    /**
     * Only afterTextChanged acts. An empty field disables the get-code view, and non-empty text
     * enables it only when no countdown is running, so typing during the countdown cannot unlock
     * an early request.
     */
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s == null || s.toString().length() <= 0) {
                getCodeView.setEnabled(false);
            } else {
                if(countdownSeconds <= 0) {
                    getCodeView.setEnabled(true);
                }
            }
        }
    };

    @Override
    public void onRetry() {
        super.onRetry();
        // Restarts the flow from the phone check, which performs its own validation again.
        checkPhone();
    }

    private void showErrorDialog(String msg) {
        // Builds no dialog once the activity is finishing, since this method is reached from a
        // network callback.
        if(isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setTitle(getString(R.string.prompt));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
