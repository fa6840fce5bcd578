/*
 * Thin facade over the DatabaseManager singleton for capture-file records. The constructor
 * initializes that singleton with a Context, and each method forwards to one DatabaseManager call,
 * passing FileBrowser objects or lists straight through. The string constants name the table and
 * its columns for these records.
 */
package dvr.vallator.com.ait_wifi_lib.storage.db;

import android.content.Context;

import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;

import java.util.ArrayList;

/**
 * Capture Store
 *
 */
public class CaptureStore {
    /**
     * Table name; the constants below are its column names, and DELETE_STATUS's text must be used
     * exactly as written.
     */
    public static final String CAPTURE_INFO = "captureInfo";

    public static final String FILE_NAME = "file_name";
    public static final String FILE_PATH = "file_path";
    public static final String THUMB_PATH = "thumb_path";
    public static final String CREATE_TIME = "create_time";
    public static final String FILE_SIZE = "file_size";
    public static final String FILE_ATTR = "file_attr";
    public static final String FILE_TYPE = "file_type";
    public static final String GPS_INFO = "gps_info";
    public static final String GPS_FILE_PATH = "gps_file_path";
    public static final String FILE_RATIO = "file_ratio";
    public static final String FILE_FPS = "file_fps";
    public static final String FILE_TIME = "file_time";
    public static final String DELETE_STATUS = "delect_status";
    public static final String DOWNLOAD_STATUS = "download_status";

    /**
     * DatabaseManager.getInstance().init has to run before the other calls, and constructing this
     * object is what runs it. A DeviceManager built with a Context does the same on the shared
     * singleton.
     */
    public CaptureStore(Context context) {
        DatabaseManager.getInstance().init(context);
    }

    public void clear() {
        DatabaseManager.getInstance().clearCaptureInfo();
    }

    public ArrayList<FileBrowser> getFiles() {
        return DatabaseManager.getInstance().getAllCaptureInfo();
    }

    public void addFile(FileBrowser newprodect) {

        DatabaseManager.getInstance().insertCaptureInfo(newprodect);
    }

    public FileBrowser findFile(String posterUrl) {
        return DatabaseManager.getInstance().getCaptureInfo(posterUrl);
    }

    /**
     * Forwards the record to updateCaptureInfo; nothing in this method deletes it directly.
     */
    public void removeFile(FileBrowser posterUrl) {
        DatabaseManager.getInstance().updateCaptureInfo(posterUrl);
    }


    public void saveFiles(ArrayList<FileBrowser> files) {
        DatabaseManager.getInstance().insertCaptureInfoList(files);
    }

    /**
     * Returns the list that getPendingCaptureInfo produces.
     */
    public ArrayList<FileBrowser> getDownloadedFiles() {
        return DatabaseManager.getInstance().getPendingCaptureInfo();
    }

    /**
     * Returns the list that getRecentDownloaded produces.
     */
    public ArrayList<FileBrowser> getPendingFiles() {
        return DatabaseManager.getInstance().getRecentDownloaded();
    }

    /**
     * Forwards to close2 on the shared singleton, which DeviceManager and any other user of
     * DatabaseManager also depend on.
     */
    public void reset() {
        DatabaseManager.getInstance().close2();
    }
}
