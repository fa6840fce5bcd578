/*
 * Drives an introduction pager over a fixed list of page views, adding and removing them in the
 * ViewPager as pages are needed. The last page's start button, found inside the pager, records in
 * shared preferences that the introduction was shown, then opens MainActivity and finishes the
 * host activity. No pager state is saved or restored.
 */
package com.dramedor.auto.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dramedor.auto.MainActivity;
import com.dramedor.auto.R;

import java.util.List;

/**
 * user can just swipe by follow the index
 * 
 */
public class GuidePagerAdapter extends PagerAdapter {
	/**
	 * list of pages
	 */
	private List<View> views;
	/**
	 * parent activity
	 */
	private Activity activity;
	/**
	 * name of the preference
	 */
	private static final String PREFS_NAME="vallator";
	/**
	 * if the introduction has showed
	 */
	private static final String KEY_SHOW_INTRODUCTION = "is_show_introduction";
	
	public GuidePagerAdapter(List<View> views,Activity activity) {
		this.views = views;
		this.activity = activity;
		
	}
	/**
	 * Removes the view by position from the same list, so the list must not change while the pager
	 * shows it.
	 */
	@Override
	public void destroyItem(View view , int position, Object arg2) {
		((ViewPager)view).removeView(views.get(position));
	}
	@Override
	public void finishUpdate(View arg0) {
		
	}
	@Override
	public int getCount() {
		if (views != null) {
			return views.size();
		}
		return 0;
	}
	/**
	 * Pages are inserted at child index 0. The returned key is the page view itself, matched by
	 * identity in isViewFromObject.
	 */
	@Override
	public Object instantiateItem(View view, int position) {
		((ViewPager)view).addView(views.get(position), 0);
		// Only the last page wires the button. findViewById searches the whole pager, so the
		// button id must be in a page already added.
		if (position == views.size() - 1) {
			ImageView mStartWeiboImageButton = (ImageView) view
					.findViewById(R.id.iv_start_weibo);
			mStartWeiboImageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The preference is written before the activity finishes, so the flag is
					// stored even as the screen closes.
					markIntroductionShown();
					launchMain();
				}
			});
		}
		return views.get(position);
	}
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0==arg1;
	}
	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		
	}
	@Override
	public Parcelable saveState() {
		// Returning null means the pager has no adapter state to restore.
		return null;
	}
	@Override
	public void startUpdate(View arg0) {
		
	}
	
	private void launchMain(){
		Intent mainIntent = new Intent(activity, MainActivity.class);
		activity.startActivity(mainIntent);
		activity.finish();
	}
	
	private void markIntroductionShown() {
		SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_SHOW_INTRODUCTION, true);
		// commit writes synchronously and returns only after the value is stored.
		editor.commit();
	}

}
