/*
 * Pages through advertisements as full-size images, building a fresh ImageView for each page. The
 * image comes from the ad's picture URL, or a bundled backup image when that URL is empty. Tapping
 * a page whose link is non-empty opens VallatorWebViewActivity with that link. The ImageView is
 * both added to the container and returned as the page key, which isViewFromObject and destroyItem
 * depend on.
 */
package com.dramedor.auto.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dramedor.auto.R;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.model.Advertisement;
import com.dramedor.auto.ui.activity.VallatorWebViewActivity;

import java.util.List;

public class BannerAdapter extends PagerAdapter{

	private List<Advertisement> advertisements;
	private Context context;
	
	public BannerAdapter(Context context, List<Advertisement> advertisements) {
		this.advertisements = advertisements;
		this.context = context;
		
	}

	@Override
	public int getCount() {
		// A null list gives zero pages instead of failing.
		if (this.advertisements != null){
			return this.advertisements.size();
		}
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object arg1) {
		// Page keys are the page views themselves, so an identity check matches them.
		return view == arg1;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		
		ImageView imgView = new ImageView(this.context);  
        
        //设置View的宽高  
        imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));  
        
        //设置缩放规则FIT_XY:填充  
        imgView.setScaleType(ImageView.ScaleType.FIT_XY);  
        //设置Icon
        if(!TextUtils.isEmpty(advertisements.get(position).getPic())){
        	// A gray placeholder shows while loading, and DiskCacheStrategy.SOURCE keeps the
        	// downloaded source data on disk.
        	Glide.with(context)
				.load(advertisements.get(position).getPic())
				.placeholder(new ColorDrawable(0xFF555555))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(imgView);
		}else{
			Glide.with(context)
				.load(R.mipmap.ads_backup)
				.placeholder(new ColorDrawable(0xFF555555))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(imgView);
		}
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The link is read when the tap happens, using the position captured when the page
				// was built.
				if(!TextUtils.isEmpty(advertisements.get(position).getUrl())){
					Intent intent = new Intent(context, VallatorWebViewActivity.class);
					intent.putExtra(AppConstants.IntentExtras.WEB_URL,advertisements.get(position).getUrl());
					context.startActivity(intent);
				}
			}
		});
        ((ViewGroup)container).addView(imgView); 
		// The same view is the key that destroyItem later receives and removes.
		return imgView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);
		
	}
}
