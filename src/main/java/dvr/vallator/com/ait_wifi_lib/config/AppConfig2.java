/*
 * Holds shared constants and a process-wide Android Context. The constants cover SD folder paths,
 * string keys, default gateway and device addresses, product markers, and directories under
 * external storage. The directory constants are computed once, when the class is initialised, from
 * the external storage path at that moment. The Context is static and is set only by
 * attachContext. Until attachContext runs, getContext and getResources return null.
 */
package dvr.vallator.com.ait_wifi_lib.config;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;

public class AppConfig2 {

    /**
     * Each SD path begins and ends with a slash, so a file name can be appended directly.
     */
    public static  final  String SD_EVENT_FOLDER="/SD/Event/F/";
    public static  final  String SD_NORMAL_FOLDER="/SD/Normal/F/";
    public static  final  String SD_PHOTO_FOLDER="/SD/Photo/F/";
    public static  final  String SD_SHARE_FOLDER="/SD/Share/F/";

    public static final String PLAYBACK_KEY ="is_playback";
    public static final String HEARTBEAT_KEY = "heartbeat";

    public static final String LOAD_DATA_KEY ="load_data";

    public static final String PREVIEW_MODE_KEY= "m_preview";
    public static final String SETTING_MODE_KEY= "m_setting";
    public static final String PLAYBACK_MODE_KEY= "m_playback";
    public static final String DEVICE_MODEL_KEY = "c_model";

    public static final String BT_STATUS_KEY="bt_status";
    public static final String WIFI_SSID_KEY ="wifi_ssid";
    public static final String WIFI_PWD_KEY ="wifi_pwd";
    public static final String WIFI_GATEWAY_KEY="wifi_gateway";

    public static final String DEFAULT_PASSWORD="1234567890";

    /*default gateway and device addresses*/
    public static final  String GATEWAY_IP = "192.72.1.1";
    public static final  String DEVICE_IP  = "192.72.1.100";

    public static final String FIRMWARE_FILE_NAME = "SD_CarDV.bin";
    public static final String EMPTY_STRING = "";
    public static final String SEPARATOR_E = "-e-";
    public static final String GO_PREFIX="Go_";
    public static final String HP_PREFIX="hp_";
    public static final String PRODUCT_NAME="360\u884c\u8f66\u8bb0\u5f55\u4eea";
    public static final String DDPAI_MARKER="_DDPai_";

    public static final String PRODUCT_INFO_KEY = "product_info";
    public static final String FW_VERSION_KEY = "fw_version";
    public static final String LANGUAGE_LIST_KEY= "language_list";
    public static final String CAMERA_NUM_KEY="camera_num";
    public static final String PRODUCT_ID_KEY="product_id";

    public static final String PRODUCT_CODE_1="vallator_001";
    public static final String PRODUCT_CODE_2="vallator_002";

    public static final String NOT_FOUND_PAGE="<html><body><h1>404 Not Found</h1></body></html>";
    public static final String SERVICE_UNAVAILABLE_MESSAGE="503 Service Unavailable";

    /**
     * Ends with File.separator so child names can be appended without one. Because it is a static
     * final, it is evaluated only once, at class initialisation.
     */
    public static final String ROOT_DIR =
            Environment.getExternalStorageDirectory().getPath() + File.separator+"dramedor"+File.separator;
    /**
     * Built the same way as ROOT_DIR; all the directory constants below are derived from this one
     * rather than from ROOT_DIR.
     */
    public static final String ROOT_DIR_COPY =
            Environment.getExternalStorageDirectory().getPath() + File.separator+"dramedor"+File.separator;

    /*** 事件视频存放文件夹名称 */
    public static final String EVENT_DIR = ROOT_DIR_COPY + "event";

    /*** 循环视频存放文件夹名称 */
    public static final String CYCLE_DIR = ROOT_DIR_COPY + "cycle";

    /*** 分享图片文件夹 */
    public static final String SHARE_PIC_DIR = ROOT_DIR_COPY + "share/pic";

    /*** 分享视频文件夹 */
    public static final String SHARE_VIDEO_DIR = ROOT_DIR_COPY + "share/video";

    /*** 事件视频存放隐藏文件夹名称 */
    public static final String HIDDEN_EVENT_DIR = ROOT_DIR_COPY + ".event";

    /*** 循环视频存放隐藏文件夹名称 */
    public static final String HIDDEN_CYCLE_DIR = ROOT_DIR_COPY + ".cycle";

    /*** 分享图片隐藏文件夹 */
    public static final String HIDDEN_SHARE_PIC_DIR = ROOT_DIR_COPY + ".share/pic";

    /*** 分享视频隐藏文件夹 */
    public static final String HIDDEN_SHARE_VIDEO_DIR = ROOT_DIR_COPY + ".share/video";
    /*** NMEA 隐藏文件夹 */
    public static final String NMEA_DIR = ROOT_DIR_COPY + ".nmea";
    /**
     * Static, so every AppConfig2 reference sees the same Context. Only attachContext assigns it.
     */
    private static Context appContext;
    /**
     * Created lazily by getInstance, or replaced by attachContext with the object it is called on.
     */
    private static AppConfig2 instance;
    private AppConfig2(){

    }

    /**
     * Creates the object on the first call only; later calls return that object, or whichever one
     * attachContext installed since.
     */
    public static AppConfig2 getInstance(){
        if(instance==null){
            instance = new AppConfig2();
        }
        return instance;
    }

    /**
     * Stores ctx as it is given and makes this object the singleton. Because the constructor is
     * private, callers outside this class obtain the object from getInstance first.
     */
    public void attachContext(Context ctx){
        appContext=ctx;
        instance = this;
    }

    public static Context getContext(){
        return appContext;
    }

    public static Resources getResources(){
        // Guards the null case, so callers receive null instead of an exception when no context
        // has been attached yet.
        return  appContext==null?null:appContext.getResources();
    }


}
