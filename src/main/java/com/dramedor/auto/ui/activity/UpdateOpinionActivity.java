/*
 * Feedback form where the user types an opinion and an optional contact phone, then submits with
 * the title bar's right button. The click handler checks login and non-empty content, shows a
 * loading dialog, and calls submitOpinion. That method sends the text upload, and each callback
 * shows a toast and dismisses the dialog; only success clears the form.
 */
package com.dramedor.auto.ui.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.api.impl.SystemImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.ui.widget.LoadingDialogHelper;
import com.dramedor.auto.utils.ToastUtils;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

public class UpdateOpinionActivity extends BaseActivity {
    @Bind(R.id.opn_et_content)
    EditText etContent;
    @Bind(R.id.opn_et_phone)
    EditText etPhone;
    private Dialog loadingDialog;

    @Override
    protected void initTitleBar() {
        showTitleBar(true);
        setLeftButton(0, null, true, null);
        setTitleText(getString(R.string.set_update_opinion).trim(), true);
        setRightButton(0, getString(R.string.opinion_update), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If ensureLoggedIn returns false, nothing is submitted and no dialog is shown.
                if (!DvrApp.getInstance().ensureLoggedIn()) {
                    return;
                }
                // TextUtils.isEmpty treats null and zero length alike, so text made only of spaces
                // still passes.
                if (TextUtils.isEmpty(etContent.getText())) {
                    ToastUtils.showToast(UpdateOpinionActivity.this, getString(R.string.rem_write_opinio_null),
                            0);
                    return;
                }
                String content = etContent.getText().toString();
                // An empty phone field is sent as null, never as an empty string.
                String phone = null;
                if (!TextUtils.isEmpty(etPhone.getText())) {
                    phone = etPhone.getText().toString();
                }
                // The dialog reuses the query screen's progress text.
                loadingDialog = LoadingDialogHelper.show(UpdateOpinionActivity.this, getString(R.string.query_car_info_on_going));
                loadingDialog.show();

                // A flag of 0 and no photo path send a text-only opinion.
                submitOpinion(content, phone, 0, null);
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_update_opinion);
        ButterKnife.bind(this);
    }

    @Override
    protected void initData() {
    }

    private void submitOpinion(String content, String phone, int flag, String photoPath) {
        String userId = null, token = null;
        CurrentLoginUser loginUser = DvrApp.getInstance().loginUser;
        if (loginUser != null) {
            userId = loginUser.userId;
            token = loginUser.token;
        }
        SystemImpl.getInstance().uploadOpinion(UpdateOpinionActivity.this, userId, token, content, phone, flag, photoPath, new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                ToastUtils.showToast(UpdateOpinionActivity.this, getString(R.string.rem_write_opinio_success),
                        0);
                loadingDialog.dismiss();
                // Clearing both fields and restoring their hints resets the form for a new entry.
                etContent.setText(null);
                etContent.setHint(getString(R.string.write_opinion));
                etPhone.setText(null);
                etPhone.setHint(getString(R.string.write_contact));
            }

            @Override
            public void onBefore() {
            }

            @Override
            public void onAfter() {
            }

            @Override
            public void onFailure(Object error, Object extra) {
                ToastUtils.showToast(UpdateOpinionActivity.this, getString(R.string.rem_write_opinio_fail),
                        0);
                // Failure and network-error paths leave the typed text in place so the user can
                // resend it.
                loadingDialog.dismiss();
            }

            @Override
            public void onNetWorkError() {
                ToastUtils.showToast(UpdateOpinionActivity.this, getString(R.string.rem_connect_outtime),
                        0);
                loadingDialog.dismiss();
            }
        });
    }
}
