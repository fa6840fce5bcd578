/*
 * Lets the user set a new password, either as a reset of a forgotten password or as a change of
 * the current one, chosen by an int extra. initList reads the reason and user id from the intent.
 * loadData binds the fields, limits the characters the new-password fields accept, wires the
 * finish button and hides the old-password field for a reset. initFooter checks the input and
 * calls retakeUserPassword or updatePassword; on success it shows a toast and moves on to the
 * login screen.
 */
package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.utils.DensityUtils2;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;

public class ChangePwdActivity extends BaseActivity
{
    /** 重置 */
    public static final int REASON_RESET          = 0x01;
    /** 更改 */
    public static final int REASON_CHANGE         = 0x02;
    /**
     * Intent key for the reason; when it is missing the reason is 0, which matches neither
     * constant, so the change path is used and the old-password field stays visible.
     */
    public static final String EXTRA_CHANGE_REASON = "change_reason";

    private int     changeReason; // 用于标记不同的修改入口，重置或者修改

    private String      userId;    // 用户帐号

    private EditText    oldPwdEdit;     // 旧密码
    private EditText    pwdEdit;        // 新密码
    private EditText    confirmPwdEdit; // 确认密码
    private Button      finishButton;   // 确认更改按钮

    /**
     * 限制密码可输入的字符
     */
    DigitsKeyListener pwdKeyListener = new DigitsKeyListener()
    {
        @Override
        protected char[] getAcceptedChars()
        {
            return getString(R.string.pwd_only_can_input).toCharArray();
        }

        @Override
        public int getInputType()
        {
            return InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView()
    {
        setContentView(R.layout.activity_change_pwd);
    }

    @Override
    protected void initList()
    {
        Intent intent = getIntent();
        if ( null != intent )
        {
            changeReason = intent.getIntExtra(EXTRA_CHANGE_REASON, 0);
            // userId stays null when the "userId" extra is absent and is passed to the SDK as it
            // is.
            userId = intent.getStringExtra("userId");
        }
    }

    @Override
    protected void loadData()
    {
        setupTitleBar(true, getString(R.string.change_pwd));

        oldPwdEdit = (EditText) findViewById(R.id.et_old_pwd);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_pwd2);
        pwdEdit.setKeyListener(pwdKeyListener);
        confirmPwdEdit.setKeyListener(pwdKeyListener);

        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                initFooter();
            }
        });

        // 如果是重置，那么就是忘记密码的入口，这个时候是不需要输入旧密码的
        if ( changeReason == REASON_RESET )
        {
            // A reset needs no old password, so its field is hidden and the new field gets a 20 dp
            // top margin instead; the cast requires pwdEdit's parent to be a LinearLayout.
            oldPwdEdit.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pwdEdit.getLayoutParams();
            layoutParams.topMargin = DensityUtils2.dpToPx(this, 20);
            pwdEdit.setLayoutParams(layoutParams);
        }
    }

    /**
     * Checks run in order: new password not empty, at least 6 characters, confirmation not empty.
     * The first one that fails shows a toast and no request is sent; "abc12", with 5 characters,
     * stops at the length check.
     */
    private void initFooter()
    {
        String newPwd = pwdEdit.getText().toString();
        String confirmPwd = confirmPwdEdit.getText().toString();

        if ( TextUtils.isEmpty(newPwd) )
        {
            showLongToast(getString(R.string.rem_pwd_not_be_empty));
            return;
        }
        if ( newPwd.length() < 6 )
        {
            showLongToast(getString(R.string.hint_pwd_length_fail));
            return;
        }
        if ( TextUtils.isEmpty(confirmPwd) )
        {
            showLongToast(getString(R.string.rem_conf_pwd_not_be_empty));
            return;
        }

        // onSuccess goes to the login screen; onResult shows the text of its first argument when
        // that is not null.
        ResultCallback callback = new ResultCallback()
        {

            @Override
            public void onSuccess(Object o)
            {
                showLongToast(getString(R.string.change_pwd_ok));
                initTitleViews();
            }

            @Override
            public void onResult(Object b, Object object)
            {
                if ( null != b )
                {
                    showLongToast(b.toString());
                }
            }

            @Override
            public void onComplete()
            {
            }
        };
        if ( changeReason == REASON_RESET )
        {
            // The reset path sends no token and no old password.
            UserProvide.getInstance().retakeUserPassword(this, userId, newPwd, confirmPwd, callback);
        }
        else
        {
            // the change entry: the server checks the old password the user typed
            UserProvide.getInstance().updatePassword(this, userId, UserProvide.getInstance().getToken(this),
                    oldPwdEdit.getText().toString(), newPwd, confirmPwd, callback);
        }

    }

    /**
     * Finishing after starting LoginActivity removes this screen, so Back does not return to it.
     */
    private void initTitleViews()
    {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
