/*
 * Runs the login life cycle of one IM account and owns its per-account managers. init() builds the
 * contact, tribe, conversation and read-receipt managers and registers them on one
 * ConnectionManager, together with this object and any listeners held by the account's UserState.
 * sendPacketWithTimeout starts a login or joins one in progress, queueing its listener and arming
 * loginTimeoutTask. Channel callbacks then move loginState and notify the queued listeners and the
 * LoginResultCallbacks on the main thread. The timeout task and the real results decide which
 * reports first through loggedIn and timedOut, under this object's monitor. setSession and init
 * must run before any login.
 */
package com.alibaba.mobileim.lib.presenter.config;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.image.AppConfig;
import com.alibaba.mobileim.channel.Account;
import com.alibaba.mobileim.channel.ChannelClient;
import com.alibaba.mobileim.channel.ChannelConfig;
import com.alibaba.mobileim.channel.ChannelDispatcher;
import com.alibaba.mobileim.channel.ConnectionManager;
import com.alibaba.mobileim.channel.callback.ChatCallback;
import com.alibaba.mobileim.channel.callback.CallbackListener;
import com.alibaba.mobileim.channel.callback.ContactCallback;
import com.alibaba.mobileim.channel.callback.GroupMessageCallback;
import com.alibaba.mobileim.channel.callback.MessageCallback;
import com.alibaba.mobileim.channel.callback.MessageFilterCallback;
import com.alibaba.mobileim.channel.callback.NotifyPluginCallback;
import com.alibaba.mobileim.channel.callback.OrderStatusCallback;
import com.alibaba.mobileim.channel.callback.ReadTimeCallback;
import com.alibaba.mobileim.channel.callback.RoomCallback;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.constant.WXType.WXInitState;
import com.alibaba.mobileim.channel.constant.WXType.WXLoginState;
import com.alibaba.mobileim.channel.constant.WXType.WXOnlineState;
import com.alibaba.mobileim.channel.constant.WXType.WXPwdType;
import com.alibaba.mobileim.channel.service.InetIO;
import com.alibaba.mobileim.channel.util.AlarmReceiver;
import com.alibaba.mobileim.channel.util.ChannelUtil;
import com.alibaba.mobileim.channel.util.DiagnosticLog;
import com.alibaba.mobileim.channel.util.EventReporter;
import com.alibaba.mobileim.channel.util.ImUtils;
import com.alibaba.mobileim.contact.ContactEntity;
import com.alibaba.mobileim.contact.ContactInfo;
import com.alibaba.mobileim.contact.ContactManager;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeManager;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeManager2;
import com.alibaba.mobileim.lib.presenter.contact.ContactManager2;
import com.alibaba.mobileim.lib.presenter.conversation.ConversationManager;
import com.alibaba.mobileim.lib.presenter.conversation.PresenterStore;
import com.alibaba.mobileim.lib.presenter.message.MessageManager;
import com.alibaba.mobileim.lib.presenter.message.MsgReadedHandlerMgr;
import com.alibaba.mobileim.lib.presenter.roaming.CloudMessageService;
import com.alibaba.mobileim.lib.presenter.roaming.ConversationFactory;
import com.alibaba.mobileim.lib.presenter.status.PresenterRegistry;
import com.alibaba.mobileim.lib.presenter.status.UserState;
import com.alibaba.mobileim.login.LoginErrorInfo;
import com.alibaba.mobileim.login.LoginResultCallback;
import com.alibaba.mobileim.IMSettings;
import com.alibaba.mobileim.UserSession;
import com.alibaba.mobileim.AppContext;
import com.alibaba.mobileim.utility.AccountCache;
import com.alibaba.mobileim.utility.AppInitializer;
import com.alibaba.mobileim.utility.GlobalCache;
import com.alibaba.mobileim.utility.LoginPrefs;
import com.alibaba.mobileim.utility.PreferenceUtils;
import com.alibaba.tcms.util.TcmsLog;
import com.alibaba.wxlib.exception.WXRuntimeException;
import com.alibaba.wxlib.log.LogDispatcher;
import com.alibaba.wxlib.thread.BackgroundExecutor;
import com.alibaba.wxlib.util.SysUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 账号登录的 presenter：负责登录、维护登录状态，并初始化该账号下的各个管理器。
 */
public class TribePresenter implements MessageCallback, AccountSession {
    /**
     * Supplies the app key, contact provider and settings that init, onPair and several getters
     * read, so it must be set before init.
     */
    private UserSession session;
    
    private Account account;
    private long loginStartTime;
    /**
     * Set once a real result or the timeout check has claimed the current attempt, which tells
     * loginTimeoutTask to stand down. It is read and written under this object's monitor together
     * with timedOut.
     */
    private volatile boolean loggedIn;
    /**
     * Set only by loginTimeoutTask. Once it is true, checkLoginTimeout makes any later success or
     * failure for the same attempt return early. sendPacketWithTimeout clears it when a new
     * attempt starts.
     */
    private volatile boolean timedOut;
    private ContactManager2 contactManager;
    private TribeManager2 tribeManager;
    private CloudMessageService conversationManager;
    private ConversationManager messagePresenter;
    private ConnectionManager connectionManager;
    private MsgReadedHandlerMgr readReceiptManager;
    private SharedPrefsConfigStore loginStateHelper;
    // 登出完成时回调
    private CallbackListener quitCallback;
    private String showName;
    /**
     * Every LoginResultCallback notification and every change to loginCallbacks goes through this
     * main-thread handler. The login timeout task is posted on it as well.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    
    private String channel;
    private boolean pending;
    
    /**
     * Listeners waiting on the current login. Guarded by callbackLock, they are removed once they
     * have been notified of success or failure.
     */
    private Set<CallbackListener> pendingCallbacks = new HashSet<CallbackListener>();
    private final Object callbackLock = new Object();
    /**
     * Long-lived listeners for every login event. This plain HashSet is only read or changed
     * inside runnables posted to mainHandler, so it is never touched from two threads.
     */
    private Set<LoginResultCallback> loginCallbacks = new HashSet<LoginResultCallback>();
    
    /**
     * 登录超时检查锁
     */
    private final Object timeoutLock = new Object();
    /**
     * 第一次登录
     */
    private boolean firstLogin = true;
    
    /**
     * Flags for the double-checked runs of init and startServices. They are volatile so that the
     * unlocked first check sees a run finished on another thread.
     */
    private volatile boolean initialized = false;
    private volatile boolean started = false;
    private final Object initLock = new Object();
    private final Object startLock = new Object();
    private String userId;
    private String nick;
    /**
     * onText never stores an address that matches one of these entries as the last successful
     * login address.
     */
    private final static String[] HOSTS = { "ims.im.chat.example:443",
            "ims.im.chat.example:80" };
    private boolean messageEnabled = true;
    
    private int lastErrorCode = -1;
    private int lastStatusCode = -1;
    private long lastSyncTime = 0;
    
    /**
     * Holds STATE_IDLE, STATE_LOGGING_IN or STATE_LOGGED_IN. The holder object is also the lock
     * most writers take before changing the value.
     */
    private LoginState loginState = new LoginState();
    
    /**
     * Posted on mainHandler with the login timeout. It runs under this object's monitor, the same
     * one checkLoginTimeout takes, so only one of the two can claim an attempt.
     */
    private Runnable loginTimeoutTask = new Runnable() {
        
        @Override
        public void run() {
            synchronized (TribePresenter.this) {
                // If the channel already reports success, the timeout is ignored and the attempt
                // is marked as claimed instead of being torn down.
                if (account.getLoginState() == WXType.WXLoginState.success) {
                    DiagnosticLog.debug(TAG, "登录超时，但是登录成功，所以不应该自动调用logout");
                    loggedIn = true;
                    return;
                }
                if (loggedIn) {
                    return;
                }
                // timedOut is set before -2 is reported. onCount therefore skips checkLoginTimeout
                // for that code, and any real result arriving later for this attempt is dropped.
                timedOut = true;
                DiagnosticLog.debug(TAG, "登录超时，自动调用logout");
                ChannelDispatcher.getInstance().logout(account);
                account.setInitState(WXInitState.idle);
                onCount(-2);
            }
        }
    };
    private static final String TAG = "a";
    /**
     * 24 * 3600 * 1000 = 86,400,000 ms. onPair uses it as the maximum age of the global settings.
     */
    public static final long ONE_DAY_MILLIS = 24 * 3600 * 1000;

    /**
     * 构造函数
     *
     * @param account
     */
    public TribePresenter(Account account) {
        // A null account is reported as an event and rejected with WXRuntimeException, so the rest
        // of the class can rely on account being set.
        if (account == null) {
            EventReporter.commitEvent(65144, "SERVICE_BIND_CASH", "Account.Account() EgoAccount is null");
            throw new WXRuntimeException("WXContext object is null in MySelf.");
        }
        this.account = account;
        // channel has not been set yet at this point, so the check sees its initial value. When
        // the check fails, the long user id is seeded from the account name.
        if (!ImUtils.isTaobaoOrHupan(channel)) {
            this.account.setLongUserId(this.account.getAccountName());
        }
    }

    public void setSession(UserSession session) {
        this.session = session;
    }

    public UserSession getSession() {
        return session;
    }
    

    /**
     * channelClient客户端已登录地址通知
     * 
     * @param address
     */
    @Override
    public void onText(String address) {
        // Empty addresses are ignored. isSystemHost ends false for an address found in HOSTS, so
        // only addresses outside that list get saved, and only when they differ from the value
        // already stored. That stored value is what later logins pass to ChannelDispatcher.login.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        boolean isSystemHost = true;
        for (String host : HOSTS) {
            if (host.equals(address)) {
                isSystemHost = false;
                break;
            }
        }
        if (!isSystemHost) {
            return;
        }
        if (!address.equals(PreferenceUtils.getString(
                ChannelConfig.getContext(), "login_success_address"))) {
            PreferenceUtils.saveString(ChannelConfig.getContext(),
                    "login_success_address", address);
        }
    }

    // 登录失败
    /**
     * 1：帐号不存在，2：密码错误，3：该帐号被系统禁止，34：当前版本已过期，-2：登录超时
     *
     * @param errorCode
     */
    @Override
    public void onCount(final int errorCode) {

        DiagnosticLog.debug(TAG, "onFail" + errorCode);
        LogDispatcher.debug("im@login", "[Login-onFail]onFail" + errorCode);
        // Only these network-state log lines depend on the password type; the failure handling
        // below runs either way.
        if (account != null && account.getLoginParam() != null && account.getLoginParam().getPwdType() != null) {
            if (SysUtil.isNetworkUsable()) {
                LogDispatcher.info("im@login", "[Login-onFail]登录失败，请确认当前连接的wifi能否连上互联网");
                LogDispatcher.debug("im@login", "[Login-onFail]network 200");
            } else {
                LogDispatcher.info("im@login", "[Login-onFail]登录失败，当前无网络信号！");
                LogDispatcher.debug("im@login", "[Login-onFail]no network");
            }
        }
        // Code -2 comes from loginTimeoutTask, which has already set timedOut, so it skips this
        // check. Any other code first claims the attempt, and returns silently if the timeout has
        // already fired and reported.
        if (errorCode != -2) {
            if (checkLoginTimeout()) {
                return;
            }
        }

        // This presenter is recorded in AccountCache only when a long user id is known.
        if (!TextUtils.isEmpty(account.getLongUserId())) {
            AccountCache.record(this);
        }
        // The state change and all notifications happen on the main thread: first the queued
        // listeners, then the LoginResultCallbacks.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (loginState) {
                    loginState.state = STATE_IDLE;
                    synchronized (callbackLock) {
                        if (pendingCallbacks.size() > 0) {
                            // A snapshot is notified and only that snapshot is removed. The live
                            // set is never iterated while listeners run, and a listener that
                            // re-queues itself from onError on this thread stays queued for the
                            // next result.
                            Set<CallbackListener> tmpNotifies = new HashSet<CallbackListener>(
                                    pendingCallbacks);
                            for (CallbackListener notify : tmpNotifies) {
                                notify.onError(errorCode, LoginErrorInfo.getMessage(errorCode));
                            }
                            pendingCallbacks.removeAll(tmpNotifies);
                            tmpNotifies.clear();
                        }
                    }
                }
                for (LoginResultCallback callback : loginCallbacks) {
                    String err = null;
                    // Channel codes are mapped to LoginResultCallback codes. Codes 1, 3, 34 and -2
                    // pass through with their own message, 2 becomes -253, and any other code
                    // becomes -255. For example, onCount(2) yields onFail(-253, ...) and
                    // onCount(7) yields onFail(-255, ...).
                    if (errorCode == 34 || errorCode == 1 || errorCode == 3 || errorCode == -2) {
                        if (errorCode == 3) {
                            err = "登录失败：该帐号被系统禁止";
                        } else if (errorCode == 34) {
                            err = "登录失败：当前版本已过期，请升级后使用。";
                        } else if (errorCode == 1) {
                            err = "登录失败：帐号不存在。";
                        } else {
                            err = "登录失败：请稍后重试。";
                        }
                        callback.onFail(errorCode, err);
                    } else if (errorCode == 2) {
                        callback.onFail(-253, "登录失败：密码错误");
                    } else {
                        callback.onFail(-255, "登录失败，请稍后重试。");
                    }
                }
            }
        });
    }

    /**
     * Claims the current attempt for a real result. It returns true if the timeout already fired.
     * Otherwise it sets loggedIn and removes the pending timeout task, so that task cannot report
     * afterwards.
     */
    private boolean checkLoginTimeout() {
        synchronized (this) {
            DiagnosticLog.debug(TAG, "isTimeOut = " + timedOut + ", isLogin = " + loggedIn);
            LogDispatcher.debug("im@login", "[Login-isTimeOut]isTimeOut = " + timedOut + ", isLogin = " + loggedIn);
            if (timedOut) {

                return true;
            }
            loggedIn = true;
            mainHandler.removeCallbacks(loginTimeoutTask);
            return false;
        }
    }

    // 登录成功
    @Override
    public void onPair(String userId, String nick) {
        LogDispatcher.info("im@login", "[Login-onLoginSuccess]" + userId + " 登录成功！");
        DiagnosticLog.debug(TAG, "onLoginSuccess");
        // A success that arrives after the timeout has already logged out and reported -2 is
        // dropped here.
        if (checkLoginTimeout()) {
            return;
        }
        // Persists the short user id, token, app key, password type and account type for later
        // sessions.
        LoginPrefs
                .setUserId(ImUtils.getShortUserId(userId));
        LoginPrefs.setToken(account.getAccessToken());
        LoginPrefs.setAppKey(session.getAppKey());
        LoginPrefs.setPwdType(account.getLoginParam().getPwdType().getValue());
        if (ImUtils.isTaobaoOrHupan(userId)) {
            LoginPrefs
                    .setAccountType(LoginPrefs.ACCOUNT_TYPE_ONE);
        } else {
            LoginPrefs
                    .setAccountType(LoginPrefs.ACCOUNT_TYPE_TWO);
        }
        // This second setToken call overwrites the access token stored a few lines above with
        // ChannelConfig's token, so that is the value left in LoginPrefs.
        LoginPrefs.setToken(ChannelConfig.getToken());

        PreferenceUtils.saveBoolean(ChannelConfig.getContext(),
                "hasLoginOut", false);
        PreferenceUtils.saveString(ChannelConfig.getContext(),
                "account", account.getAccountName());
        // The reconnect alarm is started for every app type except 1.
        if (!(account.getLoginParam().getAppType() == 1)) {
            AlarmReceiver.startAlarm(ChannelConfig.getContext());
        }

        // startServices does its work only on its first call. It loads local contacts, tribes and
        // config before the init state becomes success.
        startServices();

        // The old init-state object is captured first so that threads waiting on its monitor are
        // woken once the state becomes success.
        WXInitState state = account.getInitState();

        // From here on, the access token serves as the stored password for later logins.
        account.getLoginParam().setPassword(account.getAccessToken());
        synchronized (state) {
            account.setInitState(WXInitState.success);
            state.notifyAll();
        }
        this.account.setLongUserId(userId);
        // Queued login listeners get onSuccess here. The LoginResultCallbacks hear of success only
        // in onComplete.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (loginState) {
                    loginState.state = STATE_LOGGED_IN;
                    synchronized (callbackLock) {
                        if (pendingCallbacks.size() > 0) {
                            DiagnosticLog
                                    .debug(TAG,
                                            "当前已有的notify**********************************");
                            for (CallbackListener notifier : pendingCallbacks) {
                                DiagnosticLog.debug(TAG,
                                        "notify = " + notifier.hashCode());
                            }
                            DiagnosticLog
                                    .debug(TAG,
                                            "当前已有的notify**********************************");
                            for (CallbackListener notify : pendingCallbacks) {
                                DiagnosticLog.debug(TAG,
                                        "login success notifying : "
                                                + "notify = "
                                                + notify.hashCode());
                                notify.onSuccess();
                            }

                            pendingCallbacks.clear();
                        } else {
                            DiagnosticLog.debug(TAG, "onLoginSuccess, notify == null");
                        }

                    }
                }

            }
        });

        // Resolved after the success notification is queued. getLoginId returns this name whenever
        // it is non-empty.
        showName = resolveShowName(ImUtils
                .getShortUserId(userId));

        // firstLogin limits the profile sync to the first successful login of this presenter, and
        // it runs only when AppConfig.profileEnabled is set.
        if (firstLogin) {
            firstLogin = false;
            if (AppConfig.profileEnabled) {
                ChannelClient.getInstance().syncProfile(account,
                        null);
            }
        }
        AccountCache.record(this);
        readReceiptManager.sendPendingReads();
        connectionManager.flushPending();
        // 当全局设置不存在，或超过一天没有拉取全局设置，都需要到服务器拉取
        long lastGetAllSettingsTime = PreferenceUtils.getLong(
                ChannelConfig.getContext(), this.getSessionId()
                + "lastGetAllSettingsTime", 0L);
        // Global settings are fetched when none were ever fetched, or when the stored time is more
        // than a day away from server time in either direction. For example, a stored 1,000
        // against a server time of 86,402,000 differs by 86,401,000, which is more than
        // 86,400,000, so queryAll runs.
        if (lastGetAllSettingsTime == 0L
                || (Math.abs(lastGetAllSettingsTime - this.getServerTime()) > ONE_DAY_MILLIS)) {
            GlobalCache.getInstance().queryAll(session,
                    10,
                    null);
        }

        // Contacts are synced through the session's provider unless the channel is "cntaobao" or
        // the value of ImUtils.getHupanPrefix(). An empty or null channel always syncs, as long as
        // ContactManager.isEnabled() returns true.
        if ((TextUtils.isEmpty(channel) || !(channel
                .equals("cntaobao") || channel.equals(ImUtils
                .getHupanPrefix())))) {
            boolean isContactWorkingNormally = ContactManager.isEnabled();
            if (isContactWorkingNormally) {
                session.getContactProvider().syncContacts((CallbackListener) null);
            }
        }

        // 拉取好友的信息
        contactManager.loadContacts(1, new CallbackListener() {
            @Override
            public void onSuccess(Object... extraParams) {
                // Once loadContacts succeeds, profiles are fetched for at most the first 100
                // contacts; 250 contacts, for example, give 100 ids. The app key comes from the
                // first contact whose key is non-null, and nothing is fetched if that key is empty
                // or missing.
                if(session != null && session.getContactProvider() != null){
                    List<ContactEntity> contacts = session.getContactProvider()
                            .getContacts();
                    // 最多获取100个好友的信息
                    ArrayList<String> foreachTurns = new ArrayList<String>();
                    String turnsTime = null;
                    for (int i = Math.min(contacts.size(), 100), g = 0; g < i; ++g) {
                        ContactEntity contact = contacts.get(g);
                        foreachTurns.add(contact.getUserId());
                        if (turnsTime == null) {
                            turnsTime = contact.getAppKey();
                        }
                    }
                    if(!TextUtils.isEmpty(turnsTime)){
                        session.getContactProvider().fetchProfiles(
                                foreachTurns, turnsTime);
                    }
                }
            }

            @Override
            public void onProgress(int code) {

            }

            @Override
            public void onError(final int code, final String info) {

            }
        });
        TcmsLog.debug(TAG, "userid:" + userId + ";nick:" + nick);
        
        
       // The xpush client id is uploaded only for connect type 2, and only when bit 0 of InetIO's
       // connect flags is set, xpush is enabled and a client id exists. The upload result is only
       // logged.
       boolean shouldUpload = ChannelUtil.isXpushEnabled();
        if(account.getLoginParam().getConnectType() == 2){
            if((InetIO.getInstance().getConnectFlags() & 1) != 0 && shouldUpload && !TextUtils.isEmpty(ChannelConfig.xpushClientId)){
                ChannelClient.getInstance().uploadXpushClientId(account,ChannelConfig.xpushClientId,  new CallbackListener() {
                    
                    @Override
                    public void onSuccess(Object... arg0) {
                        DiagnosticLog.debug(TAG,"upload xpush's clientid success:"+ChannelConfig.xpushClientId);
                    }
                    
                    @Override
                    public void onProgress(int i) {}
                    
                    @Override
                    public void onError(int code, String info) {
                        DiagnosticLog.debug(TAG,"upload xpush's clientid failed, code:" + code + " info:" + info+" cid:"+ChannelConfig.xpushClientId);
                    }
                });
            }
          
        
        }
    }

    /**
     * Looks up a nickname at run time through ContactHelper.getContact(userId, appKey). The Class
     * object is passed as the receiver, which Method.invoke ignores for a static method. A missing
     * class or method, or any invocation error, is logged, and the short user id is returned
     * instead.
     */
    private String resolveShowName(String userId) {
        String showName = userId;
        String appKey = session.getAppKey();
        try {

            Class<?> kitClass = Class
                    .forName("com.alibaba.mobileim.kit.common.ContactHelper");

            if(kitClass != null) {
                Method getProfileIngo = kitClass.getMethod(
                        "getContact", String.class, String.class);

                if(getProfileIngo != null){
                    ContactInfo info = (ContactInfo) getProfileIngo.invoke(
                            kitClass, userId, appKey);
                    if (info != null && info.getNickName() != null) {
                        showName = info.getNickName();
                    }
                }

            }

        } catch (Exception e) {
            DiagnosticLog.warn(TAG, e.getMessage());
        }
        DiagnosticLog.debug(TAG, "showName = " + showName);
        return showName;
    }

    /**
     * Stores userId and nick in this object, and mirrors them onto the account's UserState entry
     * when one is registered under the short account name.
     */
    @Override
    public void onFailure(String userId, String nick) {
        this.userId = userId;
        this.nick = nick;
        UserState userState = PresenterRegistry.find(ImUtils
                .getShortUserId(account.getAccountName()));
        if (userState != null) {
            userState.setNickname(nick);
            userState.setSessionId(userId);
        }
    }

    // 强制下线
    @Override
    public void onMessage(byte reasonCode, String code, final String reason) {
        // Handles a forced logout. The account is taken off IMSettings' account list, hasLoginOut
        // is set, and both the login state and the init state go idle. LoginResultCallbacks then
        // get onFail(-3, reason) on the main thread; the queued login listeners are not notified
        // here.
        DiagnosticLog.debug(TAG, "onForceDisconnect");
        IMSettings.getAccounts().remove(account.getLongUserId());
        PreferenceUtils.saveBoolean(ChannelConfig.getContext(),
                "hasLoginOut", true);
        synchronized (loginState) {
            loginState.state = STATE_IDLE;
        }
        account.setInitState(WXInitState.idle);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (LoginResultCallback callback : loginCallbacks) {
                    callback.onFail(-3, reason);
                }
            }
        });
    }

    @Override
    public void onType(byte errorCode) {

    }


    @Override
    public void onReady() {
        // The channel reports a login under way. With the state at STATE_LOGGING_IN, new
        // sendPacketWithTimeout calls join this attempt instead of starting another.
        synchronized (loginState) {
            loginState.state = STATE_LOGGING_IN;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (LoginResultCallback callback : loginCallbacks) {
                    callback.onLoggingIn();
                }
            }
        });
    }

    @Override
    public void onRange(int expired, int rank, int threshold) {
    }

    @Override
    public void onComplete() {
        // The final success signal: any listeners still queued get onSuccess, then every
        // LoginResultCallback gets onLoginSuccess.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (loginState) {
                    loginState.state = STATE_LOGGED_IN;
                    synchronized (callbackLock) {
                        for (CallbackListener notify : pendingCallbacks) {
                            notify.onSuccess();
                        }
                        pendingCallbacks.clear();
                    }
                }
                for (LoginResultCallback callback : loginCallbacks) {
                    callback.onLoginSuccess();
                }
            }
        });
    }

    @Override
    public void onCancel() {
        DiagnosticLog.debug(TAG, "onLogout");
        // Logout has finished. The quitCallback saved by sendPacket is called once and cleared,
        // and LoginResultCallbacks see onFail(0, ...) as a normal logout.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (quitCallback != null) {
                    quitCallback.onSuccess();
                }

                quitCallback = null;

                for (LoginResultCallback callback : loginCallbacks) {
                    callback.onFail(0, "正常登出");
                }
            }
        });
    }

    @Override
    public ConfigRepository getConfigStore() {
        return this.loginStateHelper;
    }

    /**
     * The values of LoginState.state; sendPacketWithTimeout branches on them.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_LOGGING_IN = 1;
    static final int STATE_LOGGED_IN = 2;

    /**
     * The login entry point, serialized on this object's monitor. When already logged in, the
     * listener succeeds at once. Otherwise the listener is queued. If a login is already running,
     * a positive timeout replaces the armed one and the method returns. If not, a new attempt
     * starts: the flags are reset, a uuid is attached, the password type is chosen, and the
     * dispatcher login is called.
     */
    @Override
    public synchronized void sendPacketWithTimeout(CallbackListener notify, long timeout) {
        DiagnosticLog.debug(TAG, "mLoginState" + this.loginState.state + " this:" + this);

        if (this.loginState.state == STATE_LOGGED_IN) {
            if (notify != null) {
                notify.onSuccess();
            }
            return;
        }

        if (notify != null) {
            synchronized (callbackLock) {
                this.pendingCallbacks.add(notify);
            }
        }

        if (this.loginState.state == STATE_LOGGING_IN) {
            if (timeout > 0) {
                mainHandler.removeCallbacks(loginTimeoutTask);
                DiagnosticLog.debug(TAG, "postDelayed,timeoutTask" + loginTimeoutTask);
                mainHandler.postDelayed(loginTimeoutTask, timeout);
            }
            return;
        }

        this.loginState.state = STATE_LOGGING_IN;
        loggedIn = false;
        timedOut = false;

        String uuid = PreferenceUtils.getString(ChannelConfig.getContext(),
                "login_uuid");
        // The uuid is created once and then reused from preferences. A random UUID's 36-character
        // text minus its 4 hyphens gives 32 lowercase hex characters.
        if (TextUtils.isEmpty(uuid)) {
            // uuid长度一定为32
            uuid = UUID.randomUUID().toString().toLowerCase().replace("-", "");
            PreferenceUtils.saveString(ChannelConfig.getContext(), "login_uuid", uuid);
        }

        LogDispatcher.debug("im@login", "[Login-login]set uuId "+ uuid);
        account.getLoginParam().setUuid(uuid);

        // Any password type other than auth or token is switched to openimToken when an access
        // token exists, with the token as the password. A plain-password login with a token set,
        // for example, becomes an openimToken login.
        if ((account.getLoginParam().getPwdType() != WXPwdType.auth && account.getLoginParam().getPwdType() != WXPwdType.token) && !TextUtils.isEmpty(account.getAccessToken())){
            account.getLoginParam().setPwdType(WXPwdType.openimToken);
            account.getLoginParam().setPassword(account.getAccessToken());// 先让pwd==accessToken
        }

        final WXPwdType loginType = account.getLoginParam().getPwdType();

        // Token-style types go through loginWithPwdType, which is moved to BackgroundExecutor when
        // called on the main thread. loginWithPwdType arms the timeout itself.
        if (loginType == WXPwdType.ssoToken || loginType == WXPwdType.token || loginType == WXPwdType.openimToken) {
            if (AppInitializer.isMainThread()) {
                LogDispatcher.debug("im@login", "[Login-login]loginType = " + loginType + " start tokenLogin");
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        loginWithPwdType(loginType, notify, timeout);
                    }
                });
            } else {
                loginWithPwdType(loginType, notify, timeout);
            }
            return;
        } else {
            // Other password types arm the timeout here and log in directly without starting
            // services; those start later in onPair.
            if (timeout > 0L) {
                mainHandler.removeCallbacks(loginTimeoutTask);
                mainHandler.postDelayed(loginTimeoutTask, timeout);
            }
           
            ChannelDispatcher.getInstance().login(
                    account, connectionManager,
                    PreferenceUtils.getString(ChannelConfig.getContext(),
                            "login_success_address"));

        }
    }

    /**
     * Starts services and marks init as success before the network login. With a timeout,
     * checkLoginTimeout first cancels any armed task and stops if a timeout has already fired; the
     * next line undoes its loggedIn side effect. A fresh task is then posted to mainHandler, even
     * when this runs on a background thread.
     */
    private void loginWithPwdType(WXPwdType loginType, CallbackListener notify, long timeout) {
        startServices();

        WXInitState initState = account.getInitState();
        synchronized (initState) {
            account.setInitState(WXInitState.success);
            initState.notifyAll();
        }
        if (timeout > 0) {
            if(checkLoginTimeout()){
                return;
            }
            loggedIn = false;
            mainHandler.postDelayed(loginTimeoutTask, timeout);
        }
        ChannelDispatcher.getInstance().login(
                account, connectionManager,
                PreferenceUtils.getString(ChannelConfig.getContext(),
                        "login_success_address"));
    }

    /**
     * Logs out. It saves the listener for onCancel, removes the account from IMSettings' list and
     * goes idle. It then cancels any login timeout, so no -2 is reported, and asks the dispatcher
     * to log out.
     */
    @Override
    public void sendPacket(final CallbackListener notify) {
        quitCallback = notify;
        DiagnosticLog.debug(TAG, "quit");
        // off the reconnect alarm's accounts, as a forced logout takes it off
        IMSettings.getAccounts().remove(account.getLongUserId());

        synchronized (loginState) {
            loginState.state = STATE_IDLE;
        }

        mainHandler.removeCallbacks(loginTimeoutTask);
        ChannelDispatcher.getInstance().logout(account);
        account.setInitState(WXInitState.idle);
    }

    @Override
    public PresenterStore getPresenterStore() {
        return messagePresenter;
    }

    @Override
    public ContactManager2 getContactManager() {
        return this.contactManager;
    }

    @Override
    public CloudMessageService getPresenterCallback() {
        return this.conversationManager;
    }

    @Override
    public Account getChannelSession() {
        return this.account;
    }

    /** The channel account (the same as getChannelSession). */
    public Account getAccount() {
        return this.account;
    }

    /** The user-id prefix of this account's app key. */
    public String getAccountPrefix() {
        return AccountCache.getPrefixByAppKey(getAppKey());
    }

    /** The tribe operations of this account. */
    public com.alibaba.mobileim.gingko.presenter.tribe.TribeService getTribeService() {
        return this.tribeManager;
    }

    /**
     * Prefers the resolved display name and falls back to the short form of the long user id.
     */
    @Override
    public String getLoginId() {
        if (!TextUtils.isEmpty(showName)) {
            return showName;
        }
        return ImUtils.getShortUserId(account
                .getLongUserId());
    }

    @Override
    public WXLoginState getLoginState() {
        return this.account.getLoginState();
    }

    @Override
    public WXOnlineState getOnlineState() {
        return this.account.getOnlineState();
    }

    @Override
    public void setOnlineState(WXOnlineState state) {
        this.account.setOnlineState(state);
    }

    /**
     * Returns the short form of the session id, not the nick field.
     */
    @Override
    public String getNickname() {
        return ImUtils.getShortUserId(getSessionId());
    }

    @Override
    public String getSessionId() {
        return this.account.getLongUserId();
    }

    @Override
    public String getToken() {
        return this.account.getToken();
    }

    @Override
    public WXInitState getInitState() {
        return this.account.getInitState();
    }

    /**
     * Builds the managers once per presenter, using double-checked locking on initLock. The
     * session must already be set, because the contact provider is read from it. If
     * PresenterRegistry holds a UserState for the account, its online and connected state are
     * copied, and its listener lists are added after the built-in listeners.
     */
    public void init() {
        if (initialized) {
            return;
        }

        synchronized (initLock) {
            if (initialized) {
                return;
            }
            UserState accountAdvice = PresenterRegistry.find(ImUtils
                    .getShortUserId(account
                            .getAccountName()));
            DiagnosticLog.debug("xqtest", "account = " + account.getAccountName() + ", accountAdvice = " + accountAdvice);
            if (accountAdvice != null) {
                accountAdvice.setLoginAccount(this.account);
                this.account.setOnlineState(accountAdvice.getOnlineState());
                this.account.setConnected(accountAdvice.isConnected());
            } else {
                DiagnosticLog.debug("xqtest", "accountAdvice is null");
                EventReporter.commitEvent(
                        65144,
                        "SERVICE_BIND_CASH", "Account.accountAdvice is = " + account.getAccountName());
            }

            loginStateHelper = new SharedPrefsConfigStore(account);

            
            // contactManager is created first because the ConversationManager takes it in its
            // constructor.
            contactManager = new ContactManager2(this, ChannelConfig.getContext());
            this.tribeManager = new TribeManager2(getChannelSession(), ChannelConfig.getContext(),session);
            conversationManager = ConversationFactory.createDefaultConversation(ChannelConfig.getContext(), this);
            messagePresenter = new ConversationManager(this, ChannelConfig.getContext(), contactManager);
            messagePresenter.setContactProvider(session.getContactProvider());
            readReceiptManager = new MsgReadedHandlerMgr(this);
            
            connectionManager = new ConnectionManager(account, ChannelConfig.getContext());
            // This presenter is registered first. messagePresenter is then registered once per
            // callback interface, with each cast choosing the interface for that registration.
            connectionManager.addCallback(this);
            connectionManager.addCallback((GroupMessageCallback)messagePresenter);
            connectionManager.addCallback((ChatCallback)messagePresenter);
            connectionManager.addCallback((MessageCallback)messagePresenter);
            connectionManager.addCallback(readReceiptManager);
            connectionManager.addCallback(tribeManager);
            connectionManager.addCallback(contactManager);
            connectionManager.addCallback((ContactCallback)messagePresenter);
            if (accountAdvice != null) {
                if (accountAdvice.getConversations() != null) {
                    for (ContactCallback l : accountAdvice
                            .getConversations()) {
                        connectionManager.addCallback(l);
                    }
                }
                if (accountAdvice.getMessages() != null) {
                    for (ReadTimeCallback l : accountAdvice
                            .getMessages()) {
                        connectionManager.addCallback(l);
                    }
                }
                if (accountAdvice.getContacts() != null) {
                    for (GroupMessageCallback l : accountAdvice
                            .getContacts()) {
                        connectionManager.addCallback(l);
                    }
                }
                if (accountAdvice.getPendingRequests() != null) {
                    for (NotifyPluginCallback l : accountAdvice
                            .getPendingRequests()) {
                        connectionManager.addCallback(l);
                    }
                }
                if (accountAdvice.getGroupMembers() != null) {
                    for (MessageFilterCallback l : accountAdvice
                            .getGroupMembers()) {
                        connectionManager.addCallback(l);
                    }
                }
                if (accountAdvice.getTribes() != null) {
                    for (RoomCallback l : accountAdvice.getTribes()) {
                        connectionManager.addCallback(l);
                    }
                }
                if (accountAdvice.getSettings() != null) {
                    for (OrderStatusCallback l : accountAdvice
                            .getSettings()) {
                        connectionManager.addCallback(l);
                    }
                }
                if (accountAdvice.getFriends() != null) {
                    for (ChatCallback l : accountAdvice.getFriends()) {
                        connectionManager.addCallback(l);
                    }
                }
                if (accountAdvice.getRecentSessions() != null) {
                    for (MessageCallback l : accountAdvice
                            .getRecentSessions()) {
                        connectionManager.addCallback(l);
                    }
                }
            }
            // Set last and inside the lock, so a concurrent caller sees true only once every
            // manager exists.
            initialized = true;
        }
    }

    /**
     * Runs once, after init, and is called from onPair and loginWithPwdType. It loads local
     * contacts and tribes, runs initMessageSync and syncs config. started is set last, and
     * isConnected reports it.
     */
    public void startServices() {
        if (started) {
            return;
        }

        synchronized (startLock) {
            if (started) {
                return;
            }
            contactManager.loadLocal();
            tribeManager.loadTribes();
            initMessageSync();
            loginStateHelper.syncConfig(ChannelConfig.getContext());
            started = true;
        }
    }

    public long getStartTime() {
        return loginStartTime;
    }

    public void setStartTime(long startTime) {
        this.loginStartTime = startTime;
    }

    /**
     * Deletes the conversation keyed by the account name, through the ConversationManager.
     */
    public void initMessageSync() {
        messagePresenter.deleteConversation(account.getAccountName());
    }


    @Override
    public long getServerTime() {
        return this.account.getServerTime();
    }


    public int getLastErrorCode() {
        return lastErrorCode;
    }

    public void setLastErrorCode(int lastErrorCode) {
        this.lastErrorCode = lastErrorCode;
    }

    public int getLastStatusCode() {
        return lastStatusCode;
    }

    public void setLastStatusCode(int lastStatusCode) {
        this.lastStatusCode = lastStatusCode;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }


    /**
     * readReceiptManager is returned while messageEnabled is true; that field starts true and this
     * class never assigns it.
     */
    @Override
    public MessageManager getMessageManager() {
        return messageEnabled ? readReceiptManager : null;
    }

    /**
     * Reports messageEnabled, not loginState.
     */
    @Override
    public boolean isLoggedIn() {
        return messageEnabled;
    }

    /**
     * Reports whether startServices has completed, not the state of the channel connection.
     */
    @Override
    public boolean isConnected() {
        return started;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getAppKey() {
        // the session's app key; nick is set only by onFailure(userId, nick), which nothing calls
        return session != null ? session.getAppKey() : nick;
    }

    public String getShowName() {
        return showName;
    }

    public String getChannel() {
        return channel;
    }


    @Override
    public TribeManager getTribeManager() {
        return this.tribeManager;
    }

    
    /**
     * 通道是否完成初始化
     * 
     * @return
     */
    public boolean isAccountReady() {
        return (account != null) ? account.isReady() : false;
    }

    /**
     * Uses the session's app key, falling back to AppContext's app key when there is no session or
     * the key is empty.
     */
    public String getCurrentUserName() {
        String currentUser = "";
        if (session != null) {
            currentUser = session.getAppKey();
        }
        return TextUtils.isEmpty(currentUser) ? AppContext.getInstance()
                .getAppKey() : currentUser;
    }

    /**
     * A mutable holder, so the state can change inside synchronized blocks that lock the holder
     * itself.
     */
    private class LoginState{
        public int state = STATE_IDLE;
    }
    
    /**
     * Sets the state to idle without taking the loginState lock and without notifying queued
     * listeners.
     */
    public void resetLoginState(){
        loginState.state = STATE_IDLE;
    }
    
    public String getPassword(){
        if(account != null){
            return account.getAccessToken();
        }
        return "";
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * 不支持自动登录
     * 
     * @return
     */
    public boolean isAutoLoginSupported() {
        return false;
    }


    /**
     * Posted to the main thread because loginCallbacks is only touched there. A callback added
     * just after an event was posted does not see that event, since this add runs after it.
     */
    public void addLoginCallback(final LoginResultCallback loginCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loginCallbacks.add(loginCallback);
            }
        });
    }

    /**
     * The removal is also posted, so the callback may still receive events that were queued ahead
     * of it.
     */
    public void removeLoginCallback(final LoginResultCallback loginCallback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loginCallbacks.remove(loginCallback);
            }
        });
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }


}
