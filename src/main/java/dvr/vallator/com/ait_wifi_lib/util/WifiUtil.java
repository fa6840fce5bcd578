/*
 * Helpers for joining and leaving a saved Wi-Fi network and for related UI and power state.
 * saveWifiInfo records the current SSID, gateway and a fixed password in Preferences;
 * isSavedWifiConnected and connectSavedWifi read those keys back to test or switch the connection.
 * connectOtherWifi moves to another configured network whose SSID lacks any of a fixed set of
 * markers, and scanDevices reuses three of those markers to pick devices. Configured networks are
 * always found through findConfiguration or findConfigurationById. Separate helpers wrap WifiLock
 * handling and start or stop AnimationDrawable backgrounds on views.
 */
package dvr.vallator.com.ait_wifi_lib.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiManager.WifiLock;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import dvr.vallator.com.ait_wifi_lib.bean.Device;

import java.util.ArrayList;
import java.util.List;

public class WifiUtil {

    /**
     * convert an int ip address (lowest byte first) to a dotted string
     */
    public static String intToIp(int v) {
        // Each >>>= shifts the next byte down without sign extension, so the lowest byte prints
        // first: 0x0101A8C0 gives C0=192, A8=168, 01, 01, that is 192.168.1.1.
        return (v & 0xFF) + "." +
                ((v >>>= 8) & 0xFF) + "." +
                ((v >>>= 8) & 0xFF) + "." +
                ((v >>>= 8) & 0xFF);
    }

    /**
     * check whether the ssid appears in the scan results
     */
    public static boolean isSsidScanned(String mSSIDStr, WifiManager wifiManager) {
        List<ScanResult> list = wifiManager.getScanResults();
        for (ScanResult scanResult : list) {
            // Exact, case-sensitive match against the SSIDs of the last completed scan held by
            // WifiManager.
            if (scanResult.SSID.equals(mSSIDStr)) {
                return true;
            }
        }

        return false;
    }

    /**
     * find wifi configuration by ssid
     */
    public static WifiConfiguration findConfiguration(String mSSIDStr, WifiManager wifiManager) {
        List<WifiConfiguration> list = wifiManager
                .getConfiguredNetworks();
        if (list == null)
            return null;
        for (WifiConfiguration wifiConfiguration : list) {
            // Configured networks keep SSIDs wrapped in double quotes, so a plain name Cam is
            // compared as "Cam".
            if (wifiConfiguration.SSID.equals("\"" + mSSIDStr + "\"")) {
                return wifiConfiguration;
            }
        }

        return null;
    }

    public static void saveWifiInfo(WifiManager wifiManager, Context context) {
        // The gateway comes from the DHCP lease as a low-byte-first int, the form intToIp expects.
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        String sSID = wifiInfo.getSSID();
        String ip = intToIp(dhcpInfo.gateway);

        // getSSID returns the name in quotes for ordinary SSIDs; stripping them stores the bare
        // name that findConfiguration later re-quotes.
        sSID = sSID.replace("\"", "");

        Preferences.putString(context, "wifi_gateway", ip);
        Preferences.putString(context, "wifi_ssid", sSID);
        // The password is a fixed value, not read from the connection; connectSavedWifi falls back
        // to the same value when the key is missing.
        Preferences.putString(context, "wifi_pwd", "1234567890");

    }

    public static boolean isSavedWifiConnected(WifiManager wifiManager, Context context) {
        String wifiName = Preferences.getString(context, "wifi_ssid", "");

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // With no saved SSID there is nothing to compare, so the result is false whatever the
        // current connection.
        if (TextUtils.isEmpty(wifiName)) {
            return false;
        }

        if (wifi.isConnected()) {
            Logger.d(wifiManager.getConnectionInfo().getSSID()
                    + "####" + wifiName);

            String SSID = wifiManager.getConnectionInfo().getSSID();
            Logger.d(SSID + "####" + wifiName + "------iSDvrConnect");
            // contains is a substring test on the quoted current SSID, so a saved name Cam also
            // matches a connection to "Cam_2".
            if (SSID.contains(wifiName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    public static boolean isConnectedToSsid(WifiManager wifiManager, Context context, String ssid) {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);


        // Same substring rule as isSavedWifiConnected, but against the ssid argument instead of
        // the saved name.
        if (wifi.isConnected()) {
            String SSID = wifiManager.getConnectionInfo().getSSID();
            Logger.d(SSID + "####" + ssid + "------iSDvrConnect");
            if (SSID.contains(ssid)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean isWifiConnected(Context context){
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (wifi.isConnected()) {
            return true;
        }else{
            return false;
        }
    }


    /**
     * skip dvr hotspots and connect to the first other scanned network that has a saved configuration
     */
    public static void connectOtherWifi(WifiManager mWifiManager) {
        List<ScanResult> mWifiList = mWifiManager
                .getScanResults();
        int selectId = 0;
        for (ScanResult scanResult : mWifiList) {
            // Networks whose SSID contains any of these markers are skipped; the last three are
            // also the markers scanDevices uses to pick devices.
            if (scanResult.SSID.contains("360\u884c\u8f66\u8bb0\u5f55\u4eea") ||
                    scanResult.SSID.contains("_DDPai_") ||
                    scanResult.SSID.contains("-e-") ||
                    scanResult.SSID.contains("Go_") ||
                    scanResult.SSID.contains("hp_")) {
                continue;
            }
            WifiConfiguration wifiConfiguration = findConfiguration(scanResult.SSID, mWifiManager);
            if (wifiConfiguration == null) {
                // -10 marks a scanned network with no saved configuration; such networks are
                // passed over and the loop moves to the next one.
                selectId = -10;
            } else {
                selectId = wifiConfiguration.networkId;
            }
            if (selectId != -10) {
                Logger.d(WifiUtil
                        .findConfiguration(scanResult.SSID,
                                mWifiManager).SSID
                        + "connectOtherWifi-------"
                        + scanResult.SSID
                        + "----" + selectId);
                // API 19 and later use the enable-and-check loop in connectNetwork, older versions
                // the re-lookup and Wi-Fi toggle in connectNewNetwork.
                if (Build.VERSION.SDK_INT >= 19) {

                    connectNetwork(mWifiManager, selectId);

                } else {
                    connectNewNetwork(mWifiManager, selectId,
                            scanResult.SSID);
                }
                // Stops after the first usable network, so the order of getScanResults decides
                // which one is joined.
                break;
            }
        }
    }


    /*-------------------------android 4.4-------------------------------------*/
    public static boolean connectNetwork(WifiManager mWifiManager, int selectId) {
        // enableNetwork is retried while it returns false; the loop leaves when the configuration
        // list or this id is gone, or when the configuration status is 0, 1 or 2.
        while (!mWifiManager.enableNetwork(selectId, true)) {
            // enableNetwork()使用传入的参数连接。如果参数值为true，那么只连接该WiFi设备
            if (mWifiManager.getConfiguredNetworks() == null) {
                return false;

            } else if (findConfigurationById(selectId, mWifiManager) == null) {
                return false;

            }
            String statusSSID = String.valueOf(findConfigurationById(selectId, mWifiManager).status);
            Logger.a(statusSSID + "------ConnectNewWifi");
            if (mWifiManager.getConfiguredNetworks() == null) {
                return false;

            }
            // The int status is turned into a string before comparing, so status 2 matches "2".
            if (statusSSID.equals("0")) {
                // 0-CURRENT:表示WiFi的ssid已经连接上，但是如果连接的网络没有接入到网络，那么仍无法进行网络操作

                break;
            } else if (statusSSID.equals("1")) {
                // 1-DISABLED:表示该网络已被禁用

                break;
            } else if (statusSSID.equals("2")) {
                // 2-ENABLED:表示WiFi的ssid处于已启用状态，但是没有进行网络连接

                mWifiManager.disconnect();
                // For an enabled but unconnected network the connection is forced by dropping the
                // current one, enabling selectId exclusively and reconnecting.
                mWifiManager.enableNetwork(
                        selectId, true);
                mWifiManager.reconnect();

                break;
            }
        }
        // Every exit of this method returns false.
        return false;
    }

    private static WifiConfiguration findConfigurationById(int networkId, WifiManager wifiManager) {
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list == null)
            return null;
        for (WifiConfiguration wifiConfiguration : list) {
            if (wifiConfiguration.networkId == networkId) {
                return wifiConfiguration;
            }
        }
        return null;
    }

    /*-------------------------below android 4.4-------------------------------------*/
    public static boolean connectNewNetwork(WifiManager mWifiManager,
                                            int selectId, String netWorkName) {
        // The selectId argument is replaced by the id of the configuration found for netWorkName.
        selectId = findConfiguration(netWorkName,
                mWifiManager).networkId;
        Logger.d("ConnectNewWifi18+-----" + selectId);
        mWifiManager.enableNetwork(selectId, true);
        mWifiManager.reconnect();
        // Only below API 19 is Wi-Fi switched off and back on after reconnect.
        if (Build.VERSION.SDK_INT < 19) {
            mWifiManager.setWifiEnabled(false);
            mWifiManager.setWifiEnabled(true);
        }
        return false;

    }

    /**
     * connect to or disconnect from the saved dvr wifi
     */
    public static boolean connectSavedWifi(final WifiManager wifiManager, final Context context, boolean connectOrDisconnect) {
        String netWorkName = Preferences.getString(context, "wifi_ssid", "");

        String netWorkPsw = Preferences.getString(context, "wifi_pwd", "1234567890");


        // When the bt_status preference is true, Bluetooth is switched on before any Wi-Fi change.
        boolean storeConnectBtStatus = Preferences.getBoolean(context, "bt_status", false);
        if (storeConnectBtStatus) {
            enableBluetooth();
        }
        int selectId = 0;
        WifiConfiguration wifiConfiguration = findConfiguration(netWorkName, wifiManager);
        if (wifiConfiguration == null) {
            selectId = -10;
        } else {
            selectId = wifiConfiguration.networkId;
        }

        // An existing configuration is reused: connecting drops the current network, enables this
        // one exclusively and returns the reconnect result, the only path that can return true.
        if (selectId != -10) {
            if (connectOrDisconnect){
                wifiManager.disconnect();
                wifiManager.enableNetwork(selectId, true);
                return wifiManager.reconnect();
            }else{
                // Disconnecting disables the saved network, hands over to connectOtherWifi and
                // sets the c_model preference to m_preview.
                wifiManager.disableNetwork(selectId);
                wifiManager.disconnect();
                connectOtherWifi(wifiManager);
                Preferences.putString(context, "c_model", "m_preview");
            }

        } else {
            if (connectOrDisconnect){
                // wifiConfiguration is always null in this branch, so a new configuration is
                // built.
                if (wifiConfiguration == null) {
                    wifiConfiguration = new WifiConfiguration();
                }
                // The new configuration takes the saved name and password, each wrapped in double
                // quotes as the SSID and WPA pre-shared key.
                wifiConfiguration.SSID = String.format("\"%s\"", netWorkName);
                wifiConfiguration.preSharedKey = String.format("\"%s\"",
                        netWorkPsw);// 预共享密钥
                wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
                wifiConfiguration.hiddenSSID = false;// 是否隐藏
                int networkId = wifiManager
                        .addNetwork(wifiConfiguration); // 将配置好的特定Wifi密码信息添加,添加完成后默认是不激活状态，成功返回ID，否则为-1
                wifiManager.disconnect();
                wifiManager.enableNetwork(networkId, true); // 连接配置好指定ID的网络
                wifiManager.reconnect();
            }else{
                wifiManager.disableNetwork(selectId);
                wifiManager.disconnect();
                connectOtherWifi(wifiManager);
                Preferences.putString(context, "c_model", "m_preview");
            }
        }
        return false;
    }

    public static void enableBluetooth() {
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable is requested only when the adapter is off; the adapter turns on asynchronously
        // after the call returns.
        if (!btAdapter.isEnabled()) {
            btAdapter.enable();
        }
    }


    public static WifiLock createWifiLock(WifiManager wifiMgr, String name) {
        // WIFI_MODE_FULL_HIGH_PERF keeps the Wi-Fi radio in high-performance mode while the lock
        // is held.
        return wifiMgr.createWifiLock(lockerType, name);
    }

    public static void acquireLock(WifiLock locker) {
        locker.acquire();
    }

    public static void releaseLock(WifiLock locker) {
        // Checking isHeld first keeps release from being called on a lock that is not held, which
        // for a reference-counted lock throws.
        if (locker.isHeld()) {
            locker.release();
        }
    }

    public static boolean isLockHeld(WifiLock locker) {
        return locker.isHeld();
    }

    private final static int lockerType = WifiManager.WIFI_MODE_FULL_HIGH_PERF;


    public static void resetImageView(ImageView imageView, int defaultImage) {
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getBackground();
        // Stops a running frame animation before its background is removed, then shows the default
        // image in the foreground.
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        imageView.setBackground(null);
        imageView.setImageResource(defaultImage);
    }

    public static void startImageAnimation(ImageView imageView, int animationImage, boolean needClearImage) {
        imageView.setVisibility(View.VISIBLE);
        imageView
                .setBackgroundResource(animationImage);
        final AnimationDrawable animationDrawable = (AnimationDrawable) imageView
                .getBackground();
        if (needClearImage) {
            imageView.setImageBitmap(null);
        }
        // start is posted to the view's message queue so it runs after the current pass, once the
        // drawable is attached to the view.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                animationDrawable.start();
            }
        });
    }

    public static void stopViewAnimation(View viewId) {
        AnimationDrawable animationDrawable = (AnimationDrawable) viewId
                .getBackground();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        viewId.setBackground(null);
    }

    public static void startViewAnimation(View viewId, int viewBg) {
        viewId.setBackgroundResource(viewBg);
        final AnimationDrawable tv_devive_anim = (AnimationDrawable) viewId
                .getBackground();
        // Posted for the same reason as in startImageAnimation: the animation starts after the
        // view has taken its new background.
        viewId.post(new Runnable() {
            @Override
            public void run() {
                tv_devive_anim.start();

            }
        });

    }


    public static ArrayList<Device> scanDevices(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        // Wi-Fi is enabled first because scanning needs it; setWifiEnabled and startScan return
        // before finishing, so getScanResults may still hold results from an earlier scan.
        boolean open = wifiManager.isWifiEnabled();
        if (!open) {
            wifiManager.setWifiEnabled(true);
        }
        wifiManager.startScan();
        List<ScanResult> scanList = wifiManager.getScanResults();
        ArrayList<Device> devices = new ArrayList<>();

        if (scanList == null) {
            return devices;
        }

        for (ScanResult scanResult : scanList) {

            // Only SSIDs containing one of these three markers become Device entries, each given
            // select status 1 and no other fields.
            if (scanResult.SSID.contains("-e-") || scanResult.SSID.contains("Go_") ||
                    scanResult.SSID.contains("hp_")) {
                Device device = new Device();
                device.setSsid(scanResult.SSID);
                device.setSelectStatus(1);
                devices.add(device);
            }
        }
        return devices;
    }
}
