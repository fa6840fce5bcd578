/*
 * Validates two configured keys, records launch statistics and then starts the chat SDK through
 * p.a. A lazily created singleton keeps the application context in a static field that every other
 * method reads, so getInstance must be called with a context before startIm or any getter. Each
 * key getter prefers the ConfigStore value and falls back to manifest metadata when that value is
 * null or empty.
 */
package com.umeng.openim;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.p;
import com.umeng.openim.common.Logger;
import com.umeng.openim.common.MetaDataReader;

/**
 * 这个类主要负责初始化阿里百川IM sdk，注意，必须在此类中调用p#a(Application application,
 * String appKey)方法来初始化百川sdk，其中Application为全局上下文。
 */
public class OpenImInitializer {

    private static OpenImInitializer instance;

    private static Context appContext;

    private final static String logTag = "e";

    private OpenImInitializer() {
    }

    /**
     * Synchronized so that two threads cannot both create the instance. The static context is
     * replaced on every call, so the latest caller's application context is the one used.
     */
    public static synchronized OpenImInitializer getInstance(Context context) {
        if (instance == null) {
            instance = new OpenImInitializer();
        }
        // the application of this process (a new one per Robolectric test; on a device always the same)
        appContext = context.getApplicationContext();
        return instance;
    }

    /**
     * 在此方法中初始化百川IM sdk
     */
    public void startIm() {
        // If getInstance was never called, appContext is null here, and getApplicationContext on
        // it throws a NullPointerException.
        String umkey = getInstance(appContext).getUmengKey();
        String appkey = getInstance(appContext).getAppKey();
        if (umkey == null) {
            Toast.makeText(appContext, "友盟key为空，请正确填写友盟key", Toast.LENGTH_LONG).show();
            return;
        } else if (appkey == null) {
            Toast.makeText(appContext, "appkey为空，请正确填写appkey", Toast.LENGTH_LONG).show();
            return;
        } else if (umkey.length() <= appkey.length()) {
            Toast.makeText(appContext, "请填写正确的友盟key和appkey", Toast.LENGTH_LONG).show();
            return;
        }
        // umengkey长度总是大于appkey，用以判断二者填写是否正确
        com.alibaba.wxlib.util.SysUtil.setAppContext(appContext);
        //如果为TCMS进程直接返回
        if (com.alibaba.wxlib.util.SysUtil.isTcmsProcess(appContext))
            return;

        // 记录应用启动信息
        sendLaunchInfo();

        /**
         * p#a(Application application, String appKey)方法是初始化百川的方法
         * 注意Application需要传入全局的context
         */
        p.a((Application) appContext, appkey);
    }

    /**
     * 发送启动时的统计信息。启动策略为1时不发送。
     */
    public void sendLaunchInfo() {
        // prepare runs before the policy check, so it happens even when sending is skipped.
        AppStartupHelper.prepare(appContext);

        if (ConfigStore.getInstance(appContext).getLaunchPolicy() == 1) {
            Logger.info(logTag, "launch_policy=1, skip sending app launch info.");
        } else{
            // Sends only while the store reports the launch info as unsent; policy 1 never reaches
            // this check.
            if(!ConfigStore.getInstance(appContext).isLaunchInfoSent()){
                LaunchScheduler.getInstance(appContext).trackAppLaunch2(
                        10000L);
            }
        }
    }

    public String getMessageSecret() {
        String secret = ConfigStore.getInstance(appContext).getMessageSecret();
        if (TextUtils.isEmpty(secret)) {
            // Looks up the metadata by its literal name, while the other getters use dedicated
            // reader methods.
            return MetaDataReader.readMetaData(appContext,
                    "UMENG_MESSAGE_SECRET");
        }
        return secret;
    }

    public String getUmengKey() {

        String umengKey = ConfigStore.getInstance(appContext).getUmengKey();
        if (TextUtils.isEmpty(umengKey)) {
            return MetaDataReader.readUmengKey(appContext);
        }
        return umengKey;
    }

    public String getAppKey() {

        String appKey = ConfigStore.getInstance(appContext).getAppKey();
        if (TextUtils.isEmpty(appKey)) {
            return MetaDataReader.readAppKey(appContext);
        }
        return appKey;
    }

    public String getAppSecret() {
        String appSecret = ConfigStore.getInstance(appContext).getAppSecret();
        if (TextUtils.isEmpty(appSecret)) {
            return MetaDataReader.readAppSecret(appContext);
        }
        return appSecret;
    }

}
