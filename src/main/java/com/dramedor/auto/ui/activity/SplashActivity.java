/*
 * Shows a launch screen for three seconds, then shows the agreement dialog or opens the main
 * screen, depending on a stored flag. During onCreate it also starts a one-shot location fix whose
 * result goes into the application object. It reads a colon-separated product record from
 * preferences and fires background requests. A local-info load is sent for everyone. For a
 * logged-in user with login state 1 it also sends a product upload and a profile refresh that
 * copies nickname and head picture into the in-memory user. The splash image comes from a cached
 * bitmap file when one exists, otherwise from a download of the first type-one advertisement.
 */
package com.dramedor.auto.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dramedor.auto.MainActivity;
import com.dramedor.auto.R;
import com.dramedor.auto.api.ISystem;
import com.dramedor.auto.api.impl.SystemImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.constant.AppConstants;
import com.dramedor.auto.dao.AdvertisementDao;
import com.dramedor.auto.model.Advertisement;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.ui.widget.AgreementDialog;
import com.dramedor.auto.utils.BitmapUtils;
import com.dramedor.auto.utils.LocationHelper;
import com.dramedor.auto.utils.PhoneInfoUtils;
import com.dramedor.auto.utils.PreferenceUtils;
import com.dramedor.auto.utils.ScreenUtils;
import com.dramedor.auto.utils.SystemUtils;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.database2.UserDao;
import com.vallator.tdraccount.sdk.entity.PhoneData;
import com.vallator.tdraccount.sdk.entity.User;
import com.vallator.tdraccount.sdk.util.Logger;

import dvr.vallator.com.ait_wifi_lib.util.Preferences;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class SplashActivity extends Activity {
    
    /**
     * The product fields stay empty unless initData finds a stored product record with exactly
     * five parts.
     */
    private String productType = "";
    private String extraInfo = "";
    private String productId = "";
    private String productSecret = "";
    private String productBrand = "";
    private String productBatch = "";
    
    private String userId = "";
    private String token = "";
    private String deviceId = "";
    
    private PhoneData phoneData;
    /**
     * Set only when the product record splits into five parts; the product upload is sent only
     * when this is true.
     */
    private boolean hasProductInfo = false;
    private ImageView splashImage;
    private AgreementDialog agreementDialog = null;
    /**
     * The handler is created during field initialisation on the main thread, so the delayed
     * runnable runs on the UI thread, where it can show a dialog or start an activity.
     */
    private Handler splashHandler = new Handler();
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, it closes at once, skipping layout, data
        // loading and the delayed navigation.
        if (!isTaskRoot())
        {
        	finish();
        	return;
        }
        // The layout must be set before initSplashImage, which looks up the image view inside it.
        initContentView();
        initData();
        initSplashImage();
         
        // The 3000 ms delay keeps the splash on screen. onDestroy removes the posted runnable, so
        // it does not fire if the activity is left early.
        splashHandler.postDelayed(new Runnable() {
 
            public void run() {
                //splash之后，需要给一个判断
                int aggState = (int) PreferenceUtils.getValue(SplashActivity.this, "show_agreement_key", 0);
                if (0 == aggState) {

                    // The dialog is created lazily and reused, and the isShowing check keeps a
                    // second copy from stacking on top.
                    if (null == agreementDialog) {
                        agreementDialog = new AgreementDialog(SplashActivity.this);
                    }
                    if (!agreementDialog.isShowing()) {
                        agreementDialog.show();
                    }
                } else {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, 3000L);
    }
    
    @Override
    protected void onDestroy()
    {
    	// Passing null clears every pending runnable and message on this handler, including the
    	// delayed navigation.
    	splashHandler.removeCallbacksAndMessages(null);
    	super.onDestroy();
    }
 
    protected void initContentView() {
        setContentView(R.layout.activity_splash);
    }
 
    protected void initData() 
    {
        // 定位
        startLocation();
    	 
    	// The record must have five colon-separated fields in the order type, id, secret, brand,
    	// batch. For example "A:1:s:b:7" fills all five fields, while four or six parts leave
    	// hasProductInfo false and every field empty.
    	String p_info = Preferences.getString(this,
		    		    "product_info","").trim();
    	
    	// Any exception while parsing is discarded, which leaves the default values in place.
    	try
    	{
	    	if (!TextUtils.isEmpty(p_info))
	    	{
	    		String p_s[] = p_info.split(":");
	    		if (p_s.length == 5)
	    		{
	    			hasProductInfo = true;
		    		
		    		productType = p_s[0];
		    		productId = p_s[1];
		    		productSecret = p_s[2];
		    		productBrand = p_s[3];
		    		productBatch = p_s[4];
	    		}
	    	}
    	}
    	catch(Exception e)
    	{
    		
    	}
    	
    	// userId, token and deviceId stay empty strings when nobody is logged in, and the
    	// local-info request is sent with those empty values.
    	if (DvrApp.getInstance().loginUser != null)
    	{
	    	userId = DvrApp.getInstance().loginUser.userId;
	    	token = DvrApp.getInstance().loginUser.token;  
	    	deviceId = SystemUtils.getDeviceId2(this);
    	}
    	
    	// 获取手机数据
    	phoneData = PhoneInfoUtils.getPhoneData(this);

    ISystem sysApi = SystemImpl.getInstance();
    
		// The success result is only logged and the other callbacks do nothing, so the splash
		// carries on whatever this request returns.
		sysApi.loadLocalInfo(this, userId,token,deviceId, phoneData,new HttpCallback() {
             
			@Override
            public void onSuccess(Object responseInfo) 
            {
            	Logger.log("getLocalInfo#onSuccess");
            }
             
            @Override
            public void onFailure(Object responseInfo,Object msg) 
            {
             
            }
			
			@Override
			public void onBefore() {
				
			}
			
			@Override
			public void onAfter() {
				
			}

			@Override
			public void onNetWorkError() {
				
			}
        });
    	
    	// 如果是已经登录,且有产品信息,则进行上传
		if (DvrApp.getInstance().loginUser != null 
		&& DvrApp.getInstance().getLoginState() == 1)
		{
			// The upload needs a logged-in user with login state 1 and a parsed product record.
			// All of its callbacks are empty, so its outcome has no effect on this screen.
			if (hasProductInfo)
			{
				sysApi.uploadDvrMessage(DvrApp
					.getInstance()
					.getApplicationContext(),
					DvrApp.getInstance()
					.loginUser.userId,
					DvrApp.getInstance().loginUser.token,
					extraInfo,
					productId,
					productSecret,
					productBrand,
					productType,
					productBatch, new HttpCallback() {
					 
					@Override
					public void onBefore() {
						
					}
					 
					@Override
					public void onSuccess(Object responseInfo) {
					 
					}
					 
					@Override
					public void onFailure(Object responseInfo,Object msg) {
					}
			
					@Override
					public void onAfter() {
						
					}
			
			
					@Override
					public void onNetWorkError() {
						
					}
			
					});
			}
		}
		if (DvrApp.getInstance().loginUser != null
				&& DvrApp.getInstance().getLoginState() == (1)) 
		{
			// This runs under the same login condition as the upload. On success it reads the user
			// back from the local user database by id and copies that user's nickname and head
			// picture into the in-memory login user.
			UserProvide.getInstance().getUserInfo(this,
					DvrApp.getInstance().loginUser.userId,
					DvrApp.getInstance().loginUser.token, new ResultCallback() {

						@Override
						public void onResult(Object arg0, Object arg1) {}

						@Override
						public void onSuccess(Object arg0) {
							DvrApp app=DvrApp.getInstance();
							User user= UserDao.getInstance().getUserById(SplashActivity.this, app.loginUser.userId);
							//将用户昵称保存好
							app.loginUser.username=user.nickname;
							//这个头像保存好
							app.loginUser.userHeadPic=user.headpic;
						}

						@Override
						public void onComplete() {}
					});

		}
    }
    
    protected void initSplashImage()
    {
    	splashImage = (ImageView)findViewById(R.id.iv_splash);
    	// Only the first type-one advertisement is used. When there are none, the image from the
    	// layout stays on screen.
    	List<Advertisement> adList = AdvertisementDao.getInstance().getTypeOne(this);
    	if (adList != null && !adList.isEmpty())
    	{
    		showAdImage(adList.get(0));
    	}
    }
    
    private void showAdImage(Advertisement advertisement)
    {
    	// The cache path is fixed and does not depend on the advertisement, so any bitmap already
    	// saved at that path is shown in place of a download.
    	String cacheName = new StringBuilder(AppConstants.PICTURE_DIR).append("/").append("dramedor_flash").toString();
    	Bitmap bitmap = BitmapUtils.getBitmap(cacheName);
    	if (bitmap != null)
    	{
    		splashImage.setImageBitmap(bitmap);
    	}
    	else
    	{
    		// loadAdImage receives the cache path but uses it only in its log line.
    		loadAdImage(advertisement.getPic(),cacheName);
    	}
    }
    
    private void loadAdImage(String url,String bitmapPath)
    {
    	int width = ScreenUtils.getScreenWidth(this);
        int height = ScreenUtils.getScreenHeight(this);
        
        Logger.log(width + "-" + height + "-" + bitmapPath);
        
        // Both Glide's disk cache and its memory cache are bypassed, so every call downloads the
        // image again. The target size is the full screen width and height.
        Glide.with(this).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new SimpleTarget<Bitmap>(width,height){

			@Override
			public void onResourceReady(Bitmap bitmap,GlideAnimation anim) 
			{
				showBitmap(bitmap,anim);
			}
        	
        	public void showBitmap(Bitmap bitmap,GlideAnimation anim)
        	{
        		splashImage.setImageBitmap(bitmap);
        	}
        });
    }
  
    private void startLocation() 
	{
		LocationHelper.startLocation(new BDLocationListener(){
			@Override
			public void onReceiveLocation(BDLocation location) 
			{
				DvrApp app = DvrApp.getInstance();
				 
				// Stopping the application's location client inside the first callback limits this
				// listener to a single fix.
				app.locationClient.stop();
				 
				// The value is rounded up, away from zero, to at most six decimals; for example
				// 116.4039741 becomes 116.403975. DecimalFormat follows the device locale, so the
				// replacements below turn an ASCII or full-width comma separator into a dot that
				// Double.parseDouble accepts.
				DecimalFormat util = new DecimalFormat();
				 
				util.setMaximumFractionDigits(6);
				util.setRoundingMode(RoundingMode.UP);
				 
				String longitude = util.format(location.getLongitude());// 经 度
				String latitude = util.format(location.getLatitude());// 纬 度
				 
				if (longitude.contains(",")) {
					longitude = longitude.replace(",", ".");
				}
				if (longitude.contains("，")) {
					longitude = longitude.replace("，", ".");
				}
				
				if (latitude.contains(",")) {
					latitude = latitude.replace(",", ".");
				}
				if (latitude.contains("，")) {
					latitude = latitude.replace("，", ".");
				}
				
				// If any parse fails, all four assignments are skipped and the application object
				// keeps its previous values.
				try {
					app.latitude = Double.parseDouble(longitude);
					app.longitude = Double.parseDouble(latitude);
					app.radius = location.getRadius();// 精 度
					app.city = location.getAddrStr();
				} catch (Exception e) {
					 
				}
				Logger.log(app.latitude+"/t"+app.longitude+"/t"+app.city);
			}
		});
	}
}
