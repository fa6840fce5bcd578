package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.database2.UserDao;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.User;

/**
 * Edits the signed-in user's nickname and signature: the right title button sends both to the
 * account server and, once accepted, stores them in the local user row that the homepage reads.
 */
public class UserInfoEditActivity extends BaseActivity {

    private CurrentLoginUser loginUser;
    private User user;
    private EditText nickEdit;
    private EditText signatureEdit;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_user_info_edit);
    }

    @Override
    protected void initData() {
        loginUser = DvrApp.getInstance().loginUser;
        user = loginUser == null ? null : UserDao.getInstance().getUserById(this, loginUser.userId);
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void initView() {
        nickEdit = (EditText) findViewById(R.id.et_edit_nick);
        signatureEdit = (EditText) findViewById(R.id.et_edit_signature);
        nickEdit.setText(user.nickname);
        signatureEdit.setText(user.selfItd);
    }

    @Override
    protected void initTitleBar() {
        setupTitleBar(true, getString(R.string.edit_user_info));
        setRightText(getString(R.string.save_user_info), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNickname(nickEdit.getText().toString().trim(), signatureEdit.getText().toString().trim());
            }
        });
    }

    private void saveNickname(final String nickname, final String signature) {
        UserProvide.getInstance().updateUserNickName(this, loginUser.userId, nickname, loginUser.token,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        user.nickname = nickname;
                        UserDao.getInstance().updateUser(user, UserInfoEditActivity.this);
                        saveSignature(signature);
                    }

                    @Override
                    public void onResult(Object msg, Object code) {
                        if (msg != null) {
                            showToast(msg.toString());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void saveSignature(final String signature) {
        UserProvide.getInstance().updateUserSelfItd(this, loginUser.userId, signature, loginUser.token,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        user.selfItd = signature;
                        UserDao.getInstance().updateUser(user, UserInfoEditActivity.this);
                        showToast(getString(R.string.save_user_info_ok));
                        finish();
                    }

                    @Override
                    public void onResult(Object msg, Object code) {
                        if (msg != null) {
                            showToast(msg.toString());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
