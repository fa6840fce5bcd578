/*
 * Stores and reads two SQLite tables through one process-wide instance. captureInfo holds media
 * file metadata plus a download flag and a delete flag, and is matched by file_name. dvr_wifi
 * holds device connection details plus a select flag, and is matched by ssid or mac_address.
 * Callers take the instance from getInstance, must call init with a Context before any data
 * method, and may call close2 to close the database. Writes copy FileBrowser or Device fields into
 * ContentValues, leaving out empty strings and sentinel numbers, and reads build a fresh object
 * from each cursor row. Every data method is synchronized on the single instance, so calls through
 * it run one at a time.
 */
package dvr.vallator.com.ait_wifi_lib.storage.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import dvr.vallator.com.ait_wifi_lib.bean.Device;
import dvr.vallator.com.ait_wifi_lib.bean.FileBrowser;
import dvr.vallator.com.ait_wifi_lib.util.HashUtil;
import dvr.vallator.com.ait_wifi_lib.util.Logger;
import dvr.vallator.com.ait_wifi_lib.storage.DvrDatabaseHelper;

import java.util.ArrayList;
import java.util.EmptyStackException;

public class DatabaseManager {

    /**
     * Null until init runs; every data method dereferences it without a check, so an early call
     * throws NullPointerException.
     */
    private DvrDatabaseHelper dbHelper;

    /**
     * Created eagerly when the class loads, so getInstance never returns null, but init must still
     * be called before use.
     */
    private static DatabaseManager instance = new DatabaseManager();


    /**
     * Each call replaces the helper with the one DvrDatabaseHelper.getInstance returns for this
     * context; it takes no lock, unlike the data methods.
     */
    public void init(Context context) {
        dbHelper = DvrDatabaseHelper.getInstance(context);
    }


    /**
     * Locks on the class object, which is a different lock from the instance lock held by the
     * synchronized data methods.
     */
    public static synchronized DatabaseManager getInstance() {
        return instance;
    }


//    ----------------------------------------------------capture--------------------------------------

    /**
     * 存储拍照信息清空
     */
    public synchronized void clearCaptureInfo() {
        // The database is fetched from the helper on every call; when isOpen is false the
        // statement is skipped silently and the caller gets no error.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Empties captureInfo in one statement, including rows only flagged as deleted;
            // dvr_wifi is not touched.
            db.execSQL("delete from captureInfo");
        }
    }

    /**
     * 插入拍照信息
     *
     * @param browser 拍照信息
     */
    public synchronized void insertCaptureInfo(FileBrowser browser) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only columns put into values appear in the statement, so any column left out takes the
        // table default or NULL in the row that replace writes.
        ContentValues values = new ContentValues();
        // file_name and file_path are put unconditionally, even when null or empty, while every
        // other field is checked first.
        values.put("file_name", browser.getFileName());
        Logger.d(browser.getFilePath() + "####" + browser.getFileName());
        values.put("file_path", browser.getFilePath());
        if (!TextUtils.isEmpty(browser.getThumbPath())) {
            values.put("thumb_path", browser.getThumbPath());
        }
        if (!TextUtils.isEmpty(browser.getCreateTime())) {
            values.put("create_time", browser.getCreateTime());
        }
        // A size of 0 counts as unknown here and is left out; updateCaptureInfo uses -1 as its
        // unknown size instead, so a size of 0 is written there.
        if (browser.getFileSize() != 0) {
            values.put("file_size", browser.getFileSize());
        }
        if (!TextUtils.isEmpty(browser.getFileAttr())) {
            values.put("file_attr", browser.getFileAttr());
        }
        if (!TextUtils.isEmpty(browser.getFileType())) {
            values.put("file_type", browser.getFileType());
        }

        if (!TextUtils.isEmpty(browser.getGpsInfo())) {
            values.put("gps_info", browser.getGpsInfo());
        }
        if (!TextUtils.isEmpty(browser.getGpsInfoPath())) {
            values.put("gps_file_path", browser.getGpsInfoPath());
        }
        // The three format columns need a non-null FileFormat and are checked one by one, so a
        // format with fps 30 and time -1 writes file_fps only.
        if (browser.getmFileFormat() != null && !TextUtils.isEmpty(browser.getmFileFormat().getRatio())) {
            values.put("file_ratio", browser.getmFileFormat().getRatio());
        }
        if (browser.getmFileFormat() != null && browser.getmFileFormat().getfFps() != -1) {
            values.put("file_fps", browser.getmFileFormat().getfFps());
        }
        if (browser.getmFileFormat() != null && browser.getmFileFormat().getfTime() != -1) {
            values.put("file_time", browser.getmFileFormat().getfTime());
        }
        // download_status and delect_status are never put here. replace is INSERT OR REPLACE: a
        // row that clashes on a unique constraint of captureInfo is deleted and this row inserted,
        // so its flags fall back to the column defaults.
        if (db.isOpen()) {
            db.replace("captureInfo", null, values);
        }
    }

    /**
     * 根据某一项删除
     */
    public synchronized void deleteCaptureInfo(String fileName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Removes the rows for good, unlike markCaptureDeleted, which only sets a flag; the
            // name is bound as an argument, so it is matched exactly and never parsed as SQL.
            db.delete("captureInfo", "file_name" + " = ?", new String[]{fileName});
        }

    }

    /**
     * 根据文件名获取拍照信息
     *
     * @param fileName
     * @return
     */
    public synchronized FileBrowser getCaptureInfo(String fileName) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        FileBrowser fileBrowser = null;
        if (db.isOpen()) {
            // When several rows share the name, each pass overwrites fileBrowser, so the last row
            // the cursor yields wins; with no match, or a closed database, the method returns
            // null.
            Cursor cursor = db.rawQuery("select * from captureInfo  where file_name=?", new String[]{fileName});
            while (cursor.moveToNext()) {
                String fileName1 = cursor.getString(cursor.getColumnIndex("file_name"));
                String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                int fileSize = cursor.getInt(cursor.getColumnIndex("file_size"));
                String fileThumb = cursor.getString(cursor.getColumnIndex("thumb_path"));
                String createTime = cursor.getString(cursor.getColumnIndex("create_time"));
                String fileAttr = cursor.getString(cursor.getColumnIndex("file_attr"));
                String fileType = cursor.getString(cursor.getColumnIndex("file_type"));
                String gpsInfo = cursor.getString(cursor.getColumnIndex("gps_info"));
                String gpsFilePath = cursor.getString(cursor.getColumnIndex("gps_file_path"));
                String fileRatio = cursor.getString(cursor.getColumnIndex("file_ratio"));
                int fileFps = cursor.getInt(cursor.getColumnIndex("file_fps"));
                int fileTime = cursor.getInt(cursor.getColumnIndex("file_time"));
                int downloadStatus = cursor.getInt(cursor.getColumnIndex("download_status"));
                int delectStatus = cursor.getInt(cursor.getColumnIndex("delect_status"));
                fileBrowser = new FileBrowser();
                fileBrowser.setFileName(fileName1);
                fileBrowser.setFilePath(filePath);
                fileBrowser.setThumbPath(fileThumb);
                fileBrowser.setCreateTime(createTime);
                fileBrowser.setFileType(fileType);
                fileBrowser.setFileSize(fileSize);
                fileBrowser.setFileAttr(fileAttr);
                fileBrowser.setGpsInfo(gpsInfo);
                fileBrowser.setGpsInfoPath(gpsFilePath);
                // FileFormat is an inner class of FileBrowser, so it must be built through its
                // owning instance with fileBrowser.new; a format is attached on every read, even
                // when the row's ratio is NULL.
                FileBrowser.FileFormat format = fileBrowser.new FileFormat();
                format.setfFps(fileFps);
                format.setfTime(fileTime);
                format.setRatio(fileRatio);
                fileBrowser.setmFileFormat(format);
                fileBrowser.setDownload_status(downloadStatus);
                fileBrowser.setDelect_status(delectStatus);
            }
            cursor.close();
        }
        return fileBrowser;
    }

    /**
     * 根据获取所有拍照信息
     *
     * @return
     */
    public synchronized ArrayList<FileBrowser> getAllCaptureInfo() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<FileBrowser> browsers = new ArrayList<FileBrowser>();
        if (db.isOpen()) {
            // Newest create_time first; rows whose create_time was left out at insert hold NULL
            // there, and SQLite sorts NULL lowest, so with DESC they come last. The list is empty,
            // never null, when the database is closed or the table is empty.
            Cursor cursor = db.rawQuery("select * from captureInfo ORDER BY create_time DESC ", null);
            while (cursor.moveToNext()) {
                FileBrowser fileBrowser = new FileBrowser();
                String fileName1 = cursor.getString(cursor.getColumnIndex("file_name"));
                String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                int fileSize = cursor.getInt(cursor.getColumnIndex("file_size"));
                String fileThumb = cursor.getString(cursor.getColumnIndex("thumb_path"));
                String createTime = cursor.getString(cursor.getColumnIndex("create_time"));
                String fileAttr = cursor.getString(cursor.getColumnIndex("file_attr"));
                String fileType = cursor.getString(cursor.getColumnIndex("file_type"));
                String gpsInfo = cursor.getString(cursor.getColumnIndex("gps_info"));
                String gpsFilePath = cursor.getString(cursor.getColumnIndex("gps_file_path"));
                String fileRatio = cursor.getString(cursor.getColumnIndex("file_ratio"));
                int fileFps = cursor.getInt(cursor.getColumnIndex("file_fps"));
                int fileTime = cursor.getInt(cursor.getColumnIndex("file_time"));
                int downloadStatus = cursor.getInt(cursor.getColumnIndex("download_status"));
                int delectStatus = cursor.getInt(cursor.getColumnIndex("delect_status"));
                fileBrowser = new FileBrowser();
                fileBrowser.setFileName(fileName1);
                fileBrowser.setFilePath(filePath);
                fileBrowser.setThumbPath(fileThumb);
                fileBrowser.setCreateTime(createTime);
                fileBrowser.setFileType(fileType);
                fileBrowser.setFileSize(fileSize);
                fileBrowser.setFileAttr(fileAttr);
                fileBrowser.setGpsInfo(gpsInfo);
                fileBrowser.setGpsInfoPath(gpsFilePath);
                FileBrowser.FileFormat format = fileBrowser.new FileFormat();
                format.setfFps(fileFps);
                format.setfTime(fileTime);
                format.setRatio(fileRatio);
                fileBrowser.setmFileFormat(format);
                fileBrowser.setDownload_status(downloadStatus);
                fileBrowser.setDelect_status(delectStatus);
                browsers.add(fileBrowser);
            }
            cursor.close();
        }
        return browsers;
    }

    /**
     * 获取缩略图未下载拍照信息
     *
     * @return
     */
    public synchronized ArrayList<FileBrowser> getPendingCaptureInfo() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<FileBrowser> browsers = new ArrayList<FileBrowser>();

        if (db.isOpen()) {
            // Rows with both flags 0, that is, not yet downloaded and not flagged deleted.
            // markCaptureDownloaded and markCaptureDeleted each set a flag to 1 and so drop a row
            // from this list. insertCaptureInfo does not write either flag, so its rows match only
            // if the column defaults are 0.
            Cursor cursor = db.rawQuery("select * from captureInfo  where delect_status=? and download_status=?", new String[]{"0", "0"});
            while (cursor.moveToNext()) {
                FileBrowser fileBrowser = new FileBrowser();
                String fileName1 = cursor.getString(cursor.getColumnIndex("file_name"));
                String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                int fileSize = cursor.getInt(cursor.getColumnIndex("file_size"));
                String fileThumb = cursor.getString(cursor.getColumnIndex("thumb_path"));
                String createTime = cursor.getString(cursor.getColumnIndex("create_time"));
                String fileAttr = cursor.getString(cursor.getColumnIndex("file_attr"));
                String fileType = cursor.getString(cursor.getColumnIndex("file_type"));
                String gpsInfo = cursor.getString(cursor.getColumnIndex("gps_info"));
                String gpsFilePath = cursor.getString(cursor.getColumnIndex("gps_file_path"));
                String fileRatio = cursor.getString(cursor.getColumnIndex("file_ratio"));
                int fileFps = cursor.getInt(cursor.getColumnIndex("file_fps"));
                int fileTime = cursor.getInt(cursor.getColumnIndex("file_time"));
                int downloadStatus = cursor.getInt(cursor.getColumnIndex("download_status"));
                int delectStatus = cursor.getInt(cursor.getColumnIndex("delect_status"));
                fileBrowser = new FileBrowser();
                fileBrowser.setFileName(fileName1);
                fileBrowser.setFilePath(filePath);
                fileBrowser.setThumbPath(fileThumb);
                fileBrowser.setCreateTime(createTime);
                fileBrowser.setFileType(fileType);
                fileBrowser.setFileSize(fileSize);
                fileBrowser.setFileAttr(fileAttr);
                fileBrowser.setGpsInfo(gpsInfo);
                fileBrowser.setGpsInfoPath(gpsFilePath);
                FileBrowser.FileFormat format = fileBrowser.new FileFormat();
                format.setfFps(fileFps);
                format.setfTime(fileTime);
                format.setRatio(fileRatio);
                fileBrowser.setmFileFormat(format);
                fileBrowser.setDownload_status(downloadStatus);
                fileBrowser.setDelect_status(delectStatus);
                browsers.add(fileBrowser);
            }
            cursor.close();
        }
        return browsers;
    }

    /**
     * 获取最近下载的文件
     *
     * @return
     */
    public synchronized ArrayList<FileBrowser> getRecentDownloaded() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<FileBrowser> browsers = new ArrayList<FileBrowser>();
        if (db.isOpen()) {
            // At most three rows that are downloaded (1), not flagged deleted (0) and have a
            // thumbnail path, newest create_time first; with five such rows only the three latest
            // come back. A row stored without thumb_path is left out only if that column then
            // holds NULL.
            Cursor cursor = db.rawQuery("select * from captureInfo where download_status=? and delect_status=? and thumb_path IS NOT NULL  order by create_time desc limit 3", new String[]{"1", "0"});
            while (cursor.moveToNext()) {
                FileBrowser fileBrowser = new FileBrowser();
                String fileName1 = cursor.getString(cursor.getColumnIndex("file_name"));
                String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                int fileSize = cursor.getInt(cursor.getColumnIndex("file_size"));
                String fileThumb = cursor.getString(cursor.getColumnIndex("thumb_path"));
                String createTime = cursor.getString(cursor.getColumnIndex("create_time"));
                String fileAttr = cursor.getString(cursor.getColumnIndex("file_attr"));
                String fileType = cursor.getString(cursor.getColumnIndex("file_type"));
                String gpsInfo = cursor.getString(cursor.getColumnIndex("gps_info"));
                String gpsFilePath = cursor.getString(cursor.getColumnIndex("gps_file_path"));
                String fileRatio = cursor.getString(cursor.getColumnIndex("file_ratio"));
                int fileFps = cursor.getInt(cursor.getColumnIndex("file_fps"));
                int fileTime = cursor.getInt(cursor.getColumnIndex("file_time"));
                int downloadStatus = cursor.getInt(cursor.getColumnIndex("download_status"));
                int delectStatus = cursor.getInt(cursor.getColumnIndex("delect_status"));
                fileBrowser = new FileBrowser();
                fileBrowser.setFileName(fileName1);
                fileBrowser.setFilePath(filePath);
                fileBrowser.setThumbPath(fileThumb);
                fileBrowser.setCreateTime(createTime);
                fileBrowser.setFileType(fileType);
                fileBrowser.setFileSize(fileSize);
                fileBrowser.setFileAttr(fileAttr);
                fileBrowser.setGpsInfo(gpsInfo);
                fileBrowser.setGpsInfoPath(gpsFilePath);
                FileBrowser.FileFormat format = fileBrowser.new FileFormat();
                format.setfFps(fileFps);
                format.setfTime(fileTime);
                format.setRatio(fileRatio);
                fileBrowser.setmFileFormat(format);
                fileBrowser.setDownload_status(downloadStatus);
                fileBrowser.setDelect_status(delectStatus);
                browsers.add(fileBrowser);
            }
            cursor.close();
        }
        return browsers;
    }

    /**
     * 更新拍照模型
     *
     * @param fileBrowser
     */
    public synchronized void updateCaptureInfo(FileBrowser fileBrowser) {
        // Partial update: only fields that pass their checks are set. A FileBrowser holding just a
        // name and download status 1 changes download_status and rewrites file_name with the same
        // value.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(fileBrowser.getFileName())) {
            values.put("file_name", fileBrowser.getFileName());
        }

        if (!TextUtils.isEmpty(fileBrowser.getFilePath())) {
            values.put("file_path", fileBrowser.getFilePath());
        }

        if (!TextUtils.isEmpty(fileBrowser.getThumbPath())) {
            values.put("thumb_path", fileBrowser.getThumbPath());
        }
        if (!TextUtils.isEmpty(fileBrowser.getFileType())) {
            values.put("file_type", fileBrowser.getFileType());
        }
        // Here -1 marks an unknown size, so a size of 0 is written, while both insert paths skip 0
        // instead.
        if (fileBrowser.getFileSize() != -1) {
            values.put("file_size", fileBrowser.getFileSize());
        }
        // A status of 0 is never written, so this method can set either flag to a nonzero value
        // but cannot set it back to 0; the two mark methods likewise only set 1.
        if (fileBrowser.getDownload_status() != 0)
            values.put("download_status", fileBrowser.getDownload_status());

        if (fileBrowser.getDelect_status() != 0)
            values.put("delect_status", fileBrowser.getDelect_status());

        if (db.isOpen()) {
            // The row is found by the same name that values may set, so this cannot rename a row.
            // If no field passes its check, values is empty and SQLiteDatabase.update throws
            // IllegalArgumentException.
            db.update("captureInfo", values, "file_name" + "=?", new String[]{fileBrowser.getFileName()});
        }

    }


    /**
     * 批量插入拍照集合
     *
     * @param addList
     */
    public synchronized void insertCaptureInfoList(ArrayList<FileBrowser> addList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            try {
                // All inserts share one transaction and one commit. endTransaction keeps them only
                // when setTransactionSuccessful has been reached first; otherwise it rolls back
                // every row of the batch.
                db.beginTransaction();
                for (FileBrowser browser : addList) {
                    ContentValues values = new ContentValues();
                    values.put("file_name", browser.getFileName());

                    Logger.d(browser.getFilePath() + "####" + browser.getFileName());

                    values.put("file_path", browser.getFilePath());
                    if (!TextUtils.isEmpty(browser.getThumbPath())) {
                        values.put("thumb_path", browser.getThumbPath());
                    }
                    if (!TextUtils.isEmpty(browser.getCreateTime())) {
                        values.put("create_time", browser.getCreateTime());
                    }
                    if (browser.getFileSize() != 0) {
                        values.put("file_size", browser.getFileSize());
                    }
                    if (!TextUtils.isEmpty(browser.getFileAttr())) {
                        values.put("file_attr", browser.getFileAttr());
                    }
                    if (!TextUtils.isEmpty(browser.getFileType())) {
                        values.put("file_type", browser.getFileType());
                    }

                    if (!TextUtils.isEmpty(browser.getGpsInfo())) {
                        values.put("gps_info", browser.getGpsInfo());
                    }
                    if (!TextUtils.isEmpty(browser.getGpsInfoPath())) {
                        values.put("gps_file_path", browser.getGpsInfoPath());
                    }
                    if (browser.getmFileFormat() != null && !TextUtils.isEmpty(browser.getmFileFormat().getRatio())) {
                        values.put("file_ratio", browser.getmFileFormat().getRatio());
                    }
                    if (browser.getmFileFormat() != null && browser.getmFileFormat().getfFps() != -1) {
                        values.put("file_fps", browser.getmFileFormat().getfFps());
                    }
                    if (browser.getmFileFormat() != null && browser.getmFileFormat().getfTime() != -1) {
                        values.put("file_time", browser.getmFileFormat().getfTime());
                    }
                    // Unlike insertCaptureInfo, the batch writes both flags whenever they are not
                    // -1, so a browser holding status 0 stores 0 explicitly.
                    if (browser.getDownload_status() != -1)
                        values.put("download_status", browser.getDownload_status());

                    if (browser.getDelect_status() != -1)
                        values.put("delect_status", browser.getDelect_status());
                    if (db.isOpen()) {
                        try {
                            // CONFLICT_IGNORE skips a row that breaks a unique constraint and
                            // returns -1 instead of replacing it. An existing row, with its
                            // download and delete flags, is kept when the same file arrives again;
                            // insertCaptureInfo would replace it.
                            long insert = db.insertWithOnConflict("captureInfo", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                            int ret = insert < -1 ? -1 : insert == -1 ? 0 : 1;
                        } catch (SQLException e) {
                            Logger.d(e + "#####-----");
                        }

                    }
                }
                db.setTransactionSuccessful();
            } catch (EmptyStackException e) {
                Logger.d(e + "@@@@#tttt##");
            } finally {
                // Placed in finally so the transaction opened above is ended on every exit path:
                // it commits when marked successful and rolls back otherwise.
                db.endTransaction();
            }
        }
    }

    /**
     * 标记拍照文件已删除
     */
    public synchronized void markCaptureDeleted(String fileName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Flags the row instead of removing it. getPendingCaptureInfo and getRecentDownloaded then
        // skip it, while getCaptureInfo and getAllCaptureInfo still return it.
        values.put("delect_status", 1);
        if (db.isOpen()) {
            db.update("captureInfo", values, "file_name" + " = ?", new String[]{fileName});
        }


    }

    /**
     * 采图文件下载成功
     */
    public synchronized void markCaptureDownloaded(String fileName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Sets the flag for every row with this name. That takes it out of getPendingCaptureInfo
        // and lets getRecentDownloaded return it once a thumb_path is stored and delect_status is
        // 0.
        values.put("download_status", 1);
        if (db.isOpen()) {
            db.update("captureInfo", values, "file_name" + " = ?", new String[]{fileName});
        }


    }


//--------------------------------------------------设备信息--------------------------------------------------------------------------------

    /**
     * 插入一台新设备
     *
     * @param device
     */
    public synchronized void insertDevice(Device device) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Empty strings and a select status of -1 are left out, so those columns take their
        // defaults in the row replace writes.
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(device.getSsid())) {
            values.put("ssid", device.getSsid());
        }

        if (!TextUtils.isEmpty(device.getPwd())) {
            values.put("pwd", device.getPwd());
        }
        if (!TextUtils.isEmpty(device.getGateway())) {
            values.put("gateway", device.getGateway());
        }
        if (!TextUtils.isEmpty(device.getIp())) {
            values.put("ip", device.getIp());
        }
        if (!TextUtils.isEmpty(device.getNetworkId())) {
            values.put("network_id", device.getNetworkId());
        }
        if (!TextUtils.isEmpty(device.getDvrWifiType())) {
            values.put("wifi_type", device.getDvrWifiType());
        }
        if (!TextUtils.isEmpty(device.getMacdress())) {
            values.put("mac_address", device.getMacdress());
        }
        if (!TextUtils.isEmpty(device.getProductId())) {
            values.put("product_id", device.getProductId());
        }
        if (!TextUtils.isEmpty(device.getUuid())) {
            values.put("uuid", device.getUuid());
        }
        if (device.getSelectStatus() != -1) {
            values.put("select_status", device.getSelectStatus());
        }
        // create_time is always set from HashUtil.getDateString() at insert time and is never read
        // from the Device.
        values.put("create_time", HashUtil.getDateString());

        if (db.isOpen()) {
            // replace rewrites any row that clashes on a unique constraint of dvr_wifi as a whole,
            // so columns left out of values lose their earlier contents.
            db.replace("dvr_wifi", null, values);
        }
    }

    /**
     * 更新已经存在的设备
     */
    public synchronized void updateDevice(Device device) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // ssid is never put into values: it only selects the row, so it cannot change here.
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(device.getPwd())) {
            values.put("pwd", device.getPwd());
        }
        if (!TextUtils.isEmpty(device.getGateway())) {
            values.put("gateway", device.getGateway());
        }
        if (!TextUtils.isEmpty(device.getIp())) {
            values.put("ip", device.getIp());
        }
        if (!TextUtils.isEmpty(device.getNetworkId())) {
            values.put("network_id", device.getNetworkId());
        }
        if (!TextUtils.isEmpty(device.getDvrWifiType())) {
            values.put("wifi_type", device.getDvrWifiType());
        }
        if (!TextUtils.isEmpty(device.getMacdress())) {
            values.put("mac_address", device.getMacdress());
        }
        if (!TextUtils.isEmpty(device.getProductId())) {
            values.put("product_id", device.getProductId());
        }
        if (!TextUtils.isEmpty(device.getUuid())) {
            values.put("uuid", device.getUuid());
        }


        if (device.getSelectStatus() != -1) {
            values.put("select_status", device.getSelectStatus());
        }

        // create_time is refreshed on every update, so after one it holds the time of the last
        // update, not of the first insert.
        values.put("create_time", HashUtil.getDateString());


        if (db.isOpen()) {
            // Every row with this ssid gets the same values. When none matches, nothing changes
            // and no row is added, so a new device needs insertDevice.
            db.update("dvr_wifi", values, "ssid" + "=?", new String[]{device.getSsid()});
        }
    }

    /**
     * 查询设备
     *
     * @param ssid ssid
     */
    public synchronized Device getDevice(String ssid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Device device = null;
        if (db.isOpen()) {
            // The last matching row wins when several share the ssid; null comes back when there
            // is no match or the database is closed.
            Cursor cursor = db.rawQuery("select * from dvr_wifi  where ssid=?", new String[]{ssid});
            while (cursor.moveToNext()) {
                String ssid1 = cursor.getString(cursor.getColumnIndex("ssid"));
                String password = cursor.getString(cursor.getColumnIndex("pwd"));
                String gateWay = cursor.getString(cursor.getColumnIndex("gateway"));
                String ip = cursor.getString(cursor.getColumnIndex("ip"));
                String networkid = cursor.getString(cursor.getColumnIndex("network_id"));
                String wifitype = cursor.getString(cursor.getColumnIndex("wifi_type"));
                String macdress = cursor.getString(cursor.getColumnIndex("mac_address"));
                String productId = cursor.getString(cursor.getColumnIndex("product_id"));
                String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                // select_status is copied here and in getAllDevices, but getSelectedDevice leaves
                // it out.
                int selectStatus = cursor.getInt(cursor.getColumnIndex("select_status"));

                device = new Device();
                device.setSsid(ssid1);
                device.setPwd(password);
                device.setGateway(gateWay);
                device.setIp(ip);
                device.setDvrWifiType(wifitype);
                device.setMacdress(macdress);
                device.setNetworkId(networkid);
                device.setProductId(productId);
                device.setUuid(uuid);
                device.setSelectStatus(selectStatus);
            }
            cursor.close();
        }
        return device;
    }

    /**
     * 查询所有设备
     *
     * @return 设备信息
     */
    public synchronized ArrayList<Device> getAllDevices() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList<Device> devices = new ArrayList<>();
        if (db.isOpen()) {
            // There is no ORDER BY, so SQLite does not guarantee the order of the returned
            // devices.
            Cursor cursor = db.rawQuery("select * from dvr_wifi", null);
            while (cursor.moveToNext()) {
                Device device = new Device();
                String ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                String password = cursor.getString(cursor.getColumnIndex("pwd"));
                String gateWay = cursor.getString(cursor.getColumnIndex("gateway"));
                String ip = cursor.getString(cursor.getColumnIndex("ip"));
                String networkid = cursor.getString(cursor.getColumnIndex("network_id"));
                String wifitype = cursor.getString(cursor.getColumnIndex("wifi_type"));
                String macdress = cursor.getString(cursor.getColumnIndex("mac_address"));
                String productId = cursor.getString(cursor.getColumnIndex("product_id"));
                String uuid = cursor.getString(cursor.getColumnIndex("uuid"));

                int selectStatus = cursor.getInt(cursor.getColumnIndex("select_status"));

                device.setSsid(ssid);
                device.setPwd(password);
                device.setGateway(gateWay);
                device.setIp(ip);
                device.setDvrWifiType(wifitype);
                device.setMacdress(macdress);
                device.setNetworkId(networkid);
                device.setProductId(productId);
                device.setUuid(uuid);
                device.setSelectStatus(selectStatus);

                devices.add(device);
            }
            cursor.close();
        }
        return devices;
    }


    /**
     * 获取被选中的设备
     *
     * @return
     */
    public synchronized Device getSelectedDevice() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A Device is always returned, never null. When no row has select_status 1, its fields
        // stay as the Device constructor left them, so callers must test a field such as ssid to
        // detect that case.
        Device device = new Device();
        if (db.isOpen()) {
            // If several rows carry select_status 1, each pass overwrites the same object, so the
            // last row's fields are returned.
            Cursor cursor = db.rawQuery("select * from dvr_wifi where select_status =? ", new String[]{"1"});
            while (cursor.moveToNext()) {
                String ssid = cursor.getString(cursor.getColumnIndex("ssid"));
                String password = cursor.getString(cursor.getColumnIndex("pwd"));
                String gateWay = cursor.getString(cursor.getColumnIndex("gateway"));
                String ip = cursor.getString(cursor.getColumnIndex("ip"));
                String networkid = cursor.getString(cursor.getColumnIndex("network_id"));
                String wifitype = cursor.getString(cursor.getColumnIndex("wifi_type"));
                String macdress = cursor.getString(cursor.getColumnIndex("mac_address"));
                String productId = cursor.getString(cursor.getColumnIndex("product_id"));
                String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                device.setSsid(ssid);
                device.setPwd(password);
                device.setGateway(gateWay);
                device.setIp(ip);
                device.setDvrWifiType(wifitype);
                device.setMacdress(macdress);
                device.setNetworkId(networkid);
                device.setProductId(productId);
                device.setUuid(uuid);


            }
            cursor.close();
        }
        return device;
    }


    /**
     * 选中当前设备
     */

    public synchronized void selectDevice(String ssid) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // One statement sets select_status to 1 on rows whose ssid equals the argument and to
            // 0 on all others. With rows A, B and C, selectDevice("B") gives 0, 1, 0; an ssid
            // matching no row leaves every row at 0.
            db.execSQL(" update dvr_wifi set select_status =  case ssid when ? then 1 else 0 end", new Object[]{ssid});
        }
    }


    /**
     * Removes the device rows with this MAC address. Nothing happens when no row matches.
     */
    public synchronized void deleteDevice(String macAddress) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            db.delete("dvr_wifi", "mac_address" + " = ?", new String[]{macAddress});
        }
    }

    /**
     * 清除所有设备数据
     */
    public synchronized void clearDevices() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db.isOpen()) {
            // Clears every device, including the selected one; afterwards getDevice returns null
            // and getSelectedDevice returns a Device with no row data.
            db.execSQL("delete from dvr_wifi");
        }
    }


    /**
     * Hands closing to the helper's closeDatabase; the null check lets it run before init without
     * throwing.
     */
    public synchronized void close2() {
        if (dbHelper != null) {
            dbHelper.closeDatabase();
        }
    }


}
