/*
 * Gives callers a device store: each method forwards unchanged to the DatabaseManager singleton,
 * which the constructor initializes with the given context before the instance is used. The string
 * constants are shared key names.
 */
package dvr.vallator.com.ait_wifi_lib.storage.db;

import android.content.Context;

import dvr.vallator.com.ait_wifi_lib.bean.Device;

import java.util.ArrayList;

public class DeviceManager {

    public static final String DVR_WIFI = "dvr_wifi";
    public static final String SSID = "ssid";
    public static final String PWD = "pwd";
    public static final String IP = "ip";
    public static final String GATEWAY = "gateway";
    public static final String NETWORK_ID = "network_id";
    public static final String WIFI_TYPE = "wifi_type";
    public static final String PRODUCT_ID = "product_id";
    public static final String UUID = "uuid";
    public static final String MAC_ADDRESS = "mac_address";
    public static final String SELECT_STATUS = "select_status";
    public static final String CREATE_TIME = "create_time";

    /**
     * Init runs on every construction, so several DeviceManager instances all reach the same
     * singleton rather than each owning a separate store.
     */
    public DeviceManager(Context context) {
        DatabaseManager.getInstance().init(context);
    }

    public void clear() {
        DatabaseManager.getInstance().clearDevices();
    }

    public Device findDevice(String ssid) {
        return DatabaseManager.getInstance().getDevice(ssid);
    }

    public void updateDevice(Device device) {
        DatabaseManager.getInstance().updateDevice(device);
    }

    public void addDevice(Device device) {
        DatabaseManager.getInstance().insertDevice(device);
    }

    /**
     * The current device is whichever one the database reports as selected; this class holds no
     * selection of its own.
     */
    public Device getCurrentDevice() {
        return DatabaseManager.getInstance().getSelectedDevice();
    }

    /**
     * Removal is keyed by MAC address while findDevice looks up by SSID, so a caller needs both
     * values to find and then remove a device.
     */
    public void removeDevice(String macAddress) {
        DatabaseManager.getInstance().deleteDevice(macAddress);
    }

    public ArrayList<Device> getDevices() {
        return DatabaseManager.getInstance().getAllDevices();
    }
}
