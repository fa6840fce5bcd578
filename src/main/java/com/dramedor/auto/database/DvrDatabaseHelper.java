/*
 * SQLiteOpenHelper that creates nine tables at version 1, each with spare backup1 to backup5 text
 * columns. Static acquire and release share one writable connection among callers through a
 * reference count, and the last release closes it. closeDatabase closes the shared connection
 * whatever the count, and acquire later opens a new one with a fresh count. All three static
 * methods are synchronized on the class, so the count and the shared field change together.
 */
package com.dramedor.auto.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DvrDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The file name used by acquire. The public constructor takes any name but always uses
     * DATABASE_VERSION.
     */
    private static final String DATABASE_NAME = "APP_DVR";

    public static final int DATABASE_VERSION = 1;

    /**
     * Number of acquire calls not yet released against the current shared connection.
     */
    private static int openCount = 0;

    private static SQLiteDatabase database=null;

    public DvrDatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    /**
     * Runs when the database file is first created. "create table if not exists" lets onUpgrade
     * call this again without failing on tables that already exist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists t_advertisement ( _id integer primary key autoincrement ," +
                "title text," +
                "subtitle text ," +
                "summary text, " +
                "pic text, " +
                "url text, " +
                "sort_no integer, " +
                "type integer, " +
                "site integer, " +
                "remark text, " +
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")");

        db.execSQL("create table if not exists t_upload_token( _id integer primary key autoincrement ," +
                "endpoint text," +
                "access_key_id text ," +
                "access_key_secret text, " +
                "bucket text, " +
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")");

        // c_id is an INTEGER PRIMARY KEY without autoincrement, so it aliases the rowid, and
        // inserts are expected to give their own ids, unlike the _id tables.
        db.execSQL("create table if not exists t_channel( c_id integer primary key ," +
                "title text ," +
                "subtitle text, " +
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")");

        db.execSQL("create table if not exists t_article_clicks( _id integer primary key autoincrement ," +
                "article_id text ," +
                "attach_id text ," +
                "user_id text ," +
                "imei text ," +
                "location_longitude text ," +
                "location_latitude text ," +
                "ip text ," +
                "click_time text, " +
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")");

        db.execSQL("create table if not exists t_article_local_data( _id integer primary key autoincrement ," +
                "articleId text ," +
                "userId text ," +
                "userHeadpic text ," +
                "nickname text ," +
                "uploadTime text ," +
                "clickCount integer ," +
                "praiseCount integer ," +
                "favorityCount integer ," +
                "commentCount integer ," +
                "channelId text ," +
                "channelSubtitle text ," +
                "articleCategory text ," +
                "categorySubtitle text ," +
                "title text ," +
                "summary text ," +
                "commentSummary text ," +
                "coverImage text ," +
                "locationLongitude text ," +
                "locationLatitude text ," +
                "locationAddress text ," +
                "total integer ," +
                "type integer ," +
                "isTop integer ," +
                "isHot integer ," +
                "isRed integer ," +
                "favoriteFlag integer ," +
                "praiseFlag integer ," +
                "articleType integer, " +
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")");

        db.execSQL("create table if not exists t_app_key( _id integer primary key autoincrement ," +
                "weixin_app_id text ," +
                "weixin_secret_id text, " +
                "qq_app_id text, " +
                "qq_secret_id text, " +
                "weibo_app_id text, " +
                "weibo_secret_id text, " +
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")");

        db.execSQL("create table if not exists t_receive_message( _id integer primary key autoincrement ," +
                "headpic text ," +
                "userId text ," +
                "nickName text ," +
                "publishTime text ," +
                "articleTitle text ," +
                "articleId text ," +
                "type text ," +
                "isRead text, " +
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")");

        db.execSQL("create table if not exists t_car_org( _id integer primary key autoincrement ," +
                "province text ," +
                "city text ," +
                "carorg text ," +
                "lsprefix text ," +
                "lsnum text ," +
                "frameno text ," +
                "engineno text, " +
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")");

        db.execSQL("create table if not exists t_receive_app_message( _id integer primary key autoincrement ," +
                "articleTitle text ," +
                "content text ," +
                "publishTime text , " +
                "articleId text , " +
                "url text , " +
                "isRead text, " +
                "backup1 text, " +
                "backup2 text, " +
                "backup3 text, " +
                "backup4 text, " +
                "backup5 text " +
                ")");
    }

    /**
     * On a version change this only creates tables that are missing. Existing tables keep their
     * data and columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        if (oldVersion == newVersion) {
            return;
        }

        onCreate(sqLiteDatabase);

    }

    private static DvrDatabaseHelper newHelper(Context ctx,String dbName){
        return new DvrDatabaseHelper(ctx,dbName);
    }

    /**
     * Example: acquire, acquire gives a count of 2; release gives 1; a second release gives 0 and
     * closes the connection.
     */
    public static synchronized SQLiteDatabase acquire(Context mContext) {
        openCount++;

        if (database == null) {
            // The count restarts at 1 here, dropping any leftover count from before a
            // closeDatabase call.
            openCount = 1;
            database=newHelper(mContext,DATABASE_NAME).getWritableDatabase();
        }

        return database;
    }

    public static synchronized void release(SQLiteDatabase db) {
        // A connection that is no longer the shared one was already closed by closeDatabase and
        // is not counted against the current connection.
        if (db != null && db != database) {
            return;
        }
        // A null argument still lowers the count but has nothing to close, so the shared
        // connection stays open even at zero.
        openCount--;
        if (openCount <= 0) {
            // Clamping to zero keeps extra release calls from driving the count negative.
            openCount = 0;
            if (db != null) {
                db.close();
                database = null;
            }
        }
    }

    /**
     * Closes whatever the count is and leaves openCount as it was. The next acquire opens a new
     * connection and resets the count to 1.
     */
    public static synchronized void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

}
