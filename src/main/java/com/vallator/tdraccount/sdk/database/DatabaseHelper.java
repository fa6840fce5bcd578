/*
 * Creates seven tables in a local SQLite database and hands out one shared writable connection to
 * them. The static open and close pair keep a reference count in openCount so that callers can
 * nest: open builds the helper and connection only when none is held, and close shuts it only once
 * every open has been matched. closeAll drops the connection whatever the count. All three are
 * synchronized on the class, so the count and the shared field change together.
 */
package com.vallator.tdraccount.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version given to SQLiteOpenHelper; raising it makes the framework call onUpgrade with
     * the stored and new versions the next time the database is opened.
     */
    public final static int DB_VERSION = 1;

    /**
     * These two names must stay equal to the table names used in the create statements in
     * onCreate.
     */
    public static final String TABLE_CURRENT_USER = "current_user";

    public static final String TABLE_USER = "user";

    /**
     * File name used by open; the constructor accepts any name, but the shared connection is
     * always opened on this one.
     */
    private static final String DATABASE_NAME = "UC_DVR";

    /**
     * Number of open calls not yet matched by close; it is only meaningful while database is
     * non-null, since open resets it to 1 whenever it creates a new connection.
     */
    private static int openCount;
    /**
     * The one connection shared by every open caller; null until the first open, and null again
     * after the count reaches zero or closeAll runs.
     */
    private static SQLiteDatabase database;


    /**
     * Passes a null cursor factory so queries get the default cursor, and always uses DB_VERSION
     * as the schema version.
     */
    public DatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, DB_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every table gets an autoincrement _id except t_channel, and each carries five spare text
        // columns backup1 to backup5. Because each statement uses if not exists, running this
        // again on an existing database only adds the tables that are missing.
        String sql;

        //当前登录用户
        sql = "create table if not exists current_user" + " ( _id integer primary key autoincrement ," +
                "username text ," +
                "userid text," +
                "imappid text, " +
                "imapptoken text, " +
                "token text, " +
                "refreshtoken text, " +
                "type integer, " +
                "expire_in, " +
                "umTags, " +
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")";
        // expire_in and umTags are declared without a type, so SQLite gives them no type affinity
        // and stores values in whatever form they are bound.
        db.execSQL(sql);

        //登录用户
        sql = "create table if not exists user" + " ( _id integer primary key autoincrement ," +
                "userid text, " +
                "username text, " +
                "nickname text," +
                "user_type integer," +
                "user_status  integer," +
                "phone text," +
                "address text," +
                "headpic text," +
                "location_longitude text," +  //经度
                "location_latitude text," +   //纬度
                "location_address text," +    //place
                "self_itd text," +
                "current_record_id text," +
                "price_count integer," +
                "exp integer," +
                "level integer," +
                "level_desc text," +
                "sign_count integer," +
                "sign_date text," +
                "article_total integer," +
                "create_time text," +
                "remark text," +
                "remark1 text," +
                "headpicFile text default 'icon_1.png' ," +
                "focus_count integer," +
                "fans_count integer, " +
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")";
        // headpicFile falls back to 'icon_1.png' when an insert leaves it out.
        db.execSQL(sql);

        //车机信息表
        sql = "create table if not exists device_info" + " ( _id integer primary key autoincrement ," +
                "device_id text , " +
                "model text ," +    //设备型号
                "number text ," +   //设备编号
                "token text, " +
                "createtime integer," +
                "updatetime integer, " +
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")";
        db.execSQL(sql);

        //车机联系人
        sql = "create table if not exists device_link_user" + " ( _id integer primary key autoincrement ," +
                "username text," +
                "device_id text," +
                "active integer, " +  //激活状态
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")";
        db.execSQL(sql);

        //广告表
        sql = "create table if not exists t_advertisement" + " ( _id integer primary key autoincrement ," +
                "pic_url text," +
                "target_url text ," +
                "title text, " +
                "summary text, " +  //摘要
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")";
        db.execSQL(sql);

        //上传凭证
        sql = "create table if not exists t_upload_token" + "( _id integer primary key autoincrement ," +
                "endpoint text,"+
                "access_key_id text ,"+
                "access_key_secret text, " +
                "bucket text, " +
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")";
        db.execSQL(sql);

        //频道
        sql = "create table if not exists t_channel( " +
                "c_id integer primary key ," +
                "title text ,"+
                "subtitle text, " +
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")";
        // c_id is declared integer primary key without autoincrement, so it aliases the rowid: an
        // inserted c_id is kept as given, and a null one is assigned by SQLite.
        db.execSQL(sql);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing to do when the versions match.
        if (oldVersion == newVersion) {
            return;
        }

        // Upgrading reruns the create statements; since they skip existing tables, tables already
        // present keep their old columns and only missing tables are created.
        onCreate(db);
    }

    private static DatabaseHelper createHelper(Context context, String dbName){
        return new DatabaseHelper(context, dbName);
    }

    //打开数据库
    public static synchronized SQLiteDatabase open(Context context){
        openCount++;
        if (database == null) {
            // The reset covers closeAll, which drops the connection without touching the count:
            // after two opens and a closeAll the count is still 2, and without the reset the next
            // open would leave it at 3.
            openCount = 1;
            DatabaseHelper helper = DatabaseHelper.createHelper(context, DATABASE_NAME);
            // getWritableDatabase creates the file and runs onCreate or onUpgrade on first use;
            // only the connection is kept, not the helper.
            database = helper.getWritableDatabase();
        }
        return  database;
    }

    //关闭数据库
    public static synchronized void close(SQLiteDatabase database){
        // Example: two opens leave the count at 2; the first close brings it to 1 and keeps the
        // connection, and the second brings it to 0 and closes it. Extra closes clamp the count at
        // 0 rather than letting it go negative.
        openCount--;
        if (openCount <= 0) {
            openCount = 0;
            if (database != null) {
                // Closes the connection passed in, then clears the shared field so the next open
                // builds a new one.
                database.close();
                DatabaseHelper.database = null;
            }
        }
    }

    //关闭数据库
    public static synchronized void closeAll(){
        // Closes regardless of how many opens are outstanding; openCount is left as it is and is
        // corrected by the reset in open.
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
