package dvr.vallator.com.ait_wifi_lib.VideoView;

import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stand-in for the native reader of the GPS track embedded in the camera's MP4 files: it reads
 * the same track from the clip's NMEA file (beside the clip, or in AppConfig2.NMEA_DIR).
 */
public class VideoInfo {

    /**
     * The first valid fix ($GPRMC with status A) of the clip at path; 0/0 when there is none.
     */
    public GpsInfo getOnePointGpsInfo(String path) {
        if (path != null) {
            String base = new File(path).getName();
            int dot = base.lastIndexOf('.');
            String nmeaName = (dot > 0 ? base.substring(0, dot) : base) + ".NMEA";
            File[] candidates = {new File(new File(path).getParentFile(), nmeaName),
                    new File(AppConfig2.NMEA_DIR, nmeaName)};
            for (File f : candidates) {
                if (f.isFile()) {
                    GpsInfo info = firstFix(f);
                    if (info != null) {
                        return info;
                    }
                }
            }
        }
        return new GpsInfo(0, 0);
    }

    private static GpsInfo firstFix(File nmea) {
        try (BufferedReader reader = new BufferedReader(new FileReader(nmea))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] f = line.trim().split(",");
                if (f.length > 6 && f[0].endsWith("RMC") && "A".equals(f[2])
                        && !f[3].isEmpty() && !f[5].isEmpty()) {
                    double lat = degrees(f[3]) * ("S".equals(f[4]) ? -1 : 1);
                    double lon = degrees(f[5]) * ("W".equals(f[6]) ? -1 : 1);
                    return new GpsInfo(lat, lon);
                }
            }
        } catch (IOException | NumberFormatException e) {
            return null;
        }
        return null;
    }

    /** NMEA ddmm.mmmm (or dddmm.mmmm) to decimal degrees. */
    private static double degrees(String value) {
        double v = Double.parseDouble(value);
        int deg = (int) (v / 100);
        return deg + (v - deg * 100) / 60.0;
    }
}
