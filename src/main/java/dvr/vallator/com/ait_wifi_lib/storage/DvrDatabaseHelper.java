/*
 * Opens the app's SQLite database named DVR, which has two tables: capture file records keyed by a
 * unique file name, and saved Wi-Fi networks keyed by a unique SSID. While the helper is being
 * constructed, getDbName moves a database file found under ROOT_DIR into the app-private database
 * location, if no file exists there yet. Callers reach the helper through a lazily created
 * singleton built on the application context. closeDatabase closes the connection and clears the
 * singleton, so the next getInstance call builds a new helper and repeats the legacy check.
 */
package dvr.vallator.com.ait_wifi_lib.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import dvr.vallator.com.ait_wifi_lib.config.AppConfig2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DvrDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Because file_name is unique, a plain insert of a second row with an existing name fails.
     */
    public static final String CREATE_CAPTURE_INFO_SQL = "create table if not exists captureInfo (" +
            " _id integer primary key autoincrement , file_name text  not null unique, file_path text," +
            "thumb_path text , create_time text, file_size text, file_attr text, file_type text, gps_info text," +
            " gps_file_path text, file_ratio text, file_fps integer, file_time integer ,download_status integer," +
            " delect_status integer  " +
            " )";

    /**
     * Because ssid is unique, each network name can be stored only once.
     */
    public static final String CREATE_DVR_WIFI_SQL = "create table if not exists dvr_wifi (" +
            " _id integer primary key autoincrement , ssid text  not null unique, pwd text," +
            "ip text , gateway text , network_id text ,wifi_type text ,product_id text ,uuid text ,mac_address text ," +
            "create_time text , select_status text )";

    /**
     * 数据库版本号
     */
    private static final int DB_VERSION = 5;

    private static DvrDatabaseHelper instance;

    /**
     * getDbName is evaluated as an argument before SQLiteOpenHelper is initialised, so any file
     * move has finished before the helper can open the database.
     */
    private DvrDatabaseHelper(Context context) {
        super(context, getDbName(context), null, DB_VERSION);
    }

    /**
     * Uses the application context so the singleton does not keep the caller's own context alive.
     */
    public static DvrDatabaseHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new DvrDatabaseHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    private static final String DB_NAME = "DVR";

    /**
     * Legacy location of the database file, directly under ROOT_DIR on external storage.
     */
    private static final String DB_PATH = AppConfig2.ROOT_DIR + DB_NAME;

    /**
     * 获取数据库名称
     */
    private static String getDbName(Context ctx) {
        File dbFile = ctx.getDatabasePath(DB_NAME);
        File legacyFile = new File(DB_PATH);
        // Moves the file only when the private file is absent and the legacy path is a regular
        // file; in every case the name is returned unchanged for SQLiteOpenHelper to open or
        // create.
        if (!dbFile.exists() && legacyFile.isFile()) {
            moveLegacyDatabase(legacyFile, dbFile);
        }
        return DB_NAME;
    }

    private static void moveLegacyDatabase(File from, File to) {
        // FileOutputStream cannot create missing directories, so the databases directory is made
        // first.
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        boolean copied = false;
        try (InputStream in = new FileInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks; read returns -1 at end of stream, and a short final read
            // writes only len bytes.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The source and its journal are deleted only after a full copy. After a failure, the
        // partial target is removed instead, so the legacy file stays in place and the move is
        // tried again on the next construction.
        if (copied) {
            from.delete();
            new File(from.getPath() + "-journal").delete();
        } else {
            to.delete();
        }
    }

    /**
     * Both statements use "if not exists", so running them again does not fail on tables that are
     * already present.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_CAPTURE_INFO_SQL);
        db.execSQL(CREATE_DVR_WIFI_SQL);
    }

    /**
     * Re-running onCreate on upgrade creates whichever table is missing and leaves existing tables
     * and their rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion == newVersion){
            return;
        }
        //创建缺失的表
        onCreate(db);
    }

    /**
     * Closes the shared instance's connection; any exception is printed, and instance is cleared
     * either way.
     */
    public void closeDatabase(){
        if(instance != null){
            try {
                instance.getWritableDatabase().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }

}
