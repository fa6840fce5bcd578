/*
 * Lets the signed-in user pick a birthday, shows it with its star sign, and sends it to the
 * account service. initViews closes the screen unless a login user with a non-empty id exists,
 * then loads the locally stored user to prefill the birthday, sign number and sign name. The date
 * picker callback rewrites the birthday, zodiacNo and zodiacName fields, and sets hasBirthday only
 * for dates not after today. saveBirthday reads those same fields when the title-bar finish text
 * is tapped. On success, storeBirthday writes them to the local user table and posts an EventBus
 * event before the screen closes.
 */
package com.dramedor.auto.ui.activity;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.event.StringPairHolder;
import com.dramedor.auto.utils.ZoneUtils;
import com.vallator.tdraccount.sdk.database2.UserDao;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.User;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class EditBirthdayActivity extends BaseActivity {
	private TextView birthdayText;
	private Button chooseButton;
	// 记录今天的具体时间
	private Calendar calendar;
	// 年月日
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	// 生日
	private int pickedYear;
	private int pickedMonth;
	private int pickedDay;
	/**
	 * Held as year-month-day without zero padding, for example "1990-3-7"; the click handler later
	 * splits it on "-" to preset the dialog.
	 */
	private String birthday;
	/**
	 * Sign number as a string from "1" to "12", taken from the stored user or written as a side
	 * effect of zodiacByDate.
	 */
	private String zodiacNo;
	private String zodiacName;

	/**
	 * Gates saveBirthday: true after a stored birthday is loaded or a date up to today is picked,
	 * false after a future date.
	 */
	private boolean hasBirthday = false;
	/**
	 * Used only to prefill the screen; if the local lookup returns null, the text keeps whatever
	 * the layout shows.
	 */
	private User mUser;

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_edit_birthday);
	}

	@Override
	protected void initViews() {
		birthdayText = (TextView) findViewById(R.id.starsit_tv);
		chooseButton = (Button) findViewById(R.id.choose_birthday_btn);
		// The return stops the lookup below from reading userId on a missing login user.
		if (DvrApp.getInstance().loginUser == null || (DvrApp.getInstance().loginUser != null
				&& TextUtils.isEmpty(DvrApp.getInstance().loginUser.userId))) {
			finish();
			return;
		}
		mUser = UserDao.getInstance().getUserById(this, DvrApp.getInstance().loginUser.userId);
		if (mUser != null) {
			if (mUser.birthday != null) {
				birthday = mUser.birthday;
				zodiacNo = mUser.zodiacNo;
				// The sign name is rebuilt from the stored number rather than read from the user
				// row.
				zodiacName = ZoneUtils.getZoneName(this, mUser.zodiacNo);
				birthdayText.setText(String.format(getString(R.string.birthday_show), birthday, zodiacName));
				hasBirthday = true;
			} else {
				birthdayText.setText(getString(R.string.edit_birthday_init));
			}
		}

		// 初始化获取日期
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 用来系统当前的年月日（默认显示）
		currentYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so adding 1 gives 1 to 12, the same scale as pickedMonth;
		// the comparisons in onDateSet rely on this.
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		// 选择生日
		chooseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog opens on today by default; Calendar and DatePickerDialog both use
				// 0-based months, so the month is passed unchanged.
				DatePickerDialog dateDialog = new DatePickerDialog(EditBirthdayActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
								pickedDay = dayOfMonth;
								pickedMonth = monthOfYear + 1;
								pickedYear = year;

								// Example: picking 7 March 1990 gives "1990-3-7", and
								// zodiacByDate(3, 7) falls through to sign "12".
								birthday = pickedYear + "-" + pickedMonth + "-" + pickedDay;
								zodiacName = zodiacByDate(pickedMonth, pickedDay);// 获取星座信息
								// Compares year, then month, then day, so any date up to and
								// including today is accepted. For example, with today as month 5
								// day 10 of year Y, Y-5-10 passes, while Y-5-11 and Y-6-1 show the
								// not-born text. A rejected pick still overwrites birthday and the
								// sign fields, but hasBirthday false makes saveBirthday refuse.
								if (pickedYear < currentYear) { // 所选年份小，合法
									hasBirthday = true;
									birthdayText.setText(String.format(getString(R.string.birthday_show), birthday,
											zodiacName));
								} else if (pickedYear == currentYear) {
									if (pickedMonth < currentMonth) { // 所选月份小，合法
										hasBirthday = true;
										birthdayText.setText(String.format(getString(R.string.birthday_show), birthday,
												zodiacName));
									} else if (pickedMonth == currentMonth) {
										if (pickedDay <= currentDay) { // 所选日小，合法
											hasBirthday = true;
											birthdayText.setText(String.format(getString(R.string.birthday_show),
													birthday, zodiacName));
										} else { // 不合法
											hasBirthday = false;
											birthdayText.setText(getString(R.string.edit_birthday_not_born));
										}
									} else { // 不合法
										hasBirthday = false;
										birthdayText.setText(getString(R.string.edit_birthday_not_born));
									}
								} else { // 不合法
									hasBirthday = false;
									birthdayText.setText(getString(R.string.edit_birthday_not_born));
								}
							}
						}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
				dateDialog.setCanceledOnTouchOutside(false);

				// Reopening the dialog presets it to the last picked or stored birthday,
				// subtracting 1 to return to a 0-based month; this happens only when the string
				// splits into exactly three parts.
				if (EditBirthdayActivity.this.birthday != null) {
					String[] items = birthday.split("-");
					if (items.length == 3) {
						dateDialog.updateDate(Integer.valueOf(items[0]), Integer.valueOf(items[1]) - 1,
								Integer.valueOf(items[2]));
					}
				}
				dateDialog.show();
			}
		});

	}

	@Override
	protected void initTitleBar() {
		setTitleBar(true, getString(R.string.edit_birthday));
		setLeftButton(0, null, true, null);
		setRightText(getString(R.string.finish), true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveBirthday();
			}
		});
	}

	/**
	 * 通过生日计算星座
	 */
	public String zodiacByDate(int month, int day) {
		// Checks month and day ranges in order; each branch also writes zodiacNo, so the caller's
		// fields stay paired. Example: (4, 20) fails the first test (April only up to 19) and
		// matches the second, giving "2". Anything unmatched, meaning 19 February to 20 March,
		// lands in "12".
		String zodiacName;
		if ((month == 3 && day >= 21) || (month == 4 && day <= 19)) {
			zodiacName = getString(R.string.zoNo1);
			zodiacNo = "1";
		} else if ((month == 4 && day >= 20) || (month == 5 && day <= 20)) {
			zodiacName = getString(R.string.zoNo2);
			zodiacNo = "2";
		} else if ((month == 5 && day >= 21) || (month == 6 && day <= 21)) {
			zodiacName = getString(R.string.zoNo3);
			zodiacNo = "3";
		} else if ((month == 6 && day >= 22) || (month == 7 && day <= 22)) {
			zodiacName = getString(R.string.zoNo4);
			zodiacNo = "4";
		} else if ((month == 7 && day >= 23) || (month == 8 && day <= 22)) {
			zodiacName = getString(R.string.zoNo5);
			zodiacNo = "5";
		} else if ((month == 8 && day >= 23) || (month == 9 && day <= 22)) {
			zodiacName = getString(R.string.zoNo6);
			zodiacNo = "6";
		} else if ((month == 9 && day >= 23) || (month == 10 && day <= 23)) {
			zodiacName = getString(R.string.zoNo7);
			zodiacNo = "7";
		} else if ((month == 10 && day >= 24) || (month == 11 && day <= 22)) {
			zodiacName = getString(R.string.zoNo8);
			zodiacNo = "8";
		} else if ((month == 11 && day >= 23) || (month == 12 && day <= 21)) {
			zodiacName = getString(R.string.zoNo9);
			zodiacNo = "9";
		} else if ((month == 12 && day >= 22) || (month == 1 && day <= 19)) {
			zodiacName = getString(R.string.zoNo10);
			zodiacNo = "10";
		} else if ((month == 1 && day >= 20) || (month == 2 && day <= 18)) {
			zodiacName = getString(R.string.zoNo11);
			zodiacNo = "11";
		} else {// （月份==2 && day>=19），（月份==3 && day<=20）
			zodiacName = getString(R.string.zoNo12);
			zodiacNo = "12";
		}
		return zodiacName;
	}

	/**
	 * 发送修改星座的请求
	 */
	private void saveBirthday() {
		// Without a valid birthday, no request is sent and only a notice is shown.
		if (hasBirthday) {
			CurrentLoginUser user = DvrApp.getInstance().loginUser;
			UserProvide userProvide = UserProvide.getInstance();
			// Sends the current zodiacNo, birthday and zodiacName fields as they were last set by
			// the picker or the initial load.
			userProvide.updateInfoUser(EditBirthdayActivity.this, user.userId, user.token, zodiacNo, birthday, 0,
					zodiacName, new ResultCallback() {

						@Override
						public void onSuccess(Object data) {
							// The local row and the event are updated before finish, so other
							// screens see the new sign.
							storeBirthday();
							showMessage(getString(R.string.update_birthday_ok));
							finish();
						}

						@Override
						public void onResult(Object code, Object data) {
							// A non-null result code is shown as text and the screen stays open,
							// so the user can retry.
							if (code != null) {
								showMessage(code.toString());
							}
						}

						@Override
						public void onComplete() {
						}

					});
		} else {
			showMessage(getString(R.string.edit_birthday_born_notice));
		}
	}

	/**
	 * 保存生日和星座到数据库，并发出通知
	 */
	private void storeBirthday() {
		UserDao userDao = UserDao.getInstance();
		ContentValues values = new ContentValues();
		// The birthday goes under the backup1 key and the sign number under backup2 for the row of
		// the current login user.
		values.put("backup1", birthday);
		values.put("backup2", zodiacNo);
		userDao.updateUserById(values, DvrApp.getInstance().loginUser.userId, EditBirthdayActivity.this);
		// 发出修改通知
		EventBus.getDefault().post(new StringPairHolder(zodiacNo, DvrApp.getInstance().loginUser.userId));
	}
}
