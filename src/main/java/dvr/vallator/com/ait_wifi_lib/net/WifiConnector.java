/*
 * Joins the phone to a given Wi-Fi network and reports the outcome to a ConnectListener, using a
 * progress dialog, a Handler-posted timeout and EventBus WifiHolder events. connect (or
 * connectQuick) saves the credentials. It then either reports an existing connection at once, or
 * builds a WifiConfiguration and adds or re-enables it according to the SDK level. A later
 * WifiHolder event with state 2 cancels the timeout and reports gateway and IP, and
 * saveConnectionInfo stores the result and unregisters. If no such event arrives, timeoutTask
 * unregisters and reports failure. The SSID lives in a static field, so every instance reads and
 * overwrites the same value.
 */
package dvr.vallator.com.ait_wifi_lib.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import dvr.vallator.com.ait_wifi_lib.R;
import dvr.vallator.com.ait_wifi_lib.b.LoadingDialog;
import dvr.vallator.com.ait_wifi_lib.config.AppConfig;
import dvr.vallator.com.ait_wifi_lib.wifi.WifiHolder;
import dvr.vallator.com.ait_wifi_lib.util.Logger;
import dvr.vallator.com.ait_wifi_lib.util.Preferences;
import dvr.vallator.com.ait_wifi_lib.util.WifiUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 连接指定ssid的wifi，并通知监听器
 */
public class WifiConnector {

    public static final int STATE_IDLE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * Delay before timeoutTask runs on the not-yet-connected path of connect; a state-1 event can
     * replace it once with 15000 ms.
     */
    public static final int CONNECT_TIMEOUT_MS = 20000;
    Context context;
    public Handler handler;
    /**
     * Static, so constructing, connecting or saving on any instance changes the SSID seen by all
     * others, including the one timeoutTask checks.
     */
    private static String currentSsid ;
    private String password;
    public ConnectListener listener;
    public int state;
    WifiManager wifiManager;
    public LoadingDialog progressDialog;
    private String gateway ;
    private AppConfig reporter;

    public WifiConnector(Context context, Handler handler) {
        this.context = context;
        wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.handler = handler;
        currentSsid = Preferences.getString(context, "", "");
        password = Preferences.getString(this.context, "wifi_pwd", "1234567890");
        gateway = Preferences.getString(context, "wifi_gateway", "203.0.113.1");
        registerEvents();
        // Created after registerEvents, so reporter is still null if an event is delivered before
        // this line runs.
        reporter=new AppConfig(this.context);
        // Pressing OK cancels the attempt: events stop and the listener is dropped. A timeoutTask
        // still pending will then run without reporting anything, because listener is null.
        progressDialog = new LoadingDialog(this.context, this.context.getResources().getString(R.string.add_device_dvr), new LoadingDialog.OnOkClickListener() {
            @Override
            public void onOkClick() {
                unregisterEvents();
                listener=null;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * The isRegistered guards let these be called repeatedly, since EventBus rejects a second
     * registration of the same subscriber. Both also zero lastEventTime so the debounce in
     * onEventBackgroundThread starts fresh.
     */
    public void unregisterEvents() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        lastEventTime = 0;
    }

    public void registerEvents() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        lastEventTime = 0;
    }

    /**
     * 执行连接wifi操作
     *
     * @param ssid     SSID of the wifi to connect
     * @param password Password of the wifi to connect
     */
    public void connect(Context context, String ssid, String password) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // Replaces the constructor's context; later Preferences writes and the timeout's SSID
        // check use this one.
        this.context = context;
        setCredentials(ssid, password);
        registerEvents();
        // Stores the values just set by setCredentials before any network work, so they are kept
        // even if the attempt fails.
        Preferences.putString(this.context, "wifi_ssid", currentSsid);
        Preferences.putString(this.context, "wifi_pwd", this.password);
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Already on the requested network: reports it at once and arms a 2 s timeout. That
        // timeout finds the dialog showing, dismisses it, and reports no failure because the SSID
        // still matches.
        if (WifiUtil.isConnectedToSsid(wifiManager, context, ssid)) {
            DhcpInfo info = wifiManager.getDhcpInfo();
            // getSSID returns the name wrapped in double quotes, so they are stripped before it is
            // reported and stored.
            currentSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
            if (listener != null) {
                listener.onConnected(WifiUtil.intToIp(info.gateway),
                        WifiUtil.intToIp(info.ipAddress),
                        currentSsid, this.password);
            }
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, 1000 * 2);
        } else {
            // The timeout is armed before the network calls, so every early return below still
            // ends after 20 s with the dialog dismissed and onConnectFailed sent, if the network
            // is not joined by then.
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, CONNECT_TIMEOUT_MS);
            currentSsid = ssid;
            this.password = password;
            WifiConfiguration conf = new WifiConfiguration();
            // WifiConfiguration expects an ASCII SSID and passphrase wrapped in double quotes.
            conf.SSID = String.format("\"%s\"", currentSsid);
            conf.preSharedKey = String.format("\"%s\"", this.password);
            // reuse or replace an existing config with the same ssid
            if (WifiUtil.findConfiguration(currentSsid, wifiManager) != null) {
                int netId = WifiUtil.findConfiguration(currentSsid, wifiManager).networkId;
                if (netId >= 0) {
                    // From SDK 23 the saved entry is removed and a fresh one with a new priority
                    // is added. Below 23 the existing netId is re-enabled instead, and conf is not
                    // used.
                    if (Build.VERSION.SDK_INT >= 23) {//android 6.0的sdk 23
                        wifiManager.removeNetwork(netId);
                        wifiManager.saveConfiguration();
                        conf.status = WifiConfiguration.Status.ENABLED;
                        conf.hiddenSSID = false;
                        assignPriority(conf);
                        int netId2 = wifiManager.addNetwork(conf);
                        // addNetwork returns -1 on failure; the method stops and leaves the
                        // pending timeout to report it.
                        if (netId2 == -1) {
                            return;
                        }
                        WifiUtil.connectNetwork(wifiManager, netId2);
                    } else if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 19) {//android 4.4以上 小于6.0的
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(netId, true);
                        wifiManager.reconnect();
                    }else{//低于4.4的安卓手机
                        wifiManager.disconnect();
                        wifiManager.enableNetwork(netId, true);
                        wifiManager.reconnect();
                    }
                }
            } else {
                conf.status = WifiConfiguration.Status.ENABLED;
                conf.hiddenSSID = false;
                if(Build.VERSION.SDK_INT >=19) {
                    assignPriority(conf);
                }
                int newId = wifiManager.addNetwork(conf);
                if(newId == -1){
                    return;
                }
                WifiUtil.connectNetwork(wifiManager, newId);
            }
        }
    }

    /**
     * New priority is the highest saved priority plus one. If that exceeds 9000, reorderPriorities
     * renumbers every saved network and the new config takes the next number. Example: saved
     * priorities 5 and 9000 give 9001; after renumbering they become 0 and 1, and config gets 2.
     */
    public WifiConfiguration assignPriority(WifiConfiguration config) {
        int priority=getMaxPriority() + 1;
        config.priority = priority;

        if(priority > 9000){
            config.priority = reorderPriorities();
        }
        wifiManager.updateNetwork(config);
        return config;
    }

    /**
     * Returns 40 when the system gives no list, and 0 when the list is empty or every priority is
     * 0 or below.
     */
    private int getMaxPriority(){
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        Iterator<WifiConfiguration> iterator = null ;
        if(configurations != null) {
            iterator = configurations.iterator();
        }
        int pri = 0;
        if(iterator!= null) {
            while (iterator.hasNext()) {
                WifiConfiguration config = iterator.next();
                if (config.priority > pri) {
                    pri = config.priority;
                }
            }
        }else{
            return 40;
        }
        return pri;
    }

    /**
     * Sorts ascending, assigns 0..size-1 so relative order is kept, saves, and returns size as the
     * first free number above them.
     */
    private int reorderPriorities(){
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        sortByPriority(configurations);
        int size =configurations.size();
        for(int i = 0; i < size; i++) {
            WifiConfiguration config = configurations.get(i);
            config.priority =i;
            wifiManager.updateNetwork(config);
        }
        wifiManager.saveConfiguration();
        return size;
    }

    private void sortByPriority(List<WifiConfiguration> configurations) {
        Collections.sort(configurations, new PriorityComparator());
    }

    class PriorityComparator implements Comparator{
        @Override
        public int compare(Object arg1, Object arg2) {
            return compareByPriority((WifiConfiguration)arg1,(WifiConfiguration)arg2);
        }

        /**
         * Subtraction gives ascending order by priority.
         */
        public int compareByPriority(WifiConfiguration config1, WifiConfiguration config2) {
            return config1.priority -config2.priority;
        }

    }

    /**
     * Unlike connect, it never shows the dialog, posts no timeout when not yet connected, and does
     * not check addNetwork for -1. Its first Preferences writes store the fields as they were
     * before this call.
     */
    public void connectQuick(Context  context, String ssid, String password) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        Preferences.putString(this.context, "wifi_ssid", currentSsid);
        Preferences.putString(this.context, "wifi_pwd", this.password);
        if (WifiUtil.isConnectedToSsid(wifiManager, context, ssid)) {//已连接上指定wifi
            DhcpInfo info = wifiManager.getDhcpInfo();
            currentSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
            if (listener != null) {
                listener.onConnected(WifiUtil.intToIp(info.gateway),
                        WifiUtil.intToIp(info.ipAddress),
                        currentSsid, this.password);
            }
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, 1000 * 2);
        } else {//没有连上指定wifi
            // Registration happens only on this branch, so the state-2 event is what completes the
            // attempt.
            registerEvents();
            currentSsid = ssid;
            this.password = password;
            Preferences.putString(this.context, "wifi_ssid", currentSsid);
            Preferences.putString(this.context, "wifi_pwd", this.password);
            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = String.format("\"%s\"", currentSsid);
            conf.preSharedKey = String.format("\"%s\"", this.password);
            if (WifiUtil.findConfiguration(currentSsid, wifiManager) != null) {
                int netId = WifiUtil.findConfiguration(currentSsid, wifiManager).networkId;
                if (Build.VERSION.SDK_INT >= 23) {//android 6.0的sdk 23
                    wifiManager.removeNetwork(netId);
                    wifiManager.saveConfiguration();
                    conf.status = WifiConfiguration.Status.ENABLED;
                    conf.hiddenSSID = false;
                    int newId = wifiManager.addNetwork(conf);
                    WifiUtil.connectNetwork(wifiManager, newId);
                } else if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 19) {//android 4.4以上 小于6.0的
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(netId, true);
                    wifiManager.reconnect();
                }else{//低于4.4的安卓手机
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(netId, true);
                    wifiManager.reconnect();
                }
            } else {
                conf.status = WifiConfiguration.Status.ENABLED;
                conf.hiddenSSID = false;
                int newId = wifiManager.addNetwork(conf);
                WifiUtil.connectNetwork(wifiManager, newId);
            }
        }
    }

    /**
     * Writes the static SSID, shared with every other instance.
     */
    public void setCredentials(String ssid, String password) {
        currentSsid = ssid;
        this.password = password;
    }

    public void setListener(ConnectListener listener) {
        this.listener = listener;
    }

    /**
     * Uptime in ms of the last accepted state-2 event; 0 means none since the last register or
     * unregister.
     */
    long lastEventTime = 0;
    /**
     * Never set back to true, so only the first state-1 event in an instance's life resets the
     * timeout.
     */
    boolean firstAttempt = true;

    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Unregisters first, so a success event arriving after the timeout is no longer
            // delivered.
            unregisterEvents();
            // When the dialog is not showing the error is reported; while it is up, a timeout
            // dismisses it and reports the error unless the requested network is connected.
            if (progressDialog != null && !progressDialog.isShowing()) {
                if (listener != null) {
                    listener.onConnectFailed(0,"pwd is null,input the pwd");
                }
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                if (listener != null && !WifiUtil.isConnectedToSsid(wifiManager, context, currentSsid)) {
                    listener.onConnectFailed(0,"pwd is null,input the pwd");
                }
            }
        }
    };

    /**
     * 监听WifiState的changed事件
     *
     * @param wifiHolder 监听收到的Wifi事件
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(WifiHolder wifiHolder) {
            // Debounce example: an event at 10000 ms is accepted and stores 10000. One at 10800 ms
            // (gap 800 < 1200) is dropped and resets the stamp to 0, so the next event is accepted
            // again.
            if (wifiHolder.getState() == 2) {
                // a second event within 1200 ms of the first is ignored
                if (lastEventTime == 0) {
                    lastEventTime = SystemClock.uptimeMillis();
                } else {
                    if (SystemClock.uptimeMillis() - lastEventTime < 1200) {
                        lastEventTime = 0;
                        return;
                    }
                }
                // Switches to the event's WifiManager, which saveConnectionInfo and later calls
                // then use.
                this.wifiManager = wifiHolder.getWifiManager();
                // Cancelling the timeout stops it from later reporting failure for this success.
                handler.removeCallbacks(timeoutTask);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                DhcpInfo info=wifiManager.getDhcpInfo();
                String gateway= WifiUtil.intToIp(info.gateway);
                Logger.info(wifiInfo.getSSID() + "###" + WifiUtil.intToIp(wifiInfo.getIpAddress())+"###"+gateway);
                reporter.onWifiConnected();
                if (listener != null) {
                    listener.onConnected(WifiUtil.intToIp(info.gateway),
                            WifiUtil.intToIp(info.ipAddress),
                            currentSsid, password);
                }
                saveConnectionInfo();
            }else if(wifiHolder.getState() == 1 && firstAttempt){
                firstAttempt = false;
                handler.removeCallbacks(timeoutTask);
                handler.postDelayed(timeoutTask, 15000);
            }
            Logger.debug("onEventAsync收到了消息--wifiConnect---："+wifiHolder.getState());
    }

    /**
     * Unregisters, so the attempt finishes after one success. The stored SSID comes from the live
     * connection without quotes, not from what was requested.
     */
    public  void saveConnectionInfo(){
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        unregisterEvents();
        currentSsid = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        reporter.setGateway(WifiUtil.intToIp(dhcpInfo.gateway));
        Preferences.putString(context, "wifi_ssid", currentSsid);
        Preferences.putString(context, "wifi_pwd", password);
    }

    public void showProgress(){
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress(){
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * onConnected receives dotted IP strings from intToIp. onConnectFailed is sent only by
     * timeoutTask, always with code 0.
     */
    public interface  ConnectListener{
        public void onConnected(String gateway, String ipAddress, String ssid, String password);
        public void onConnectFailed(int code,String msg);
    }
}
