package dvr.vallator.com.ait_wifi_lib.VideoView;

/**
 * One GPS fix of a clip, in decimal degrees; 0/0 means no fix.
 */
public class GpsInfo {
    private double dwLat;
    private double dwLon;

    public GpsInfo(double dwLat, double dwLon) {
        this.dwLat = dwLat;
        this.dwLon = dwLon;
    }

    public double getDwLat() {
        return dwLat;
    }

    public double getDwLon() {
        return dwLon;
    }
}
