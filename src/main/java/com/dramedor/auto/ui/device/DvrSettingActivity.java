/*
 * Shows and edits a dash camera's settings over Wi-Fi, and runs SD-card formatting and firmware
 * upload on it. On resume it fetches the device's settings text and parses parking guard,
 * collision sensitivity, video resolution and the DeviceID string. Only after that succeeds does
 * it build the option dialogs, seeded with the parsed values. Each HTTP request first cancels the
 * "heartbeat" tag and clears DvrApp.isSettingsActive, and its onAfter sets the flag again. Results
 * from HTTP callbacks and from UdpService.Listener callbacks are posted as message codes to the
 * handler, which updates dialogs and toasts.
 */
package com.dramedor.auto.ui.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.ui.widget.CustomDialog;
import com.dramedor.auto.utils.FileUtils;
import com.dramedor.auto.utils.NetworkUtils;
import com.dramedor.auto.utils.SystemUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.util.FileUploader;
import dvr.vallator.com.ait_wifi_lib.util.Logger;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import dvr.vallator.com.ait_wifi_lib.util.WifiUtil;

import java.io.File;

import okhttp3.Call;

/**
 * Acts as its own click listener, as the UdpService.Listener for format and update results, and as
 * the OK/cancel listener of formatDialog.
 */
public class DvrSettingActivity extends BaseActivity implements View.OnClickListener, UdpService.Listener, CustomDialog.OnDialogActionListener {
	TextView versionText;

	RelativeLayout parkGuardParent, formatSdcardParent, collideParent, videoRatioParent, versionParent;;

	/**
	 * Visible only when the activity was opened with the NEW_DVR extra set; hidden once the camera
	 * accepts the unlockFile request.
	 */
	TextView versionNotify;
	// Dialogs
	CustomDialog formatDialog, parkGuardDialog, collideDialog, videoRatioDialog, progressDialog, updateDialog;

	public int selectedIndex = -1;
	/**
	 * Option indexes shared by parsing, the dialogs and the setter requests: parkGuardLevel 0..3
	 * for OFF, LOW, MIDDLE, HIGH; collideLevel 0..3 for OFF, LEVEL0, LEVEL2, LEVEL4;
	 * videoResolution 0 for 1080P, otherwise 1.
	 */
	private int parkGuardLevel = 0, collideLevel = 0, videoResolution = 0;

	/**
	 * Handler message codes; the values are only identifiers and must stay distinct from each
	 * other and from MSG_UPDATE_STEP1..4.
	 */
	private static final int MSG_TIMEOUT = 0X01;
	private static final int MSG_FORMAT_OK = 0X02;
	private static final int MSG_FORMAT_FAIL = 0X03;
	private static final int MSG_UPDATE_FAIL = 0X1f;

	private static final int MSG_MODIFY_OK = 0X04;
	private static final int MSG_MODIFY_FAIL = 0X05;

	public static final int 
			STATE_UPDATE_DONE = 1, 
			STATE_FORMAT_DONE = 2;

	/**
	 * ACTION_ values are stored in dialogAction and MSG_UPDATE_STEP values go to the handler, so
	 * the overlapping numbers never meet.
	 */
	private static final int 
			ACTION_FORMAT_SDCARD = 0,
			ACTION_UPDATE_FIRMWARE = 1,
			MSG_UPDATE_STEP1 = 6,
			MSG_UPDATE_STEP2 = 7,
			MSG_UPDATE_STEP3 = 8,
			MSG_UPDATE_STEP4 = 9;

	/**
	 * Firmware confirmation is offered only when this is true, even if a newer file exists.
	 */
	private boolean fromVersionNotify;
	/**
	 * Starts from the NEW_DVR_PATH extra, is overwritten by hasNewFirmware with the matching .bin
	 * path, and that file is deleted after an update ends in success or reported failure.
	 */
	private String firmwarePath;

	/**
	 * formatDialog is reused for both confirmations, so onOk reads this to decide between
	 * formatting and updating.
	 */
	public int dialogAction = ACTION_FORMAT_SDCARD;
	/**
	 * Chooses what onPause sends: takePhoto while true, syncTime otherwise; set once unlockFile
	 * succeeds and cleared when formatCard succeeds or the upload fails.
	 */
	private boolean updating = false;

	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, so every
	 * HTTP and UDP callback routes UI work here through message codes.
	 */
	protected Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_FORMAT_OK: // 手动格式化成功
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(DvrSettingActivity.this, getString(R.string.dvr_format_sdcard_ok), Toast.LENGTH_SHORT);
				break;
			case MSG_FORMAT_FAIL: // 手动格式化失败
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(DvrSettingActivity.this, getString(R.string.dvr_format_sdcard_fail), Toast.LENGTH_LONG);
				break;
			// A timeout only closes the progress dialog; no toast is shown.
			case MSG_TIMEOUT:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case MSG_UPDATE_FAIL: // 更新失败
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				ToastUtils.showToast(DvrSettingActivity.this, getString(R.string.dvr_update_fw_fail), Toast.LENGTH_LONG);
				break;
			case MSG_MODIFY_OK:
				ToastUtils.showToast(DvrSettingActivity.this, getString(R.string.rem_modify_car_info_success), Toast.LENGTH_SHORT);
				break;
			case MSG_MODIFY_FAIL:
				ToastUtils.showToast(DvrSettingActivity.this, getString(R.string.rem_modify_car_info_fail), Toast.LENGTH_SHORT);
				break;
			// Update steps only change the progress dialog's text; the dialog stays open until
			// step 4 or a failure.
			case MSG_UPDATE_STEP1:
				progressDialog.setMessage(getString(R.string.dvr_updatefw_step01));

				break;
			case MSG_UPDATE_STEP2:
				progressDialog.setMessage(getString(R.string.dvr_updatefw_step02));

				break;
			case MSG_UPDATE_STEP3:
				progressDialog.setMessage(getString(R.string.dvr_updatefw_step03));

				break;
			// Final step: removes the pending timeout so it can't fire later, closes the dialog,
			// deletes the uploaded file from the phone, reconnects the saved Wi-Fi and returns to
			// preview.
			case MSG_UPDATE_STEP4:
				progressDialog.setMessage(getString(R.string.dvr_updatefw_step04));
				handler.removeMessages(MSG_TIMEOUT);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				FileUtils.deleteFile(firmwarePath);
				WifiUtil.connectSavedWifi(wifiManager, DvrSettingActivity.this, false);
				NetworkUtils.switchToPreview(DvrSettingActivity.this, false);
				break;
			}
		};
	};

	String wifiSsid;
	/**
	 * Assigned in initDialogs and used by onResume's connection check and by update step 4.
	 */
	private WifiManager wifiManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on so long format and upload operations are not interrupted by the
		// display sleeping.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		UdpService.setListener(this);// 监听广播
	}

	/**
	 * Filled by hasNewFirmware from the stored five-part product_info string.
	 */
	private String deviceType = "", firmwarePrefix = "", productModel = "", hardwareRev = "", currentVersion = "";

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registered here because onPause clears the listener.
		UdpService.setListener(this);// 监听广播

		DvrApp.isSettingsActive = true;
		// Without the saved camera Wi-Fi, the screen returns to preview and no settings request is
		// made.
		if (!WifiUtil.isSavedWifiConnected(wifiManager, DvrSettingActivity.this)) {
			NetworkUtils.restartToPreview(DvrSettingActivity.this);
			return;
		}
		loadDeviceStatus();
	}

	/**
	 * Cancels pending heartbeat requests and clears isSettingsActive before the request; onAfter
	 * restores the flag whether or not the call succeeded.
	 */
	private void loadDeviceStatus() {
		OkHttpUtils.getInstance().cancelTag("heartbeat");
		DvrApp.isSettingsActive = false;
		// 获取配置
		StringCallback stringCallback = new StringCallback() {

			@Override
			public void onResponse(String response) {
				if (response.contains(AppConfig.RESPONSE_OK)) {
					Logger.d(response + "-----");
					// The whole text after "VideoRes=" is searched, not just its line; if the key
					// is missing the index becomes 1.
					String videoRes[] = response.split("VideoRes=");
					if (videoRes.length > 1 && videoRes[1].contains("1080P")) {
						videoResolution = 0;
					} else {
						videoResolution = 1;
					}

					String product_info[] = response.split("DeviceID=");
					if (product_info.length > 1) {
						// Example: "DeviceID=A:B:C:D:1.2" stores "A:B:C:D:1.2" as product_info and
						// shows "1.2", the last colon field, as the version.
						String patterns[] = product_info[1].split("\n")[0].split(":");
						Preferences.putString(DvrSettingActivity.this, "product_info", product_info[1].split("\n")[0]);
						String version = patterns[patterns.length - 1];
						versionText.setText(getString(R.string.dvr_version, version));
					}

					String g_sensor[] = response.split("Camera.Menu.GSensor=");
					if (g_sensor.length > 1) {
						String strVal = g_sensor[1].split("\n")[0];
						// Checks run in order; a value matching none of them leaves collideLevel
						// unchanged.
						if (strVal.contains("OFF")) {
							collideLevel = 0;
						} else if (strVal.contains("LEVEL0")) {
							collideLevel = 1;
						} else if (strVal.contains("LEVEL2")) {
							collideLevel = 2;
						} else if (strVal.contains("LEVEL4")) {
							collideLevel = 3;
						}
					}

					String parking_guard[] = response.split("ParkingGuard=");
					if (parking_guard.length > 1) {
						String strVal = parking_guard[1].split("\n")[0];
						// Same scheme as the G-sensor: the first matching keyword wins and an
						// unknown value keeps the previous level.
						if (strVal.contains("OFF")) {
							parkGuardLevel = 0;
						} else if (strVal.contains("LOW")) {
							parkGuardLevel = 1;
						} else if (strVal.contains("MIDDLE")) {
							parkGuardLevel = 2;
						} else if (strVal.contains("HIGH")) {
							parkGuardLevel = 3;
						}
					}
					Logger.d(parkGuardLevel + "----" + collideLevel + "----" + videoResolution);
					// Dialogs are created only here, so they open on the values just parsed; until
					// a successful response the rows do nothing when tapped.
					initDialogs();
				}
			}

			@Override
			public void onAfter() {
				super.onAfter();
				DvrApp.isSettingsActive = true;

			}

			@Override
			public void onError(Call call, Exception e) {

			}
		};
		// The response to this stopVideo call is the settings text parsed above.
		CameraApi.getInstance().stopVideo(DvrSettingActivity.this, stringCallback);

	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_device_settings);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initDialogs() {
		wifiSsid = Preferences.getString(this, "wifi_ssid", "");
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		formatDialog = new CustomDialog(this, null, getString(R.string.dvr_format_sd_really), CustomDialog.TYPE_FINISH, this);

		// Selecting an option changes the field at once, even if the dialog is then cancelled; the
		// next confirm sends it.
		parkGuardDialog = new CustomDialog(this, parkGuardLevel, CustomDialog.TYPE_PARK_GUARD, new CustomDialog.OnOptionSelectedListener() {

			@Override
			public void onOptionSelected(int action) {
				parkGuardLevel = action;
				Logger.d(parkGuardLevel + "----- park_guard_level");

			}
		});
		// Confirm sends the level and closes the dialog without waiting; the result arrives later
		// as a MSG_MODIFY toast.
		parkGuardDialog.setOkListener(new CustomDialog.OnConfirmListener() {

			@Override
			public void onConfirm() {
				OkHttpUtils.getInstance().cancelTag("heartbeat");
				CameraApi.getInstance().setOption(DvrSettingActivity.this, parkGuardLevel, new StringCallback() {

					@Override
					public void onResponse(String response) {
						if (response.contains(AppConfig.RESPONSE_OK)) {
							handler.sendEmptyMessage(MSG_MODIFY_OK);
						} else {
							handler.sendEmptyMessage(MSG_MODIFY_FAIL);
						}
					}

					@Override
					public void onError(Call call, Exception e) {
						handler.sendEmptyMessage(MSG_MODIFY_FAIL);
					}
				});
				parkGuardDialog.dismiss();
			}
		});

		collideDialog = new CustomDialog(this, collideLevel, CustomDialog.TYPE_PROTECT, new CustomDialog.OnOptionSelectedListener() {

			@Override
			public void onOptionSelected(int action) {
				collideLevel = action;
				Logger.d(collideLevel + "-----protect_level ");
			}
		});
		collideDialog.setOkListener(new CustomDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				OkHttpUtils.getInstance().cancelTag("heartbeat");

				DvrApp.isSettingsActive = false;
				CameraApi.getInstance().setCollideLevel(DvrSettingActivity.this, collideLevel, new StringCallback() {

					@Override
					public void onAfter() {
						super.onAfter();
						DvrApp.isSettingsActive = true;

					}

					@Override
					public void onError(Call call, Exception e) {
						handler.sendEmptyMessage(MSG_MODIFY_FAIL);
					}

					@Override
					public void onResponse(String response) {
						if (response.contains(AppConfig.RESPONSE_OK)) {
							handler.sendEmptyMessage(MSG_MODIFY_OK);
						} else {
							handler.sendEmptyMessage(MSG_MODIFY_FAIL);
						}
					}
				});
				collideDialog.dismiss();
			}
		});
		videoRatioDialog = new CustomDialog(this, videoResolution, CustomDialog.TYPE_RATIO, new CustomDialog.OnOptionSelectedListener() {

			@Override
			public void onOptionSelected(int action) {
				videoResolution = action;
				Logger.d(videoResolution + "-----video_level ");
			}
		});
		videoRatioDialog.setOkListener(new CustomDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {
				OkHttpUtils.getInstance().cancelTag("heartbeat");
				DvrApp.isSettingsActive = false;
				CameraApi.getInstance().setVideoResolution(DvrSettingActivity.this, videoResolution, new StringCallback() {

					@Override
					public void onResponse(String response) {
						if (response.contains(AppConfig.RESPONSE_OK)) {
							handler.sendEmptyMessage(MSG_MODIFY_OK);
						} else {
							handler.sendEmptyMessage(MSG_MODIFY_FAIL);
						}
					}

					@Override
					public void onAfter() {
						super.onAfter();
						DvrApp.isSettingsActive = true;

					}

					@Override
					public void onError(Call call, Exception e) {
						handler.sendEmptyMessage(MSG_MODIFY_FAIL);
					}
				});
				videoRatioDialog.dismiss();
			}
		});
		// Shared by formatting and firmware update; its text is replaced step by step during an
		// update.
		progressDialog = new CustomDialog(this, null, getString(R.string.dvr_sdcard_format_msg), CustomDialog.TYPE_NO_CLICK_LOAD, null);
		updateDialog = new CustomDialog(this, null, getString(R.string.dvr_updatefw_step04), CustomDialog.TYPE_ONE_CLICK_MSG, null);
		// Closing this dialog by any means switches the app back to preview.
		updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				NetworkUtils.switchToPreview(DvrSettingActivity.this, false);
			}
		});

		// Marks the camera mode as settings; onPause's syncTime sets it back to m_preview once the
		// camera answers OK.
		Preferences.putString(DvrApp.getInstance().getApplicationContext(), "c_model", "m_setting");

	}

	/**
	 * The right title button is hidden and disabled; only the left one is wired, and it finishes
	 * the activity.
	 */
	protected void initTitleBar() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.dvr_set_title));
		flLeft = (FrameLayout) findViewById(R.id.fr_tv_left);
		flRight = (FrameLayout) findViewById(R.id.fr_tv_right);

		tvLeft = (TextView) findViewById(R.id.tv_left);
		flLeft.setOnClickListener(this);

		tvRight = (TextView) findViewById(R.id.tv_right);
		tvRight.setVisibility(View.INVISIBLE);
		flRight.setEnabled(false);
	}

	@Override
	protected void initViews() {

		// Extras are read before the views so versionNotify's visibility can be set from
		// fromVersionNotify.
		Intent i = getIntent();
		fromVersionNotify = i.getBooleanExtra(AppConstants.IntentExtras.NEW_DVR, false);
		firmwarePath = i.getStringExtra(AppConstants.IntentExtras.NEW_DVR_PATH);
		// init titlebar
		initTitleBar();

		formatSdcardParent = (RelativeLayout) findViewById(R.id.dvr_format_sdcard_parent);
		formatSdcardParent.setOnClickListener(this);

		parkGuardParent = (RelativeLayout) findViewById(R.id.dvr_set_park_guard_parent);
		parkGuardParent.setOnClickListener(this);

		collideParent = (RelativeLayout) findViewById(R.id.dvr_set_collide_parent);
		collideParent.setOnClickListener(this);

		videoRatioParent = (RelativeLayout) findViewById(R.id.dvr_video_ratio_parent);
		videoRatioParent.setOnClickListener(this);

		versionText = (TextView) findViewById(R.id.dvr_version);

		versionParent = (RelativeLayout) findViewById(R.id.dvr_version_parent);
		versionParent.setOnClickListener(this);
		versionNotify = (TextView) findViewById(R.id.version_notify);
		if (fromVersionNotify) {
			versionNotify.setVisibility(View.VISIBLE);
		} else {
			versionNotify.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each row shows its dialog only if the dialog exists and is not already open, so taps
		// before the first config load are ignored.
		switch (v.getId()) {

		case R.id.dvr_set_park_guard_parent:
			if (parkGuardDialog != null && !parkGuardDialog.isShowing()) {
				parkGuardDialog.show();
			}
			break;
		case R.id.dvr_set_collide_parent:
			if (collideDialog != null && !collideDialog.isShowing()) {
				collideDialog.show();
			}
			break;
		case R.id.dvr_video_ratio_parent:
			if (videoRatioDialog != null && !videoRatioDialog.isShowing()) {
				videoRatioDialog.show();
			}

			break;
		case R.id.dvr_format_sdcard_parent:// 格式化
			if (formatDialog != null && !formatDialog.isShowing()) {
				formatDialog.setMessageTitle(getString(R.string.dvr_format_sd_really));
				formatDialog.show();
				// Set so that onOk formats the card when this confirmation is accepted.
				dialogAction = ACTION_FORMAT_SDCARD;
			}

			break;

		case R.id.dvr_version_parent: // 固件更新

			// Needs both a newer firmware file on disk and an activity opened from the version
			// notice; the format dialog is reused with the update title.
			if (hasNewFirmware()) {
				formatDialog.setMessageTitle(getString(R.string.dvr_updatefw_msg));
				if (formatDialog != null && !formatDialog.isShowing() && fromVersionNotify) {
					formatDialog.show();

					dialogAction = ACTION_UPDATE_FIRMWARE;
				}
			}
			break;
		case R.id.fr_tv_left:
			// 返回
			finish();
			break;

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the listener keeps UDP results from reaching a paused activity.
		UdpService.setListener((UdpService.Listener) null);
		OkHttpUtils.getInstance().cancelTag("heartbeat");
		DvrApp.isSettingsActive = false;
		// During an update, takePhoto is sent with no callback, so isSettingsActive stays false;
		// otherwise syncTime restores it in onAfter.
		if (updating) {
			CameraApi.getInstance().takePhoto(DvrSettingActivity.this, null);
		} else {
			CameraApi.getInstance().syncTime(DvrApp.getInstance().getApplicationContext(), new StringCallback() {

				@Override
				public void onAfter() {
					super.onAfter();
					DvrApp.isSettingsActive = true;
				}

				@Override
				public void onResponse(String response) {
					if (response.contains(AppConfig.RESPONSE_OK)) {
						Preferences.putString(getApplicationContext(), "c_model", "m_preview");
					}
				}

				@Override
				public void onError(Call call, Exception e) {
				}
			});
		}

	}

	@Override
	public void onOk() {
		if (dialogAction == ACTION_FORMAT_SDCARD) { // 格式化 OK

			if (formatDialog != null) {
				formatDialog.dismiss();
			}
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
			// 60000 ms is one minute; the success or failure itself arrives through
			// onSdFormatResult.
			handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 60000); // 正常一分钟内会有回应
			OkHttpUtils.getInstance().cancelTag("heartbeat");
			DvrApp.isSettingsActive = false;
			CameraApi.getInstance().fetchConfig(this, new StringCallback() {

				@Override
				public void onAfter() {
					super.onAfter();
					DvrApp.isSettingsActive = true;
				}

				@Override
				public void onResponse(String response) {
					Logger.d(response + "--------this is FormatSdcard");
					// Either response leaves the progress dialog open; only onSdFormatResult, an
					// error or the timeout closes it.
					if (response.contains(AppConfig.RESPONSE_OK)) {

					} else {
					}
				}

				@Override
				public void onError(Call call, Exception e) {
					handler.removeMessages(MSG_TIMEOUT);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
			});

		} else if (dialogAction == ACTION_UPDATE_FIRMWARE) { // 更新固件 OK

			if (formatDialog != null) {
				formatDialog.dismiss();
			}

			if (progressDialog != null && !progressDialog.isShowing()) { // 固件更新
				progressDialog.setMessage(getString(R.string.dvr_updatefw_step01));
				progressDialog.show();
			}
			// 150000 ms, two and a half minutes, covers the whole chain of unlock, upload,
			// formatCard and the device's UDP report.
			handler.sendEmptyMessageDelayed(MSG_TIMEOUT, 150000);
			OkHttpUtils.getInstance().cancelTag("heartbeat");
			DvrApp.isSettingsActive = false;
			// The upload starts only after the camera answers OK here; any other answer or an
			// error ends the update at once.
			CameraApi.getInstance().unlockFile(this, new StringCallback() {

				@Override
				public void onResponse(String response) {

					if (response.contains(AppConfig.RESPONSE_OK)) {
						updating = true;
						versionNotify.setVisibility(View.GONE);
						startFirmwareUpload();
					} else { // 更新失败

						handler.removeMessages(MSG_TIMEOUT);
						handler.sendEmptyMessage(MSG_UPDATE_FAIL);
						DvrApp.isSettingsActive = true;
						updating = false;
					}

				}

				@Override
				public void onError(Call call, Exception e) {
					handler.removeMessages(MSG_TIMEOUT);
					handler.sendEmptyMessage(MSG_UPDATE_FAIL);
					DvrApp.isSettingsActive = true;
					updating = false;

				}
			});

		}
	}

	/**
	 * Posts step 2, uploads the file at firmwarePath through registerListener, then on upload
	 * success sends formatCard, whose OK posts step 3; step 4 waits for onUpdateResult.
	 */
	public void startFirmwareUpload() {

		handler.sendEmptyMessage(MSG_UPDATE_STEP2);
		CameraApi.getInstance().registerListener(firmwarePath, DvrSettingActivity.this, new FileUploader.UploadCallback() {
			@Override
			public void onResult(boolean isSuccess) {
				if (isSuccess) {
					updating = true;
					// 文件上传OK
					CameraApi.getInstance().formatCard(DvrSettingActivity.this, new StringCallback() {

						@Override
						public void onResponse(String response) {
							if (response.contains(AppConfig.RESPONSE_OK)) {
								updating = false;
								handler.sendEmptyMessage(MSG_UPDATE_STEP3);
							} else {
								updating = true;
								// Drops any still-queued step 2 message so it cannot replace the
								// failure state's text.
								handler.removeMessages(MSG_UPDATE_STEP2);
								handler.sendEmptyMessage(MSG_UPDATE_FAIL);
							}
						}

						@Override
						public void onError(Call call, Exception e) {
							updating = true;
							handler.removeMessages(MSG_UPDATE_STEP2);
							handler.sendEmptyMessage(MSG_UPDATE_FAIL);

						}
					});
				} else {
					// A failed upload clears updating, so onPause sends syncTime again.
					updating = false;
					handler.removeMessages(MSG_UPDATE_STEP2);
					handler.sendEmptyMessage(MSG_UPDATE_FAIL);
					Logger.d("update-----fail");
				}
			}
		});
	}

	@Override
	public void onCancel() {
		if (formatDialog != null) {
			formatDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Only four dialog references are released; progressDialog and updateDialog remain.
		super.onDestroy();
		formatDialog = null;
		videoRatioDialog = null;
		parkGuardDialog = null;
		collideDialog = null;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onSdFormatResult(boolean isOk) {
		Logger.d("this is onSdFormat-------" + isOk);

		if (isOk) {
			handler.removeMessages(MSG_TIMEOUT);
			handler.sendEmptyMessage(MSG_FORMAT_OK);
		} else { // 格式化失败
			handler.removeMessages(MSG_TIMEOUT);
			handler.sendEmptyMessage(MSG_FORMAT_FAIL);
		}

	}

	@Override
	public void onUpdateResult(boolean isOk) {
		Logger.d("this is isUpdate-------" + isOk);
		if (isOk) {
			handler.sendEmptyMessage(MSG_UPDATE_STEP4);
		} else {
			handler.removeMessages(MSG_TIMEOUT);
			handler.sendEmptyMessage(MSG_UPDATE_FAIL);
			FileUtils.deleteFile(firmwarePath);
		}
	}

	/**
	 * Example: product_info "T:FW:M1:R2:1.2" gives prefix FW, model M1, board R2, version 1.2;
	 * "FW_M1_R2_1.3.bin" splits to FW, M1, R2, 1.3, and 1.2 < 1.3 returns true with firmwarePath
	 * set.
	 */
	public boolean hasNewFirmware() {
		String product_info = Preferences.getString(this, "product_info", "").trim();
		// 格式: 类型:固件前缀:产品型号:机板版本号:固件版本
		try {
			if (!TextUtils.isEmpty(product_info)) {
				String patterns[] = product_info.split(":");
				// A product_info without exactly five parts leaves the fields from any earlier
				// call.
				if (patterns.length == 5) {
					deviceType = patterns[0];
					firmwarePrefix = patterns[1];
					productModel = patterns[2];
					hardwareRev = patterns[3];
					currentVersion = patterns[4];
				}
			}
		} catch (Exception e) {

		}

		// 固件文件名: 前缀_产品型号_机板版本号_固件版本.bin
		String dir = AppConstants.APP_ROOT_DIR;
		File file = new File(dir);
		// listFiles returns null when the directory is missing; the loop then throws, is caught,
		// and the method returns false.
		File files[] = file.listFiles();
		try {
			for (File f : files) {
				if (f.getName().endsWith(".bin") && f.getName().startsWith(firmwarePrefix)) {
					String fileName = f.getName();
					firmwarePath = f.getAbsolutePath();
					String patterns[] = fileName.replace(".bin", "").split("_");
					if (productModel.equals(patterns[1]) && hardwareRev.equals(patterns[2])) {
						// Versions are compared part by part as integers, so 1.10 ranks above
						// 1.9. A non-numeric version throws and the method returns false.
						if (SystemUtils.compareVersions(currentVersion, patterns[3]) < 0) {
							return true;
						} else {
							// A file that is not newer than the installed version is deleted from
							// the app directory.
							f.delete(); // 删除不需要的固件文件
						}
					}

					// The first .bin file with the prefix ends the search, whether or not its
					// model and board matched.
					return false;
				}
			}

		} catch (Exception e) {
		}
		return false;
	}

}
