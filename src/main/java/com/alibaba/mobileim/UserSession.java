package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.LoginParam;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.contact.BaseContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.ContactManagerImpl;
import com.alibaba.mobileim.lib.presenter.config.AccountSession;
import com.alibaba.mobileim.lib.presenter.config.TribePresenter;
import com.alibaba.mobileim.utility.AccountCache;
import com.alibaba.wxlib.thread.BackgroundExecutor;

/**
 * One user's session of the kit (an app key and a user id): its channel account, its login
 * presenter and its contact service. The kit's login service ({@code w.a()}).
 */
public class UserSession {

	private final String userId;
	private final String appKey;
	private final Account account;
	private final TribePresenter presenter;
	private final ContactManagerImpl contactProvider;

	UserSession(String userId, String appKey) {
		this.userId = userId;
		this.appKey = appKey;
		account = new Account(userId, new LoginParam(userId, null));
		presenter = new TribePresenter(account);
		presenter.setSession(this);
		contactProvider = new ContactManagerImpl();
		contactProvider.bindAccount(presenter);
		presenter.init();
	}

	public String getUserId() {
		return userId;
	}

	public String getAppKey() {
		return appKey;
	}

	/** The login presenter of this user. */
	public TribePresenter getPresenter() {
		return presenter;
	}

	/** The contact service: contacts, profiles and blacklist of this user. */
	public BaseContactManager getContactProvider() {
		return contactProvider;
	}

	/**
	 * Logs in with the given parameter (user id and password): the result reaches the listener.
	 * The app key's user id prefix is learned first (a request to the prefix-rule service, so off
	 * the main thread), and the user logs in under the long id (prefix and user id). The session
	 * becomes the current one, and the process's profile cache fetches for it.
	 */
	public void a(final LoginParam param, final CallbackListener listener) {
		AccountManager.getInstance().setSession(this);
		contactProvider.bindAccount(presenter);
		BackgroundExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				AccountCache.addAppKey(appKey);
				param.setUserId(AccountCache.buildKey(appKey, param.getUserId()));
				account.setLoginParam(param);
				account.setLongUserId(param.getUserId());
				presenter.sendPacketWithTimeout(listener, AccountSession.DEFAULT_TIMEOUT_MS);
			}
		});
	}
}
