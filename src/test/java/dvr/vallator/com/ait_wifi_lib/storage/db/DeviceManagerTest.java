/*
 * Robolectric tests of DeviceManager on the test application context. One test checks that
 * removing a device by MAC address drops only that device. The other checks that clear() empties
 * the device list while a capture record stored through the DatabaseManager singleton stays
 * readable.
 */
package dvr.vallator.com.ait_wifi_lib.storage.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import dvr.vallator.com.ait_wifi_lib.bean.Device;
import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    @Test
    public void aDeviceRemovedByItsMacAddressLeavesTheList() {
        DeviceManager devices = new DeviceManager(RuntimeEnvironment.getApplication());
        devices.addDevice(device("CAR-DVR-1", "00:11:22:33:44:01"));
        devices.addDevice(device("CAR-DVR-2", "00:11:22:33:44:02"));

        // Removes the first of the two devices, using the MAC address it was given.
        devices.removeDevice("00:11:22:33:44:01");

        ArrayList<Device> left = devices.getDevices();
        assertEquals(1, left.size());
        // With one device left, index 0 must be the second device, identified by its SSID.
        assertEquals("CAR-DVR-2", left.get(0).getSsid());
    }

    @Test
    public void clearingRemovesTheDevicesAndKeepsTheCaptureRecords() {
        DeviceManager devices = new DeviceManager(RuntimeEnvironment.getApplication());
        devices.addDevice(device("CAR-DVR-3", "00:11:22:33:44:03"));
        FileBrowser photo = new FileBrowser("/SD/Photo/IMG01.JPG", "2017-01-01", "IMG01.JPG");
        // FileFormat is an inner class, so it is created on the photo instance before its ratio is
        // set.
        photo.setmFileFormat(photo.new FileFormat());
        photo.getmFileFormat().setRatio("1080");
        DatabaseManager.getInstance().insertCaptureInfo(photo);

        devices.clear();

        assertEquals(0, devices.getDevices().size());
        // The lookup key is the file name, the constructor's third argument.
        assertEquals("IMG01.JPG", DatabaseManager.getInstance().getCaptureInfo("IMG01.JPG").getFileName());
    }

    /**
     * Builds a Device that holds only an SSID and a MAC address.
     */
    private static Device device(String ssid, String macAddress) {
        Device device = new Device();
        device.setSsid(ssid);
        device.setMacdress(macAddress);
        return device;
    }
}
