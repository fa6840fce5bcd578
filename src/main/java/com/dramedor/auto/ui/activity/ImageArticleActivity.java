/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching Intent, and lets
 * the user save the page currently shown. initView and the adapter read imageUrls, so initData
 * must have filled it first. Each page is a zoomable PhotoView filled by Glide. The save button
 * downloads the current URL again with OkHttp on an AsyncTask, writes it as a JPEG through
 * saveBitmap and toasts the outcome, while page changes only refresh the "n/total" title.
 */
package com.dramedor.auto.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramedor.auto.BaseActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.utils.ToastUtils;

import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageArticleActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private int position;

	private String[] imageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initLayout() {
		setContentView(R.layout.image_article);
	}
	
	@Override
	protected void initData() {
		Intent intent = getIntent();
		// A missing extra falls back to 0, so the gallery opens on the first image.
		position = intent.getIntExtra(AppConstants.IntentExtras.IMAGE_POSITION, 0);
		imageUrls = intent.getStringArrayExtra(AppConstants.IntentExtras.IMAGE_URLS);
	}
	
	@Override
	protected void initView() {
		showLoading(true, "");

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// Keeps one neighbour on each side alive, so at most three PhotoViews exist at once.
		viewPager.setOffscreenPageLimit(1);
		ArticlePagerAdapter pagerAdapter = new ArticlePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// Called after setAdapter so the start index has pages to land on.
		viewPager.setCurrentItem(position);
		viewPager.setOnPageChangeListener(this);
		viewPager.setEnabled(false);
		// Converts the zero-based index to a count, e.g. position 0 with five URLs shows "1/5".
		setPageTitle((position + 1) + "/" + imageUrls.length);
		setRightImage(R.mipmap.save, true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int currentItem = viewPager.getCurrentItem();
				// Read at click time, so the save follows whichever page is visible, and final so
				// the task can capture it.
				final String imageUrl = imageUrls[currentItem];
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							OkHttpClient client = new OkHttpClient();
							Request request = new Request.Builder().url(imageUrl).build();
							Response response;
							response = client.newCall(request).execute();
							// A null bitmap means the response bytes could not be decoded as an
							// image, and the save is reported as failed.
							Bitmap bmp = BitmapFactory.decodeStream(response.body().byteStream());
							if(bmp == null)
							return false;
							saveBitmap(bmp);
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						} catch (Error e2) {
							e2.printStackTrace();
							return false;
						}
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// Runs on the main thread, where the toast can be shown.
						showResult(result);
					}
					
					protected void showResult(Boolean isSucceed) {
						if(isSucceed){
							ToastUtils.showToast(ImageArticleActivity.this, getString(R.string.image_download_ok), Toast.LENGTH_SHORT);
						}else{
							ToastUtils.showToast(ImageArticleActivity.this, getString(R.string.image_download_fail), Toast.LENGTH_SHORT);
						}
					}
					
				}.execute();
			}
		});
	}
	
	public void saveBitmap(Bitmap bitmap) {
		// 创建目录夹
		String path = AppConfig2.SHARE_PIC_DIR;
		File file = new File(path);
		// mkdir creates only the last directory level. If a parent is missing, the
		// FileOutputStream below throws and the save fails.
		if(!file.exists())
			file.mkdir();
		// 定义要保存的文件
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd-HHmmss");
		long curTime = System.currentTimeMillis();
		// Names follow IMG<yyMMdd-HHmmss>F.JPG, so two saves within the same second get the same
		// name and the later one overwrites the earlier.
		String name = "IMG" + sdf.format(new Date(curTime)) + "F.JPG";
		File target = new File(file, name);
		try {
			FileOutputStream fos = new FileOutputStream(target);
			// Quality 100 is the JPEG maximum, and a false return is turned into an IOException.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos))// 向文件中写入图片
				throw new IOException("Bitmap compress failed");
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Wrapping the checked exceptions lets the caller's catch of Exception turn them into
			// a false result.
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		// The scan runs only after a successful write. The completion callback does nothing.
		MediaScannerConnection.scanFile(this, 
				new String[] { target.getAbsolutePath() }, null, 
				new MediaScannerConnection.OnScanCompletedListener() {
						@Override
						public void onScanCompleted(String path, Uri uri) {

					}
				});
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {
		// Uses the same one-based "n/total" format as the title set in initView.
		setPageTitle((position + 1) + "/" + imageUrls.length);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	class ArticlePagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoView imageView = new PhotoView(ImageArticleActivity.this);
			imageView.setBackgroundResource(R.color.black);
			imageView.enable();
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String imageUrl = imageUrls[position];
			// Opaque grey fills the page until Glide finishes loading.
			ColorDrawable cd = new ColorDrawable(0xff555555);
			Glide.with(ImageArticleActivity.this).load(imageUrl)
					.placeholder(cd)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.into(imageView);
			imageView.setTag(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem added and returned as the page key.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the view itself as the
			// key.
			return view == object;
		}
	}
}
