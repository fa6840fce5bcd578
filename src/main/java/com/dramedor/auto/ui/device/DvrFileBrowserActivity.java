/*
 * Shows the video files stored on the DVR in two tabs after switching the camera out of recording.
 * Creation shows a loading dialog and posts initTask after 3000 ms. That task calls enterPlayback,
 * which asks the camera to stop recording and then builds the pager, telling each fragment whether
 * the switch succeeded. Leaving through the title-bar left button or back stores the "m_preview"
 * mode and sends MSG_PREVIEW, which restarts recording and finishes the activity. Selecting a tab
 * clears the selection held by the other tab's fragment.
 */
package com.dramedor.auto.ui.device;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.ui.fragment.OnFragmentInteractionListener;
import com.dramedor.auto.ui.widget.LoadingDialogHelper;
import com.dramedor.auto.utils.DensityUtils;
import com.dramedor.auto.utils.NetworkUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
import dvr.vallator.com.ait_wifi_lib.util.Logger;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import dvr.vallator.com.ait_wifi_lib.util.WifiUtil;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Browses the cycle and event videos stored on the DVR.
 */
public class DvrFileBrowserActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, OnFragmentInteractionListener {

	/**
	 * Message codes handled by messageHandler; MSG_PLAYBACK is one above MSG_PREVIEW so the two
	 * stay distinct.
	 */
	private static final int MSG_PREVIEW = 0x01;
	private static final int MSG_PLAYBACK = MSG_PREVIEW + 1;

	/**
	 * Created on the thread that constructs the activity, so messages, initTask and the camera
	 * callbacks that touch views all run there.
	 */
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PREVIEW:
                // Requests tagged "heartbeat" are cancelled before each mode command;
                // enterPlayback and onDestroy do the same.
                OkHttpUtils.getInstance().cancelTag("heartbeat");
                // finish is called from onBefore, so the activity closes as soon as the
                // start-recording request is sent, while the later callbacks still log and store
                // the mode.
                CameraApi.getInstance().startRecording(DvrApp.getInstance().getApplicationContext(), new
                        StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        super.onBefore(request);
                        Preferences.putString(DvrApp.getInstance().getApplicationContext(),
                                "c_model", "m_preview");
                        finish();
                    }

                    @Override
                            public void onError(Call call, Exception e) {
                                Logger.debug("---onError-----enterPlayback----" + e);
                            }

                            @Override
                            public void onResponse(String response) {
                                Logger.debug("---onResponse-----enterPlayback----" + response);
                                // The mode is stored again only when the reply contains
                                // AppConfig.RESPONSE_OK; an error just logs.
                                if (response.contains(AppConfig.RESPONSE_OK))
                                    Preferences.putString(DvrApp.getInstance().getApplicationContext(),
                                            "c_model", "m_preview");
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                                Logger.debug("---onAfter-----enterPlayback----");
                            }
                        });
                        break;
			case MSG_PLAYBACK:
                OkHttpUtils.getInstance().cancelTag("heartbeat");
				// Unlike MSG_PREVIEW, this path finishes in onAfter, so the activity closes only
				// after the stop-recording request ends, whichever way it ends.
				CameraApi.getInstance().stopRecording(DvrApp.getInstance().getApplicationContext(),  new StringCallback
                        () {
                            @Override
                            public void onError(Call call, Exception e) {
                                Logger.debug("---onError-----enterPlayback----" + e);

                            }

                            @Override
                            public void onResponse(String response) {
                                Logger.debug("---onResponse-----enterPlayback----" + response);
                                if (response.contains(AppConfig.RESPONSE_OK))
                                    Preferences.putString(DvrApp.getInstance().getApplicationContext(), "c_model",
                                            "m_playback");
                            }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                                Logger.debug("---onAfter-----enterPlayback----");
                                finish();
                            }
                        });
				break;
			}
		}
	};

	private ViewPager viewPager;
	private SmartTabLayout tabLayout;

	private ExigencyVideoFragment exigencyFragment;
	private CycleVideoFragment cycleFragment;

	/**
	 * Posted 3000 ms after creation; removed in onPause and posted again in onResume until it
	 * has run, so enterPlayback runs once the screen stays resumed for that window.
	 */
	private boolean initPending = true;

	/**
	 * initPending is cleared before enterPlayback runs, so later onResume calls do not schedule
	 * the task again; enterPlayback therefore runs at most once per activity.
	 */
	private Runnable initTask = new Runnable() {
		@Override
		public void run() {
			initPending = false;
			enterPlayback();
		}
	};

	private Dialog loadingDialog;
	private Dialog exitDialog;

	private TextView titleText;
	private TextView leftText;
	private ImageView rightImage;

	private FrameLayout leftLayout;
	private FrameLayout rightLayout;
	private WifiManager wifiManager;
	private AppConfig deviceClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keep screen ON.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_dvr_file_browser);
		initWifi();
		initViews();
	}

	@SuppressLint("WifiManagerLeak")
	protected void initWifi() {
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        deviceClient = new AppConfig(DvrApp.getInstance().getApplicationContext());
        deviceClient.init();
    }

	@Override
	protected void onResume() {
		super.onResume();
        // A new AppConfig is built and initialised on every resume; on the first resume this
        // repeats the one made in initWifi.
        deviceClient = new AppConfig(DvrApp.getInstance().getApplicationContext());
		deviceClient.init();

		// onPause dismissed the dialog and removed the task, so while it has not run both are
		// restored here. The delay restarts from 3000 ms: a resume 1000 ms after creation removes
		// the task posted in initViews and fires it 3000 ms later.
		if (initPending) {
			messageHandler.removeCallbacks(initTask);
			messageHandler.postDelayed(initTask, 3000);
			loadingDialog.show();
		}

		// This check runs after the task is scheduled, so a lost Wi-Fi connection is handed to
		// NetworkUtils without cancelling the pending switch.
		if (!WifiUtil.isSavedWifiConnected(wifiManager, this)) {
			NetworkUtils.handleWifiDisconnected(DvrFileBrowserActivity.this);
			return;
		}

	}

	protected void initViews() {
		initTitleBar();
		tabLayout = (SmartTabLayout) findViewById(R.id.dvr_tab);
		viewPager = (ViewPager) findViewById(R.id.dvr_viewpager);

		// The loading dialog cannot be cancelled by the user; it closes only in enterPlayback's
		// onAfter or in onPause.
		loadingDialog = LoadingDialogHelper.createLoadingDialog(this, getString(R.string.rem_loading), true);
		loadingDialog.setCancelable(false);
		// show the dialog at first
		loadingDialog.show();

		exitDialog = LoadingDialogHelper.createLoadingDialog(this, getString(R.string.rem_exit_loading), true);
		exitDialog.setCancelable(false);

		// First scheduling of initTask; onResume reposts it if the activity is paused before it
		// fires.
		messageHandler.postDelayed(initTask, 3000);

	}

	/**
	 * Enter playback mode. To ensure we can play back a video file.
	 */
	private void enterPlayback() {
        OkHttpUtils.getInstance().cancelTag("heartbeat");
		// Stopping recording is what lets the camera serve its stored files; the outcome decides
		// the flag passed to setupPager.
		CameraApi.getInstance().stopRecording(DvrApp.getInstance().getApplicationContext(),
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Logger.info("enterPlayback onError -> " + e.getMessage());
                        // On a failed request the pager is still built, with false, so the tabs
                        // appear and the fragments know the device is not ready.
                        setupPager(false);
                    }

                    @Override
                    public void onResponse(String response) {
                        // Success here means a non-null reply containing "OK"; only then is
                        // "m_playback" stored.
                        if (response != null && response.contains("OK")) {
											Preferences.putString(DvrApp.getInstance()
													.getApplicationContext(), "c_model", "m_playback");
                            setupPager(true);
                        } else {
                            setupPager(false);
                        }
                        Logger.info("enterPlayback onResponse -> " + response);
                    }

                            @Override
                            public void onAfter() {
                                super.onAfter();
                                // onAfter closes the loading dialog whether the request succeeded
                                // or failed.
                                loadingDialog.dismiss();
									}
								});
	}

	/**
	 * Index 0 holds the cycle videos and index 1 the event videos; the title order must match the
	 * cases in BrowserPagerAdapter.getItem.
	 */
	private void setupPager(boolean isConnected) {
		// With two pages, a limit of 1 keeps both fragments alive whichever tab is shown.
		viewPager.setOffscreenPageLimit(1);
		String[] titles = new String[] { getString(R.string.dvr_video_cycle),
				getString(R.string.dvr_video_event) };
		viewPager.setAdapter(new BrowserPagerAdapter(getSupportFragmentManager(), titles, isConnected));
		// The listener is added once, because enterPlayback and hence setupPager run at most once.
		viewPager.addOnPageChangeListener(this);
		tabLayout.setViewPager(viewPager);
	}

	private void initTitleBar() {
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getString(R.string.dvr_video_playback));
		leftLayout = (FrameLayout) findViewById(R.id.fr_tv_left);
		rightLayout = (FrameLayout) findViewById(R.id.fr_tv_right);

		leftText = (TextView) findViewById(R.id.tv_left);
		leftLayout.setOnClickListener(this);

		rightImage = (ImageView) findViewById(R.id.iv_right);
		rightImage.setImageResource(R.drawable.fengxiang);
		findViewById(R.id.tv_right).setVisibility(View.INVISIBLE);

		// The right-hand area, which holds the camera switch, stays hidden, so its click case is
		// not reached from the visible title bar.
		rightLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onPause() {
		super.onPause();

        Logger.debug("---this is onPause");

		// Both dialogs are dismissed and the pending task removed while paused. initPending stays
		// true, so onResume shows the dialog and reposts the task.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
		}

		if (initTask != null) {
			messageHandler.removeCallbacks(initTask);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		// When the stored mode is "m_preview", or nothing is stored, the heartbeat requests are
		// left running; any other mode cancels them.
		if (Preferences.getString(getApplicationContext(), "c_model",
				"m_preview").equals("m_preview")) {
			return;
		}

        OkHttpUtils.getInstance().cancelTag("heartbeat");
	}

	@Override
	public void onFragmentInteraction(Uri uri) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {

		// Opening the event tab clears any selection on the cycle tab and asks the event fragment
		// to refresh. Any other position clears the event tab's selection instead.
		if (position == 1 && exigencyFragment != null) {
			if (cycleFragment != null && cycleFragment.adapter != null) {
				cycleFragment.adapter.clearSelection();
			}

			exigencyFragment.refreshIfNeeded();
			
			Logger.debug("---onPageSelected--DvrFileBrowserActivity--" + position);
			
		} else {
			
			Logger.debug("---onPageSelected-DvrFileBrowserActivity--" + position);
			if (exigencyFragment != null && exigencyFragment.adapter != null) {
				exigencyFragment.adapter.clearSelection();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fr_tv_left:

			// The preview mode is stored before the message is sent, so it is recorded even while
			// the switch is delayed.
			Preferences.putString(DvrApp.getInstance().getApplicationContext(),
					"c_model", "m_preview");

			// While a download or playback is active, the exit dialog is shown and the switch to
			// preview is delayed by 4000 ms; otherwise it is sent at once.
			if (DvrApp.isDownloadActive || DvrApp.isPlaybackActive) {
				if (exitDialog != null && !exitDialog.isShowing()) {
					exitDialog.show();
				}
				messageHandler.sendEmptyMessageDelayed(MSG_PREVIEW, 4000);
			} else {
				messageHandler.sendEmptyMessage(MSG_PREVIEW);
			}
			break;

		case R.id.fr_tv_right:
			showCameraMenu();
			break;

		default:
			break;
		}

	}

	/**
	 * Switch of front camera and rear camera.
	 */
	private void showCameraMenu() {
		View menuView = getLayoutInflater().inflate(R.layout.switch_camera_menu, null);
		// The popup is 120 by 132 dp converted to pixels and focusable; each menu item dismisses
		// it before switching cameras.
		final PopupWindow pw = new PopupWindow(menuView, DensityUtils.dpToPx(this, 120), DensityUtils.dpToPx(this, 132), true);
		pw.setBackgroundDrawable(new BitmapDrawable());
		TextView front = (TextView) menuView.findViewById(R.id.switch_front);
		front.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
                switchCamera(true);
            }
        });
		TextView back = (TextView) menuView.findViewById(R.id.switch_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pw.dismiss();
				switchCamera(false);
			}
		});

		// Drops down directly under the right-hand title-bar area with no offset.
		pw.showAsDropDown(rightLayout, 0, 0);
	}

    /**
     * Change the display of video streams.
     *
     * @param front the front or back camera.
     */
    public void switchCamera(final boolean front) {
			// Sends the front or back choice to the camera; the reply is only logged and errors
			// are ignored.
			CameraApi.getInstance().setFlag(this, front, new StringCallback() {
				@Override
				public void onError(Call call, Exception e) {
				}

				@Override
				public void onResponse(String response) {
					Logger.debug(response + "----this is switch  camera");
					response.contains(AppConfig.RESPONSE_OK);
				}
			});
    }
    
    @Override
    public void onBackPressed() {
		// Repeats the left-button logic and does not call super.onBackPressed, so back closes the
		// activity only through MSG_PREVIEW's finish.
		Preferences.putString(DvrApp.getInstance().getApplicationContext(),
				"c_model", "m_preview");

		if (DvrApp.isDownloadActive || DvrApp.isPlaybackActive) {
			if (exitDialog != null && !exitDialog.isShowing()) {
				exitDialog.show();
			}
			messageHandler.sendEmptyMessageDelayed(MSG_PREVIEW, 4000);
		} else {
			messageHandler.sendEmptyMessage(MSG_PREVIEW);
		}
	}

	/**
	 * Supplies the two tab fragments and passes the outcome of enterPlayback to them through
	 * playbackOk.
	 */
	public class BrowserPagerAdapter extends FragmentPagerAdapter {

		String[] titles;
		boolean playbackOk;

		public BrowserPagerAdapter(FragmentManager fm, String[] titles, boolean canPlay) {
			super(fm);
			this.titles = titles;
			this.playbackOk = canPlay;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions run from 0 to titles.length - 1 as the pager asks; any other position
			// throws.
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int index) {

			Fragment fragment = null;

			switch (index) {
			case 0:
				// Fragments are cached in the activity's fields, so the flag is applied only when
				// a fragment is first made; a cached fragment keeps its old value.
				if (cycleFragment == null) {
					cycleFragment = CycleVideoFragment.newInstance(1);
					cycleFragment.isConnected = playbackOk;
				}
				fragment = cycleFragment;
				break;

			case 1:
				if (exigencyFragment == null) {
					exigencyFragment = ExigencyVideoFragment.newInstance(1);
					exigencyFragment.deviceReady = playbackOk;
				}
				fragment = exigencyFragment;
				break;

			default:
				// An index other than 0 or 1 returns null; getCount keeps the pager at two pages.
				break;
			}
			return fragment;
		}
	}

}
