/*
 * Signs a user in by phone and password, or hands off to WeChat authorization. Opening the screen
 * first resets the shared application login state to logged out and announces that with an
 * EventBus event. A login press passes a READ_PHONE_STATE check, then input and network checks,
 * then the account SDK's login call with device and push data. On success the application is
 * marked logged in, the profile is fetched, an upload token is requested if none is cached, the
 * push agent's tag manager is called on background threads, and the event is posted again. The
 * screen closes once the profile arrives, or right after a WeChat request is sent.
 */
package com.dramedor.auto.ui.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.dao.OtherAppKeyDao;
import com.dramedor.auto.dao.UploadTokenDao;
import com.dramedor.auto.event.BooleanHolder;
import com.dramedor.auto.model.OtherAppKey;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.response.LoadUploadTokenOauthOssRsp;
import com.dramedor.auto.utils.PhoneInfoUtils;
import com.dramedor.auto.utils.PreferenceUtils;
import com.dramedor.auto.utils.SystemUtils;
import com.vallator.tdraccount.sdk.api.provide.IUserProvide;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.util.Logger;
import com.vallator.tdraccount.sdk.database2.UserDao;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.PhoneData;
import com.vallator.tdraccount.sdk.entity.User;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity {
    private SVProgressHUD progressHud;
    private Button loginButton;
    private TextView registerView;
    private TextView resetPwdView;
    private EditText etPhone;
    private EditText etPassword;
    private String phone;
    private String password;
    private ImageButton showPwdButton;
    private ImageButton showPwdIcon;
    /**
     * Tracks which transformation the password field currently uses, so that togglePasswordVisible
     * can flip between the two states.
     */
    private boolean passwordVisible = false;
    /**
     * Set once in onCreate. It is true only when a stored OtherAppKey exists, and it gates the
     * WeChat button.
     */
    private boolean wxAvailable;
    /**
     * Stays null when wxAvailable is false, so it must only be used behind that flag.
     */
    private IWXAPI wxApi;
    private ImageView weixinLoginView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat app id comes from the locally stored key. Without it the WeChat API is never
        // created.
        OtherAppKey otherAppKey = OtherAppKeyDao.getInstance().getOtherAppKey(this);
        if (otherAppKey != null) {
            wxAvailable = true;
            wxApi = WXAPIFactory.createWXAPI(this, otherAppKey.getWxAppId(), false);
            wxApi.registerApp(otherAppKey.getWxAppId());
        } else {
            wxAvailable = false;
        }

        // Runs on every creation, so reaching this screen always clears any previous session in
        // DvrApp before a new login starts.
        resetLoginState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void resetLoginState() {
        DvrApp app = (DvrApp) getApplication();
        // loginState 2 is the value used for logged out here, and onSuccess sets 1 for logged in.
        // Other screens learn of the change through the posted BooleanHolder event.
        app.loginState = 2;
        app.loginUser = null;
        BooleanHolder booleanHolder = new BooleanHolder(true);
        EventBus.getDefault().post(booleanHolder);
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        initTitle(true, getString(R.string.login));
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPassword = (EditText) findViewById(R.id.et_pwd);
        // Restricts the password field to the characters listed in the pwd_only_can_input string
        // resource. Any other character typed or pasted is dropped by the DigitsKeyListener.
        etPassword.setKeyListener(new DigitsKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return getString(R.string.pwd_only_can_input).toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPermissionAndLogin();
            }
        });

        registerView = (TextView) findViewById(R.id.tv_register);
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoRegister();
            }
        });

        resetPwdView = (TextView) findViewById(R.id.tv_reset_pwd);
        resetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoResetPwd();
            }
        });

        showPwdButton = (ImageButton) findViewById(R.id.ib_show_pwd);
        showPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePasswordVisible();
            }
        });


        showPwdIcon = (ImageButton) findViewById(R.id.ib_show_pwd);

        // restore the last logged-in phone number
        phone = (String) PreferenceUtils.getValue(this, "phone", "");
        etPhone.setText(phone);

        weixinLoginView = (ImageView) findViewById(R.id.login_iv_weixin);
        weixinLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the network before the WeChat request, because a request sent while
                // offline cannot complete.
                if (!isNetworkAvailable()) {
                    showToast(getString(R.string.rem_network_not_work));
                    return;
                }
                if (wxAvailable) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    // The state value travels with the request and comes back in WeChat's
                    // response, so the receiving handler can match the reply to this login.
                    req.state = "vallator_app_wx_login";
                    wxApi.sendReq(req);
                    // Closes this screen right away. The WeChat result is handled outside this
                    // activity.
                    finish();
                } else {
                    showToast(getString(R.string.rem_not_support));
                }
            }
        });
    }

    /**
     * Switches the password field between plain and masked text and swaps the eye icon to match.
     * Each press flips passwordVisible.
     */
    private void togglePasswordVisible() {
        if (!passwordVisible) {
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            showPwdIcon.setImageResource(R.mipmap.xianshi_hover);
            passwordVisible = true;
        } else {
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            showPwdIcon.setImageResource(R.mipmap.xianshimima);
            passwordVisible = false;
        }
    }

    /**
     * Stores the trimmed phone and password in fields that doLogin and the success callback read
     * later. The checks run in order: empty phone, then empty password, then length. For example,
     * "12345" fails with the length message, while "123456" passes.
     */
    private boolean checkInput() {
        phone = etPhone.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showToast(getString(R.string.login_valid_username_hint));
            return false;
        } else if (TextUtils.isEmpty(password)) {
            showToast(getString(R.string.login_valid_password_hint));
            return false;
        } else if (password.length() < 6) {
            showToast(getString(R.string.hint_pwd_length_fail));
            return false;
        }
        return true;
    }

    private void doLogin() {
        // Input is validated before the network check, so an empty form reports the missing field
        // even when offline.
        if (!checkInput()) {
            return;
        }
        if (!isNetworkAvailable()) {
            showToast(getString(R.string.rem_network_not_work));
            return;
        }
        progressHud = new SVProgressHUD(this);
        // ClearCancel lets the user dismiss the HUD. Each callback below also dismisses it, so it
        // closes on success, on an error result and on timeout.
        progressHud.showWithProgress(getString(R.string.rem_login), SVProgressHUD.SVProgressHUDMaskType.ClearCancel);

        IUserProvide userProvide = UserProvide.getInstance();

        PhoneData phoneData = PhoneInfoUtils.getPhoneData(this);

        // Sends the push token saved in preferences, or an empty string if none has been stored
        // yet.
        String umToken = (String) PreferenceUtils.getValue(this, "umToken", "");

        // The SDK reports the outcome through one of the three callbacks: onResult for a server
        // message, onSuccess with the CurrentLoginUser, and onComplete, which this code treats as
        // a timeout.
        userProvide.login(LoginActivity.this, phone, password,
                SystemUtils.getDeviceId2(LoginActivity.this),
                umToken, null, phoneData, new ResultCallback() {
                    @Override
                    public void onResult(Object obj, Object ext) {
                        // obj carries the message text to show. A null obj only closes the HUD.
                        if (obj != null) {
                            showToast(obj.toString());
                        }
                        progressHud.dismiss();
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        // Publishes the session on the application singleton first, because
                        // fetchUserInfo and loadUploadToken read the user id and token from it.
                        DvrApp dvrApp = DvrApp.getInstance();
                        dvrApp.loginState = 1;
                        dvrApp.loginUser = (CurrentLoginUser) obj;
                        // The activity finishes inside this call's success callback, not here, so
                        // the screen stays open until the profile has loaded.
                        fetchUserInfo(dvrApp.loginUser);
                        loadUploadToken(dvrApp.loginUser);
                        String strTags = dvrApp.loginUser.getUmTags();
                        if (!TextUtils.isEmpty(strTags)) {
                            // umTags is a comma-separated string. For example, "a,b" becomes the
                            // array ["a","b"], which is handed to the tag manager on a background
                            // thread.
                            final String[] tagArray = strTags.split(",");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        PushAgent.getInstance(LoginActivity.this).getTagManager().a();
                                        PushAgent.getInstance(LoginActivity.this).getTagManager().a(tagArray);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                        {
                            // Runs on every successful login, whether or not umTags is empty, and
                            // logs each string the tag manager returns at debug level.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        List<String> tags = PushAgent.getInstance(LoginActivity.this).getTagManager().b();
                                        for (int index = 0; index < tags.size(); index++) {
                                            Logger.logDebug(tags.get(index));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }

                        progressHud.dismiss();
                        // Saved only after a successful login, so a failed attempt does not
                        // replace the number pre-filled next time.
                        PreferenceUtils.putValue(LoginActivity.this, "phone", phone);
                        // Posted again after login so that listeners can refresh for the new user,
                        // matching the post made on logout in resetLoginState.
                        BooleanHolder booleanHolder = new BooleanHolder(true);
                        EventBus.getDefault().post(booleanHolder);
                    }

                    @Override
                    public void onComplete() {
                        // Shows the connection-timeout message and closes the progress HUD.
                        showToast(getString(R.string.rem_connect_outtime));
                        progressHud.dismiss();
                    }
                });
    }

    private void loadUploadToken(CurrentLoginUser loginUser) {
        // A cached response skips the network request entirely. Otherwise the token is requested
        // with the new session's user id and token.
        LoadUploadTokenOauthOssRsp rsp = UploadTokenDao.getInstance().get(this);
        if (rsp != null) {
            Logger.logError("upload token already cached");
            return;
        }
        ArticleImpl.getInstance().loadUploadTokenOauthOss(this, loginUser.userId, loginUser.token, new HttpCallback() {
            @Override
            public void onBefore() {

            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onFailure(Object o, Object o1) {

            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void onNetWorkError() {

            }
        });
    }

    /**
     * Loads the user's profile and copies nickname and avatar into the login user.
     *
     * @param loginUser
     */
    private void fetchUserInfo(CurrentLoginUser loginUser) {
        // On success the SDK stores the profile locally. The callback then reads it back through
        // UserDao by the current user's id rather than using obj.
        UserProvide.getInstance().getUserInfo(this, loginUser.userId, loginUser.token,
                new ResultCallback() {
                    @Override
                    public void onResult(Object obj, Object ext) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        DvrApp dvrApp = DvrApp.getInstance();
                        User userInfo = UserDao.getInstance().getUserById(LoginActivity.this, dvrApp.loginUser.userId);
                        // Copies the nickname and avatar into the shared login user so that other
                        // screens can show them without another request.
                        dvrApp.loginUser.username = userInfo.nickname;
                        dvrApp.loginUser.userHeadPic = userInfo.headpic;
                        // Finishing here ends the phone-login flow, so the screen closes only
                        // after the profile has been stored.
                        finish();
                    }
                });
    }

    /**
     * Login proceeds only when READ_PHONE_STATE is granted. If the system says a rationale should
     * be shown, a dialog offers to open the app's settings page. Otherwise the permission is
     * requested with code 8, and the result returns through onRequestPermissionsResult.
     */
    public void checkPermissionAndLogin() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.permission_tip)).setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        // Opens the system's app-details settings for this package, where the user
                        // can grant the permission by hand. Login does not resume on its own
                        // afterwards.
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.cancel), null).create().show();
            } else {
                ActivityCompat.requestPermissions(LoginActivity.this,
                        new String[]{Manifest.permission.READ_PHONE_STATE}, 8);
            }
        } else {
            doLogin();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 8:
                // Retries the login only when the first result is a grant. A denial or an empty
                // result array leaves the screen as it was.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doLogin();
                }
                break;
        }
    }

    @Override
    protected void initData() {

    }


    /**
     * Both navigation helpers keep this screen on the back stack, so returning from registration
     * or a password reset lands here again.
     */
    private void gotoRegister() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    private void gotoResetPwd() {
        startActivity(new Intent(this, CheckCodeActivity.class));
    }
}
