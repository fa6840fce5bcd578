/*
 * Registers a new account from a phone number, a password typed twice, an SMS check code and
 * acceptance of a declaration. Getting a code runs in order: the READ_PHONE_STATE permission
 * through PermissionRequester, then requestCheckCode validates the phone and asks the account SDK
 * whether it is already registered, then sendCheckCode requests the code and starts a 60-second
 * countdown driven by countdownHandler. countdown is shared with phoneWatcher and the check
 * callback, so the get-code button is re-enabled only when no countdown is running. The agreement
 * flag arrives as a FlagHolder event on the main thread, and doRegister validates every field
 * locally before calling register.
 */
package com.dramedor.auto.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.event.FlagHolder;
import com.dramedor.auto.ui.widget.LoadingDialogHelper;
import com.dramedor.auto.ui.widget.VallatorAnnouncementDialog;
import com.dramedor.auto.utils.PermissionRequester;
import com.dramedor.auto.utils.PhoneUtils;
import com.dramedor.auto.utils.SystemUtils;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.net.responsemodel.CheckPhoneRspModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterActivity extends BaseActivity {

	private static final int MSG_COUNTDOWN = 1;

	private EditText phoneEdit;
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	private Button registerButton;
	private Button getCodeButton;
	private EditText checkCodeEdit;
	private ImageView agreeIcon;
	private TextView declarationText;

	private String deviceId;
	private int countdown = 0;
	private boolean agreed = false;
	private SVProgressHUD progressHud;
	private Dialog loadingDialog;
	private AlertDialog retryDialog;

	/**
	 * Each message decrements countdown. At 60 the label shows 59 and the next tick is scheduled
	 * 1000 ms later. When it reaches 0, the plain label returns and the button is enabled again,
	 * about a minute after sendCheckCode.
	 */
	private Handler countdownHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_COUNTDOWN:
					--countdown;
					if (countdown > 0) {
						getCodeButton.setText(String.format(getResources()
								.getString(R.string.fmt_get_check_code), countdown));
						countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
					} else {
						getCodeButton.setText(getResources().getText(R.string.get_check_code));
						getCodeButton.setEnabled(true);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The subscription lives only between onResume and onPause, so FlagHolder events posted
		// while paused never reach onEventUser.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_register);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		initTitleBar(true, getString(R.string.register));

		phoneEdit = (EditText) findViewById(R.id.et_phone);
		phoneEdit.addTextChangedListener(phoneWatcher);

		passwordEdit = (EditText) findViewById(R.id.et_pwd);
		passwordEdit.setKeyListener(passwordKeyListener);

		confirmPasswordEdit = (EditText) findViewById(R.id.et_pwd2);
		confirmPasswordEdit.setKeyListener(passwordKeyListener);

		checkCodeEdit = (EditText) findViewById(R.id.et_check_code);

		registerButton = (Button) findViewById(R.id.btn_register);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doRegister();
			}
		});

		getCodeButton = (Button) findViewById(R.id.btn_get_check_code);
		// The button stays disabled until phoneWatcher sees a non-empty phone number.
		getCodeButton.setEnabled(false);
		getCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onGetCodeClick();
			}
		});

		agreeIcon = (ImageView) findViewById(R.id.iv_declaration);
		agreeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDeclaration();
			}
		});

		declarationText = (TextView) findViewById(R.id.tv_declaration);
		// Html.fromHtml renders the plain agreement text followed by the disclaimer title in a
		// blue font, so the title stands out as the tappable part.
		StringBuilder builder = new StringBuilder(getString(R.string.had_read_agree));
		builder.append("<font size=\"14\" color=\"#3fa3f8\">");
		builder.append(getString(R.string.had_read_disclaimer_3));
		builder.append("</font>");
		declarationText.setText(Html.fromHtml(builder.toString()));
		declarationText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDeclaration();
			}
		});
	}

	private void showDeclaration() {
		// Touching outside the dialog cannot close it; it must be closed from within.
		Dialog dialog = new VallatorAnnouncementDialog(this, R.string.had_read_disclaimer_30);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventUser(FlagHolder holder) {
		// The checkbox image and the agreed flag both follow holder.getFlag(); doRegister refuses
		// to continue while agreed is false.
		agreeIcon.setImageResource(holder.getFlag() ? R.drawable.check_box_true
				: R.drawable.check_box_false);
		agreed = holder.getFlag();
	}

	// 点击获取验证码时
	private void requestCheckCode() {
		if (!isNetworkAvailable()) {
			showToast(getString(R.string.rem_network_not_work));
			return;
		}
		String phone = phoneEdit.getText().toString();
		if ("".equals(phone)) {
			showToast(getString(R.string.rem_phone_not_be_empty));
			return;
		}
		if (!PhoneUtils.isPhoneNumber(phone)) {
			showToast(getString(R.string.rem_phone_error));
			return;
		}
		// The dialog is kept in a field so that dismissLoading can close it from this callback or
		// from sendCheckCode's callbacks.
		loadingDialog = LoadingDialogHelper.createLoadingDialog(this,
				getString(R.string.rem_getting), true);
		loadingDialog.show();
		UserProvide userProvide = UserProvide.getInstance();
		userProvide.checkPhone(this, phone, new ResultCallback() {
			@Override
			public void onComplete() {
				// onComplete and onResult are both handled as failures: the loading dialog closes
				// and the retry dialog is offered.
				dismissLoading();
				showRetryDialog();
			}

			@Override
			public void onResult(Object object, Object object2) {
				dismissLoading();
				showRetryDialog();
			}

			@Override
			public void onSuccess(Object object) {
				CheckPhoneRspModel rspModel = (CheckPhoneRspModel) object;
				if (rspModel.getFlag() == 1) {
					// 手机号已注册
					showAlert(getString(R.string.rem_phone_had_register));
					dismissLoading();
				} else {
					// When the number is not registered, the loading dialog stays up through
					// sendCheckCode, whose callbacks dismiss it.
					if (countdown <= 0) {
						getCodeButton.setEnabled(true);
					}
					sendCheckCode();
				}
			}
		});
	}

	/**
	 * Nulling the field makes later calls do nothing, since several callbacks may call this
	 * method.
	 */
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	// 点击注册时
	private void doRegister() {
		if (!isNetworkAvailable()) {
			showToast(getString(R.string.rem_network_not_work));
			return;
		}
		String phone = phoneEdit.getText().toString();
		if ("".equals(phone)) {
			showToast(getString(R.string.rem_phone_not_be_empty));
			return;
		}
		if (!PhoneUtils.isPhoneNumber(phone)) {
			showToast(getString(R.string.rem_phone_error));
			return;
		}
		String pwd1 = passwordEdit.getText().toString();
		if (TextUtils.isEmpty(pwd1)) {
			showToast(getString(R.string.rem_pwd_not_be_empty));
			return;
		}
		// Passwords need at least 6 characters. The confirmation is only checked for being
		// non-empty here; both values go to register.
		if (pwd1.length() < 6) {
			showToast(getString(R.string.hint_pwd_length_fail));
			return;
		}
		String pwd2 = confirmPasswordEdit.getText().toString();
		if (TextUtils.isEmpty(pwd2)) {
			showToast(getString(R.string.rem_conf_pwd_not_be_empty));
			return;
		}
		String checkCode = checkCodeEdit.getText().toString();
		if (TextUtils.isEmpty(checkCode)) {
			showToast(getString(R.string.rem_check_code_not_be_empty));
			return;
		}
		if (!agreed) {
			showToast(getString(R.string.rem_read_agree_disclaimer));
			return;
		}
		// The HUD is kept in a field so that each register callback can dismiss it.
		progressHud = new SVProgressHUD(this);
		progressHud.showWithProgress(getString(R.string.rem_registering),
				SVProgressHUD.SVProgressHUDMaskType.Black);
		deviceId = SystemUtils.getDeviceId2(this);
		UserProvide userProvide = UserProvide.getInstance();
		userProvide.register(this, phone, pwd1, pwd2, deviceId, phone, checkCode,
				new ResultCallback() {
					@Override
					public void onComplete() {
						progressHud.dismiss();
					}

					@Override
					public void onResult(Object object, Object object2) {
						// onResult shows the message object when one is given, then removes the
						// HUD.
						if (object != null) {
							showToast(object.toString());
						}
						progressHud.dismiss();
					}

					@Override
					public void onSuccess(Object object) {
						showToast(getString(R.string.rem_register_success));
						progressHud.dismiss();
						// A successful registration closes the screen.
						finish();
					}
				});
	}

	// -------------- 手机验证码的方法

	private void onGetCodeClick() {
		// requestCheckCode runs only from onGranted; no other outcome of the request is handled
		// here.
		PermissionRequester requester =
				new PermissionRequester(this, Manifest.permission.READ_PHONE_STATE, 8);
		requester.requestPermission(new PermissionRequester.PermissionCallback() {
			@Override
			public void onGranted() {
				requestCheckCode();
			}
		});
	}

	private void sendCheckCode() {
		// These checks repeat those in requestCheckCode against the current text of the phone
		// field.
		if (!isNetworkAvailable()) {
			showToast(getString(R.string.rem_network_not_work));
			return;
		}
		String phone = phoneEdit.getText().toString();
		if ("".equals(phone)) {
			showToast(getString(R.string.rem_phone_not_be_empty));
			return;
		}
		if (!PhoneUtils.isPhoneNumber(phone)) {
			showToast(getString(R.string.rem_phone_error));
			return;
		}
		String deviceId = SystemUtils.getDeviceId2(this);
		UserProvide userProvide = UserProvide.getInstance();
		userProvide.getSecurityCode(this, phone, deviceId, 1, new ResultCallback() {
			@Override
			public void onComplete() {
				dismissLoading();
				showRetryDialog();
			}

			@Override
			public void onResult(Object o, Object o2) {
				dismissLoading();
				showRetryDialog();
			}

			@Override
			public void onSuccess(Object object) {
				dismissLoading();
				showToast(getString(R.string.rem_get_check_code_success));
				// The first message is sent with no delay, so the button shows 59 at once and the
				// countdown keeps it disabled.
				countdown = 60;
				getCodeButton.setEnabled(false);
				countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
			}
		});
	}

	@Override
	public void onRetry() {
		super.onRetry();
		// Retrying restarts at requestCheckCode, so the permission step is not repeated.
		requestCheckCode();
	}

	/**
	 * 手机号码框输入的 watcher
	 */
	TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Clearing the field always disables the button. Typing enables it only when countdown
			// is 0 or less, so editing during a countdown cannot bypass it.
			if (s == null || s.length() <= 0) {
				getCodeButton.setEnabled(false);
			} else {
				if (countdown <= 0) {
					getCodeButton.setEnabled(true);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 密码输入 Listener
	 */
	DigitsKeyListener passwordKeyListener = new DigitsKeyListener() {

		@Override
		public int getInputType() {
			// Marks the field as a password, and getAcceptedChars limits the keys to the
			// characters of the pwd_only_can_input string resource.
			return InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}

		@Override
		protected char[] getAcceptedChars() {
			return getString(R.string.pwd_only_can_input).toCharArray();
		}
	};

	private void showAlert(String text) {
		// Returns early while the activity is finishing, so no dialog is shown for a window that
		// is going away.
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		builder.setTitle(getString(R.string.prompt));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showRetryDialog() {
		if (isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.rem_get_check_code_fail));
		builder.setTitle(getString(R.string.prompt));
		builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				requestCheckCode();
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Only the first retry dialog is kept. Later calls show it again if it is hidden and do
		// nothing while it is showing, so dialogs never stack.
		if (retryDialog == null) {
			retryDialog = builder.create();
			retryDialog.show();
		} else if (!retryDialog.isShowing()) {
			retryDialog.show();
		}
	}
}
