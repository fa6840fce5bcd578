/*
 * Pairs a WifiManager with an int state. The shown constants give STATE_IDLE as 1 and STATE_ACTIVE
 * as 2, though the constructor and setState accept any int, and the public state field can also be
 * written directly.
 */
package dvr.vallator.com.ait_wifi_lib.wifi;

import android.net.wifi.WifiManager;

/**
 * Wifi Holder
 *
 */
public class WifiHolder {
    public static final int STATE_IDLE = 0x1;
    public static final int STATE_ACTIVE = 0x2;

    public int state;

    WifiManager wifiManager;

    public WifiHolder(int state, WifiManager wifiManager) {
        this.state = state;
        this.wifiManager = wifiManager;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public void setWifiManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
