package dvr.vallator.com.ait_wifi_lib.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the phone's Wi-Fi network changes (WifiManager.NETWORK_STATE_CHANGED_ACTION) and posts
 * them as a WifiHolder, state 2 connected or 1 idle, to the WifiConnector that waits on EventBus.
 * Registered from code (DvrApp), as a manifest receiver gets no implicit network broadcast from
 * Android 8 on.
 */
public class WifiStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            EventBus.getDefault().post(new WifiHolder(info.isConnected() ? WifiHolder.STATE_ACTIVE : WifiHolder.STATE_IDLE, wifiManager));
        }
    }
}
