/*
 * Pages through local images collected from the share folder and then the hidden share folder, and
 * lets the user share, publish or delete the image on screen. Before sharing or publishing, if the
 * saved Wi-Fi is connected, the camera is sent startRecording when the stored c_model is
 * m_playback. Then connectSavedWifi is called and UdpService is stopped. onPageScrolled refreshes
 * currentIndex and currentFile from the pager, and share, publish and delete all act on those two
 * fields. After a delete, refreshAfterDelete posts an event, rebuilds every page and closes the
 * screen when no files remain.
 */
package com.dramedor.auto.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.event.FileBrowserHolder;
import com.dramedor.auto.ui.device.UdpService;
import com.dramedor.auto.ui.widget.LocalShareDialog;
import com.dramedor.auto.utils.BitmapUtils;
import com.dramedor.auto.utils.FileUtils;
import com.google.gson.Gson;
import com.vallator.tdraccount.sdk.util.Logger;
import com.zhy.http.okhttp.callback.StringCallback;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;
import dvr.vallator.com.ait_wifi_lib.api.CameraApi;
import dvr.vallator.com.ait_wifi_lib.api.LocalFileProvider;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import dvr.vallator.com.ait_wifi_lib.util.WifiUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ImageDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private int startPosition;
	/**
	 * Compared against AppConfig2.SHARE_PIC_DIR when loading pages and when deleting; null selects
	 * the plain local delete path.
	 */
	private String folderPath;

	/**
	 * Pager positions index straight into this list, so its order is the page order.
	 */
	private List<FileBrowser> fileList;

	private ViewPager viewPager;
	private ImageButton publishButton;
	private ImageButton shareButton;
	private ImageButton deleteButton;
	private DetailsPagerAdapter pagerAdapter;
	private static final int MAX_PAGES = 3;
	/**
	 * The file shown on screen as last seen by onPageScrolled, and the target of share, publish
	 * and delete.
	 */
	private FileBrowser currentFile;
	private int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display from turning off while this screen is open.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.image_details);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		fileList = LocalFileProvider.getInstance().listImages(AppConfig2.SHARE_PIC_DIR);
		List<FileBrowser> hiden1List = LocalFileProvider.getInstance().listImages(AppConfig2.HIDDEN_SHARE_PIC_DIR);
		// The hidden-folder images are appended after the share-folder ones, so the share-folder
		// images take positions 0 to n-1.
		fileList.addAll(hiden1List);

		// Read under "image_position" and used as an index into the combined list.
		startPosition = intent.getIntExtra("image_position", 0);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		showLoading(true, "");
		setRightImage(R.drawable.fengxiang, true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareFile();
			}

		});

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// ViewPager raises any limit below 1 to 1, so neighbouring pages are still kept alive.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setPageMargin(5);
		pagerAdapter = new DetailsPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(startPosition);
		viewPager.addOnPageChangeListener(this);
		viewPager.setEnabled(false);
		// 1-based title: starting at 0 with four files shows "1/4".
		setPageTitle((startPosition + 1) + "/" + fileList.size());

		publishButton = (ImageButton) findViewById(R.id.ib_publish);
		shareButton = (ImageButton) findViewById(R.id.ib_share);
		deleteButton = (ImageButton) findViewById(R.id.ib_delete);
		publishButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_publish :
				publishFile();
				break;
			case R.id.ib_share :
				shareFile();
				break;
			case R.id.ib_delete :
				confirmDelete();
				break;
		}
	}

	private void shareFile() {
		// The camera request and reconnect only happen when the saved Wi-Fi is connected;
		// otherwise the share dialog opens straight away.
		if (WifiUtil.isSavedWifiConnected(wifiManager, this)) {
			// In m_playback mode, the camera is sent startRecording, and the stored mode is set
			// back to m_preview only when the response contains RESPONSE_OK.
			if (Preferences.getValue(this, "c_model", "m_preview").equals("m_playback")) {
				CameraApi.getInstance().startRecording(this, new StringCallback() {
					@Override
					public void onResponse(String response) {
						if (response.contains(AppConfig.RESPONSE_OK)) {
							Preferences.putValue(ImageDetailsActivity.this, "c_model", "m_preview");
						}
					}

					@Override
					public void onAfter() {
						super.onAfter();
						// The reconnect and service stop sit in onAfter, not onResponse, so they
						// don't depend on the response text.
						WifiUtil.connectSavedWifi(wifiManager, ImageDetailsActivity.this, false);
						stopService(new Intent(ImageDetailsActivity.this, UdpService.class));
					}

					@Override
					public void onError(Call call, Exception e) {
					}
				});
			} else {
				WifiUtil.connectSavedWifi(wifiManager, this, false);
				stopService(new Intent(this, UdpService.class));
			}
		}
		// The dialog opens right away with the current file path and 1, without waiting for the
		// camera request or reconnect above.
		new LocalShareDialog(ImageDetailsActivity.this, currentFile.filePath, 1).show();
	}

	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.sure_delete_photo));
		builder.setTitle(getString(R.string.prompt));
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// With no folderPath, the local file is deleted directly. Otherwise a key is sent
				// through formatStorage: for the share folder it is "/SD/Photo/F/" plus the file
				// name (for a.jpg, "/SD/Photo/F/a.jpg"), and for other folders it is the bare file
				// name.
				if (folderPath == null) {
					FileUtils.deleteFile(currentFile.filePath);
					fileList.remove(currentFile);
					refreshAfterDelete();
					Logger.log("del:" + currentFile.filePath);
				} else {
					String mFileKey = "";
					String rootPath = "/SD/Photo/F/";
					if (AppConfig2.SHARE_PIC_DIR.equals(folderPath)) {
						mFileKey = rootPath + currentFile.fileName;
					} else {
						mFileKey = currentFile.fileName;
					}

					CameraApi.getInstance().formatStorage(ImageDetailsActivity.this, mFileKey, new StringCallback() {
						@Override
						public void onResponse(String response) {
							Logger.log("delSingleFile onResponse=" + response);
						}

						@Override
						public void onAfter() {
							super.onAfter();
							// The local copy under folderPath is deleted and the entry dropped
							// inside onAfter, so that step does not depend on the response text.
							FileUtils.deleteFile(folderPath + File.separator + FileUtils.getFileName(currentFile.filePath));
							fileList.remove(currentFile);
							refreshAfterDelete();
							Logger.log("delSingleFile onAfter");
						}

						@Override
						public void onError(Call call, Exception e) {
						}
					});
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Because the deleted entry is gone, the next file slides into currentIndex. Deleting index 2
	 * of five leaves four and shows the former index 3 as "3/4". When the list is empty, a long
	 * toast is shown and the activity finishes.
	 */
	private void refreshAfterDelete() {
		showShortToast(getString(R.string.rem_video_deleted));
		postDeleteEvent();
		pagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(currentIndex);
		setPageTitle((currentIndex + 1) + "/" + fileList.size());
		if (fileList.size() == 0) {
			showLongToast(getString(R.string.photo_delete_complete));
			finish();
		}
	}

	/**
	 * Posts the removed FileBrowser on the default EventBus, wrapped in a FileBrowserHolder.
	 */
	private void postDeleteEvent() {
		FileBrowserHolder holder = new FileBrowserHolder();
		holder.fileBrowser = currentFile;
		EventBus.getDefault().post(holder);
		Logger.log("notiEventDelete:" + new Gson().toJson(currentFile));
	}

	/**
	 * Assigned in initData and read by the Wi-Fi checks before sharing and publishing.
	 */
	WifiManager wifiManager;

	private void publishFile() {
		if (WifiUtil.isSavedWifiConnected(wifiManager, this)) {
			if (Preferences.getValue(this, "c_model", "m_preview").equals("m_playback")) {
				CameraApi.getInstance().startRecording(this, new StringCallback() {
					@Override
					public void onResponse(String response) {
						if (response.contains(AppConfig.RESPONSE_OK)) {
							Preferences.putValue(ImageDetailsActivity.this, "c_model", "m_preview");
						}
					}

					@Override
					public void onAfter() {
						super.onAfter();
						WifiUtil.connectSavedWifi(wifiManager, ImageDetailsActivity.this, false);
						stopService(new Intent(ImageDetailsActivity.this, UdpService.class));
					}

					@Override
					public void onError(Call call, Exception e) {
					}
				});
			} else {
				WifiUtil.connectSavedWifi(wifiManager, this, false);
				stopService(new Intent(this, UdpService.class));
			}
		}

		// A login state other than 1 sends the user to LoginActivity instead.
		if (DvrApp.getInstance().getLoginState() != 1) {
			startActivity(new Intent(ImageDetailsActivity.this, LoginActivity.class));
		} else {
			// ShareArticleActivity receives a one-element ArrayList holding only the current file
			// under "file_list", plus "file_type" 2. The local fileList here hides the field of
			// the same name.
			Intent intent = new Intent(this, ShareArticleActivity.class);
			List<FileBrowser> fileList = new ArrayList<FileBrowser>();
			fileList.add(currentFile);
			intent.putExtra("file_list", (ArrayList<FileBrowser>) fileList);
			intent.putExtra("file_type", 2);
			startActivity(intent);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Uses getCurrentItem instead of the position argument, because during a drag that
		// argument is the leftmost visible page, not the selected one.
		currentIndex = viewPager.getCurrentItem();
		currentFile = fileList.get(currentIndex);
	}

	@Override
	public void onPageSelected(int position) {
		Logger.log("currentPage=" + position);
		// Keeps the 1-based title in step with the selected page.
		setPageTitle((position + 1) + "/" + fileList.size());
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	class DetailsPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new PhotoView is built each time, and every Glide load below skips both the memory
			// and disk caches, so each page decodes its image afresh.
			final PhotoView imageView = new PhotoView(ImageDetailsActivity.this);
			imageView.enable();
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			final FileBrowser fb = fileList.get(position);

			// For the share folder, a file with downLoadStatus 1 is loaded from its copy at
			// folderPath/filename. Any other file is loaded from filePath into a SimpleTarget that
			// requests Integer.MAX_VALUE width and height, then shown, saved to localPath and
			// marked 1, so later loads read the local copy.
			if (AppConfig2.SHARE_PIC_DIR.equals(folderPath)) {
				final String localPath = folderPath + File.separator + FileUtils.getFileName(fb.filePath);
				if (fb.downLoadStatus == 1) {
					Glide.with(ImageDetailsActivity.this).load(localPath)
							.asBitmap()
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.skipMemoryCache(true) //不做内存缓存
							.into(imageView);
				} else {
					Glide.with(ImageDetailsActivity.this).load(fb.filePath)
							.asBitmap()
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.skipMemoryCache(true) //不做内存缓存
							.into(new SimpleTarget<Bitmap>(Integer.MAX_VALUE, Integer.MAX_VALUE) { // 设置图片宽高

						@Override
						public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
							imageView.setImageBitmap(bitmap);
							BitmapUtils.saveBitmap(bitmap, localPath);
							fb.downLoadStatus = 1;
						}
					});
				}

			} else {
				Glide.with(ImageDetailsActivity.this).load(fb.filePath)
						.asBitmap()
						.diskCacheStrategy(DiskCacheStrategy.NONE)
						.skipMemoryCache(true) //不做内存缓存
						.into(imageView);
			}

			// The tag records which list position this view shows.
			imageView.setTag(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page,
			// which refreshAfterDelete relies on once an entry has been removed from fileList.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
