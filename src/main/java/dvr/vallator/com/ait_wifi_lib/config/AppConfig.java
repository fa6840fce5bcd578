/*
 * Builds the HTTP command URLs for the camera from one address read from preferences. Constructing
 * an AppConfig loads the stored gateway into its own field and into the shared static BASE_URL.
 * load, init and onWifiConnected read it again, and setGateway writes a new one to both the
 * preferences and BASE_URL, so BASE_URL holds whatever the last instance loaded or set. Every URL
 * method goes through cgi or cgiList, which build from the instance field rather than BASE_URL.
 * Both return null instead of throwing when no valid URL can be formed.
 */
package dvr.vallator.com.ait_wifi_lib.config;

import android.content.Context;

import dvr.vallator.com.ait_wifi_lib.util.Preferences;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The camera's address and the command URLs sent to it. The address is the gateway of the camera's
 * hotspot, kept in the pref "wifi_gateway"; it may carry a port ("host:port"), which stays when a
 * bare gateway address replaces the host. Commands are GETs of CGI_PATH with
 * action=get|set|dir|del, property and value; replies are text lines, "OK" marking success.
 */
public class AppConfig {

    /** Success markers looked for in a command reply. */
    public static final String SUCCESS_FLAG = "OK";
    /**
     * RESPONSE_OK, SUCCESS, VALID_RESPONSE and PREVIEW_ACK all hold the same text as SUCCESS_FLAG.
     */
    public static final String RESPONSE_OK = "OK";
    public static final String SUCCESS = "OK";
    public static final String VALID_RESPONSE = "OK";
    public static final String PREVIEW_ACK = "OK";
    /**
     * The prefix of the reply line that carries the live stream address; powerOffUrl requests that
     * property.
     */
    public static final String PREVIEW_RTSP_KEY = "Camera.Preview.RTSP.av=";

    public static final String DEFAULT_GATEWAY = "203.0.113.1";
    public static final String CGI_PATH = "/cgi-bin/Config.cgi";
    public static final String UPLOAD_PATH = "/cgi-bin/FWupload.cgi";
    /** "http://" and the current camera address; set whenever an AppConfig reads or sets it. */
    public static String BASE_URL = "http://" + DEFAULT_GATEWAY;

    public static final String EVENT_DIR = AppConfig2.EVENT_DIR;
    public static final String NMEA_DIR = AppConfig2.NMEA_DIR;

    /**
     * Level tables used by pick. Index 0 is OFF in the first two, so level 2 sends MIDDLE for the
     * parking guard and LEVEL2 for the G-sensor.
     */
    private static final String[] PARKING_GUARD = {"OFF", "LOW", "MIDDLE", "HIGH"};
    private static final String[] G_SENSOR = {"OFF", "LEVEL0", "LEVEL2", "LEVEL4"};
    private static final String[] VIDEO_RES = {"1080P", "720P"};

    private final Context context;
    /**
     * The host, with an optional :port, that every URL here is built from. It holds null if
     * setGateway was given null.
     */
    private String gateway;

    public AppConfig(Context context) {
        this.context = context;
        // Because the constructor loads, creating any instance also resets the static BASE_URL to
        // the stored address.
        load();
    }

    /** Reads the stored camera address. */
    public void load() {
        gateway = Preferences.getString(context, AppConfig2.WIFI_GATEWAY_KEY, DEFAULT_GATEWAY);
        BASE_URL = "http://" + gateway;
    }

    public void init() {
        load();
    }

    public void onWifiConnected() {
        load();
    }

    public void setGateway(String gateway) {
        String stored = Preferences.getString(context, AppConfig2.WIFI_GATEWAY_KEY, DEFAULT_GATEWAY);
        if (gateway != null && gateway.indexOf(':') < 0 && stored.indexOf(':') >= 0) {
            gateway = gateway + stored.substring(stored.indexOf(':'));
        }
        this.gateway = gateway;
        Preferences.putString(context, AppConfig2.WIFI_GATEWAY_KEY, gateway);
        BASE_URL = "http://" + gateway;
    }

    public String getGateway() {
        return gateway;
    }

    public void setDeviceIp(String ip) {
        setGateway(ip);
    }

    public String getDeviceIp() {
        return gateway;
    }

    public String getHost() {
        return gateway;
    }

    private URL cgi(String action, String property, String value) {
        // property and value are URL-encoded, while the gateway and the action are inserted
        // exactly as given.
        StringBuilder sb = new StringBuilder("http://").append(gateway).append(CGI_PATH)
                .append("?action=").append(action).append("&property=").append(encode(property));
        // A null value leaves out the value parameter, which is how the get requests are formed.
        if (value != null) {
            sb.append("&value=").append(encode(value));
        }
        try {
            return new URL(sb.toString());
        } catch (MalformedURLException e) {
            // Callers receive null rather than an exception when the address cannot form a URL, so
            // they must check the result.
            return null;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String pick(String[] values, int index) {
        // An index outside the table is sent as its decimal text. For example, pick(G_SENSOR, 7)
        // gives "7" and an index of -1 gives "-1".
        return index >= 0 && index < values.length ? values[index] : String.valueOf(index);
    }

    /** Camera folder of a list type: 1 loop videos, 2 photos, 3 event videos, 5 captured clips. */
    private static String folder(int type) {
        switch (type) {
            case 2:
                return "Photo";
            case 3:
                return "Event";
            case 5:
                return "Share";
            default:
                // Type 1 and every unlisted type, such as 4, list the Normal folder.
                return "Normal";
        }
    }

    private URL set(String property, String value) {
        return cgi("set", property, value);
    }

    private URL get(String property) {
        return cgi("get", property, null);
    }

    private URL timeUrl() {
        // The time is read from the clock each time this runs, and formatted in the phone's
        // default time zone. SimpleDateFormat treats the $ separators as literals, and encode then
        // sends each $ as %24.
        return set("TimeSettings", new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.US).format(new Date()));
    }

    /**
     * applySettingUrl, setTimeUrl and syncTimeUrl all send the phone's current time, taken when
     * the URL is built.
     */
    public URL applySettingUrl() {
        return timeUrl();
    }

    public URL setTimeUrl() {
        return timeUrl();
    }

    public URL syncTimeUrl() {
        return timeUrl();
    }

    /**
     * Both the key and the value are URL-encoded and sent as a set action.
     */
    public URL parameterUrl(String key, String value) {
        return set(key, value);
    }

    public URL statusUrl() {
        // queryUrl and commandUrl return this same status request.
        return get("Camera.Preview.MJPEG.status.*");
    }

    public URL queryUrl() {
        return statusUrl();
    }

    public URL commandUrl() {
        return statusUrl();
    }

    public URL settingUrl() {
        return set("Setting", "enter");
    }

    public URL configUrl() {
        return set("SD0", "format");
    }

    /** Enters playback: recording stops. */
    public URL stopRecordingUrl() {
        return set("Playback", "enter");
    }

    /** Leaves playback: recording resumes. */
    public URL startRecordingUrl() {
        return set("Playback", "exit");
    }

    public URL recordUrl() {
        return set("Video", "record");
    }

    public URL takePhotoUrl() {
        return set("Video", "capture");
    }

    /** Locks the current clip as an emergency clip. */
    public URL lockFileUrl() {
        return set("Video", "lock");
    }

    public URL unlockFileUrl() {
        return set("FWupdate", "unlock");
    }

    public URL formatCardUrl() {
        return set("FWupdate", "start");
    }

    public URL flagOnUrl() {
        return set("Camera.Preview.Source.1.Camid", "front");
    }

    public URL flagOffUrl() {
        return set("Camera.Preview.Source.1.Camid", "rear");
    }

    public URL productInfoUrl() {
        return get("Camera.Menu.DeviceID");
    }

    public URL menuInfoUrl() {
        return get("Camera.Menu.*");
    }

    /**
     * A non-null value is sent as it is and the level is ignored; only when value is null does the
     * level index PARKING_GUARD.
     */
    public URL optionUrl(int level, String value) {
        return set("ParkingGuard", value != null ? value : pick(PARKING_GUARD, level));
    }

    public URL collideUrl(int level) {
        return set("GSensor", pick(G_SENSOR, level));
    }

    public URL resolutionUrl(int index, String value) {
        // As in optionUrl, a non-null value wins, and the index picks from VIDEO_RES only when
        // value is null.
        return set("Videores", value != null ? value : pick(VIDEO_RES, index));
    }

    public URL bitrateUrl(int bitrate, String value) {
        // When value is null, the bitrate number is sent as decimal text.
        return set("Bitrate", value != null ? value : String.valueOf(bitrate));
    }

    public URL deleteFileUrl(String path) {
        // The path goes into the property parameter and is URL-encoded, so each slash is sent as
        // %2F.
        return cgi("del", path, null);
    }

    public URL formatUrl(String path) {
        return cgi("del", path, null);
    }

    public URL enableWifiUrl() {
        return set("Net.WIFI_AP", "on");
    }

    public URL disableWifiUrl() {
        return set("Net.WIFI_AP", "off");
    }

    public URL resetFactoryUrl() {
        return set("FactoryReset", "camera");
    }

    public URL setNameUrl() {
        return get("Net.WIFI_AP.SSID");
    }

    /** A page of the file list of a type: count entries from index from, format "all" or an extension. */
    public URL streamUrl(int type, int from, String format, int count) {
        // cgiList takes count before from, the reverse of this method's order. For example,
        // streamUrl(2, 10, "all", 20) lists 20 Photo entries starting at index 10.
        return cgiList(folder(type), format, count, from);
    }

    public URL recordStreamUrl(int type, int from, String format, int count) {
        return streamUrl(type, from, format, count);
    }

    public URL fileListUrl(int type) {
        // Integer.MAX_VALUE requests every entry from the first one on, sent as count=2147483647.
        return streamUrl(type, 0, "all", Integer.MAX_VALUE);
    }

    private URL cgiList(String folder, String format, int count, int from) {
        try {
            // Only format is URL-encoded here; the folder, count and from go in raw.
            return new URL("http://" + gateway + CGI_PATH + "?action=dir&property=" + folder
                    + "&format=" + encode(format) + "&count=" + count + "&from=" + from);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** Asks for the live stream channel (reply key PREVIEW_RTSP_KEY). */
    public URL powerOffUrl() {
        return get("Camera.Preview.RTSP.av");
    }
}
