/*
 * Receives callbacks from the WeChat SDK and turns each one into either a login or a share report.
 * onCreate and onNewIntent hand the intent to the shared wxApi, which calls back onReq or onResp
 * on this activity. A successful auth response starts a callback chain: the code becomes a token,
 * the token becomes a profile in requestWeiXinInfo, and loginWithWeiXin then stores the user in
 * DvrApp and starts loadUserInfo and uploadOssToken. The progressHud and loginService fields are
 * set in onResp and read by the later steps, so the chain depends on onResp running first.
 */
package com.dramedor.auto.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.dramedor.auto.R;
import com.dramedor.auto.api.ILogin;
import com.dramedor.auto.api.impl.ArticleImpl;
import com.dramedor.auto.api.impl.OtherLoginImpl;
import com.dramedor.auto.app.DvrApp;
import com.dramedor.auto.dao.OtherAppKeyDao;
import com.dramedor.auto.dao.UploadTokenDao;
import com.dramedor.auto.event.BooleanHolder;
import com.dramedor.auto.model.OtherAppKey;
import com.dramedor.auto.model.WeiXinInfo;
import com.dramedor.auto.model.WeiXinKey;
import com.dramedor.auto.model.WeiXinToken;
import com.dramedor.auto.net.HttpCallback;
import com.dramedor.auto.net.response.LoadUploadTokenOauthOssRsp;
import com.dramedor.auto.net.response.WeiXinLoginRsp;
import com.dramedor.auto.utils.PreferenceUtils;
import com.dramedor.auto.utils.ToastUtils;
import com.google.gson.Gson;
import com.vallator.tdraccount.sdk.ResultCallback;
import com.vallator.tdraccount.sdk.api.provide.UserProvide;
import com.vallator.tdraccount.sdk.database2.UserDao;
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;
import com.vallator.tdraccount.sdk.entity.User;
import com.vallator.tdraccount.sdk.util.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Public and static, so it outlives this activity. Each onCreate replaces it with a client
	 * registered under the stored app id, and onNewIntent reuses whichever instance is current.
	 */
	public static IWXAPI wxApi;
	private SVProgressHUD progressHud;
	/**
	 * Assigned in onResp on a successful auth and reused by requestWeiXinInfo and loginWithWeiXin,
	 * which must therefore run only after that assignment.
	 */
	private ILogin loginService ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The stored credentials supply the app id for the SDK client; the secret is copied into
		// weiXinKey, but only the app id is passed on.
		OtherAppKey weixin = OtherAppKeyDao.getInstance().getOtherAppKey((WXEntryActivity.this));
		WeiXinKey weiXinKey = new WeiXinKey();
		weiXinKey.setAppId(weixin.getWxAppId());
		weiXinKey.setSecretId(weixin.getWxSecretId());
		wxApi = WXAPIFactory.createWXAPI(this,weiXinKey.getAppId(), false);
		wxApi.registerApp(weiXinKey.getAppId());
		// Dispatches the launching intent to onReq or onResp below; without this call, the result
		// that WeChat sent back would never be read.
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the newest callback when the
		// existing activity is reused instead of recreated.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are not handled; the activity simply closes.
		finish();
	}

	// An auth response continues the WeChat login; any other response is treated as a share result.
	@Override
	public void onResp(BaseResp resp) {
		if(resp instanceof  SendAuth.Resp) {
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					ToastUtils.showToast(WXEntryActivity.this,getString(R.string.errcode_deny), Toast.LENGTH_LONG);
					finish();
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					ToastUtils.showToast(WXEntryActivity.this,getString(R.string.errcode_cancel), Toast.LENGTH_LONG);
					finish();
					break;
				case BaseResp.ErrCode.ERR_OK:
					try {
						// The progress overlay stays up through the whole token, profile and login
						// chain and is dismissed after user info loads or when a step fails.
						progressHud = new SVProgressHUD(WXEntryActivity.this);
						progressHud.showWithProgress(getString(R.string.rem_login), SVProgressHUD.SVProgressHUDMaskType.ClearCancel);
						// The one-time authorization code is what the first request exchanges for
						// a token.
						String code = ((SendAuth.Resp) resp).code;
						loginService = OtherLoginImpl.getInstance();
						// Login runs in three network steps: code to token, token to profile,
						// profile to account login. Failures in any step dismiss the overlay, show
						// a message and close the activity.
						loginService.requestWeiXinTokenByCode(this, code, new HttpCallback() {
							@Override
							public void onBefore() {

							}

							@Override
							public void onSuccess(Object result) {
								WeiXinToken weiXinToken = (WeiXinToken) result;
								requestWeiXinInfo(weiXinToken);
							}

							@Override
							public void onNetWorkError() {
								showLoginFailure();
							}

							@Override
							public void onAfter() {

							}

							@Override
							public void onFailure(Object errorCode, Object message) {
								showLoginFailure();
							}



						});
					} catch (Exception e) {
						// If creating the overlay or starting the request throws, the activity
						// closes without showing a message.
						finish();
					}


					break;
				default:
					ToastUtils.showToast(WXEntryActivity.this,getString(R.string.errcode_unknown), Toast.LENGTH_LONG);
					finish();
					break;
			}
	}else{
			//分享成功
			if(resp.errCode==BaseResp.ErrCode.ERR_OK){
				// The article id and share type come from preferences, so the screen that started
				// the share must have saved them under these keys; the defaults are an empty id
				// and type 1.
				String articleId = (String) PreferenceUtils.getValue(WXEntryActivity.this,"share_articleid","");
				int shareType=(int) PreferenceUtils.getValue(WXEntryActivity.this,"share_type",1);
				// Shares made while logged out are not reported, but the activity still closes
				// below.
				if(DvrApp.getInstance().loginUser!=null){
					ArticleImpl.getInstance().shareArticleOut(WXEntryActivity.this, DvrApp.getInstance().loginUser.userId, DvrApp.getInstance().loginUser.token, articleId, shareType, new HttpCallback() {
						@Override
						public void onBefore() {

						}

						@Override
						public void onSuccess(Object result) {
							// Uses the application context because this activity is finished right
							// after the request is sent, before the reply arrives.
							ToastUtils.showToast(DvrApp.getInstance().getApplicationContext(), DvrApp.getInstance().getApplicationContext().getString(R.string.share_article_out_ok), Toast.LENGTH_SHORT);
						}

						@Override
						public void onNetWorkError() {

						}

						@Override
						public void onAfter() {

						}

						@Override
						public void onFailure(Object errorCode, Object message) {

						}
					});
				}
			}
			// Runs for every share result, success or not, right after the report request is sent,
			// without waiting for its reply.
			finish();
		}
	}

	private void requestWeiXinInfo(WeiXinToken weiXinToken){
		// The token's access token and open id identify the WeChat user whose profile is fetched.
		loginService.requestWeiXinInfoByToken(DvrApp.getInstance().getApplicationContext(), weiXinToken.getAccess_token(), weiXinToken.getOpenid(), new HttpCallback() {
			@Override
			public void onBefore() {

			}

			@Override
			public void onSuccess(Object result) {
				WeiXinInfo info = (WeiXinInfo) result;
				loginWithWeiXin(info);
			}

			@Override
			public void onNetWorkError() {
				showLoginFailure();
			}

			@Override
			public void onAfter() {

			}

			@Override
			public void onFailure(Object errorCode, Object message) {
				showLoginFailure();
			}


		});
	}

	private void loginWithWeiXin(final WeiXinInfo info){

		 	// The stored push token defaults to an empty string and is sent together with the
		 	// profile and DvrApp's address.
		 	String umToken= (String) PreferenceUtils.getValue(WXEntryActivity.this,"umToken","");
			loginService.requestLoginWeiXin(this,info, DvrApp.getInstance().address,umToken,null , new HttpCallback() {

			@Override
			public void onBefore() {

			}

			@Override
			public void onSuccess(Object result) {
				WeiXinLoginRsp rsp = (WeiXinLoginRsp) result;
                DvrApp app= DvrApp.getInstance();
				// Marks the app as logged in and builds the current user from the server's ids and
				// tokens plus the WeChat nickname and avatar. loadUserInfo later replaces the name
				// and picture.
				app.loginState = 1;
                app.loginUser = new CurrentLoginUser(rsp.getUserId(), info.getNickname(), info.getHeadimgurl(), rsp.getIMAppId(), rsp.getIMAppToken(), rsp.getToken(), rsp.getRefreshToken(), 0,rsp.getExpiresIn(),rsp.getUmTags());
				final String tags=rsp.getUmTags();
				if(!TextUtils.isEmpty(tags)){
					// A tag string such as "a,b" becomes the array {"a","b"}. It is handed to the
					// push agent on a background thread, where any exception is only printed, so
					// login carries on.
					final String[] tagsArr = tags.split(",");
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								PushAgent.getInstance(DvrApp.getInstance().getApplicationContext()).getTagManager().a(tagsArr);
							}catch (Exception e){
                             e.printStackTrace();
							}
						}
					}).start();

				}
                // Both follow-ups start together. Only loadUserInfo dismisses the overlay and
                // closes the activity, while uploadOssToken runs on its own.
                loadUserInfo(app.loginUser);
                uploadOssToken(app.loginUser);
			}

			@Override
			public void onNetWorkError() {
				showLoginFailure();
			}

			@Override
			public void onAfter() {

			}

			@Override
			public void onFailure(Object errorCode, Object message) {
				showLoginFailure();
			}


		});
	}

	/**
	 * Shared by every failing step of the login chain. The null check covers the case where no
	 * overlay was created.
	 */
	private void showLoginFailure(){
		if(progressHud!=null){
			progressHud.dismiss();
		}
		ToastUtils.showToast(WXEntryActivity.this,getString(R.string.errcode_unknown), Toast.LENGTH_LONG);
		finish();
	}

	private void uploadOssToken(CurrentLoginUser loginUser){
		// A cached upload token is only logged as JSON. A new one is requested only when none is
		// stored, and its reply is ignored.
		LoadUploadTokenOauthOssRsp ossTokenRsp=UploadTokenDao.getInstance().get(WXEntryActivity.this);
		if(ossTokenRsp!=null){
			Logger.log(new Gson().toJson(ossTokenRsp));
		}else{
			ArticleImpl.getInstance().loadUploadTokenOauthOss(this, loginUser.userId, loginUser.token, new HttpCallback() {
				@Override
				public void onBefore() {

				}

				@Override
				public void onSuccess(Object result) {

				}

				@Override
				public void onNetWorkError() {

				}

				@Override
				public void onAfter() {

				}

				@Override
				public void onFailure(Object errorCode, Object message) {

				}
			});
		}
	}

	private void loadUserInfo(CurrentLoginUser loginUser){
		UserProvide.getInstance().getUserInfo(this, loginUser.userId, loginUser.token,new ResultCallback() {
			@Override
			public void onResult(Object o, Object error) {

			}

			@Override
			public void onSuccess(Object args) {
				DvrApp app= DvrApp.getInstance();
				// Takes the nickname and head picture for the current user id from the local user
				// table, replacing the values that came from WeChat.
				User dbUser = UserDao.getInstance().getUserById(DvrApp.getInstance().getApplicationContext(), app.loginUser.userId);
				app.loginUser.username = dbUser.nickname;
				app.loginUser.userHeadPic = dbUser.headpic;
				BooleanHolder t=new BooleanHolder(true);
				// Posts true on the default EventBus for any BooleanHolder subscriber, then closes
				// the overlay and the activity, which ends the login chain.
				EventBus.getDefault().post(t);
				progressHud.dismiss();
				finish();
			}

			@Override
			public void onComplete() {

			}
		});
	}

}
