/*
 * Keeps the endpoint, access key id, access key secret and bucket from a
 * LoadUploadTokenOauthOssRsp in the SQLite table t_upload_token and rebuilds a response object
 * from them. save writes one row through buildInsertSql and toBindArgs, get reads back only the
 * first row, and clear empties the table. Every method that touches the database acquires a handle
 * from DvrDatabaseHelper and releases it in finally, turning exceptions into false or null.
 */
package com.dramedor.auto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramedor.auto.database.DvrDatabaseHelper;
import com.dramedor.auto.net.response.LoadUploadTokenOauthOssRsp;

public class UploadTokenDao {
    public final static String TABLE_NAME = "t_upload_token";
    public final static String ENDPOINT = "endpoint";
    public final static String ACCESS_KEY_ID = "access_key_id";
    public final static String ACCESS_KEY_SECRET = "access_key_secret";
    public final static String BUCKET = "bucket";

    /**
     * Lazily created shared instance; the DAO has no other fields.
     */
    private static UploadTokenDao instance;

    private UploadTokenDao() {
    }

    public static UploadTokenDao getInstance() {
        if (instance == null) {
            instance = new UploadTokenDao();
        }
        return instance;
    }

    /**
     * Returns false for a null response or context without opening the database; otherwise it
     * returns whether execSQL succeeded.
     */
    public boolean save(LoadUploadTokenOauthOssRsp rsp, Context context) {
        if (rsp == null || context == null) {
            return false;
        }
        return executeSave(rsp, context);
    }

    private boolean executeSave(LoadUploadTokenOauthOssRsp rsp, Context context) {
        SQLiteDatabase database = null;
        database = DvrDatabaseHelper.acquire(context);
        String sql = buildInsertSql();
        Object[] bindArgs = toBindArgs(rsp);
        try {
            database.execSQL(sql, bindArgs);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DvrDatabaseHelper.release(database);
        }
    }

    public LoadUploadTokenOauthOssRsp get(Context context) {
        if (context == null) {
            return null;
        }
        return queryFirst(context);
    }

    /**
     * moveToFirst is false on an empty table, so rsp stays null. Without ORDER BY, which row comes
     * first when several exist is up to SQLite.
     */
    private LoadUploadTokenOauthOssRsp queryFirst(Context context) {
        SQLiteDatabase database = null;
        database = DvrDatabaseHelper.acquire(context);
        LoadUploadTokenOauthOssRsp rsp = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from " + TABLE_NAME, null);
            if (cursor != null && cursor.moveToFirst()) {
                rsp = cursorToRsp(cursor);
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DvrDatabaseHelper.release(database);
        }
        return rsp;
    }

    /**
     * Removes all stored rows; true means the DELETE ran, and the context is not null-checked.
     */
    public boolean clear(Context context) {
        SQLiteDatabase database = null;
        database = DvrDatabaseHelper.acquire(context);
        try {
            database.execSQL(" DELETE FROM " + TABLE_NAME);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DvrDatabaseHelper.release(database);
        }
    }

    private ContentValues toContentValues(LoadUploadTokenOauthOssRsp rsp) {
        ContentValues cv = new ContentValues();
        cv.put(ENDPOINT, rsp.getEndpoint());
        cv.put(ACCESS_KEY_ID, rsp.getAccessKeyId());
        cv.put(ACCESS_KEY_SECRET, rsp.getAccessKeySecret());
        cv.put(BUCKET, rsp.getBucket());
        return cv;
    }

    /**
     * Builds an insert-or-replace with four placeholders, in the order endpoint, access_key_id,
     * access_key_secret, bucket.
     */
    private String buildInsertSql() {
        StringBuffer sql = new StringBuffer();
        sql.append("insert or replace into ").append(TABLE_NAME).append("(").
                append(ENDPOINT).append(",").append(ACCESS_KEY_ID).append(",").
                append(ACCESS_KEY_SECRET).append(",").append(BUCKET).append(" )").
                append("values (?,?,?,?)");
        return sql.toString();
    }

    /**
     * Order must match the column list in buildInsertSql exactly.
     */
    private Object[] toBindArgs(LoadUploadTokenOauthOssRsp rsp) {
        return new Object[]{rsp.getEndpoint(),
                rsp.getAccessKeyId(),
                rsp.getAccessKeySecret(),
                rsp.getBucket()
        };
    }

    /**
     * Reads the four columns by name; any other field of the response stays as a newly constructed
     * LoadUploadTokenOauthOssRsp has it.
     */
    private LoadUploadTokenOauthOssRsp cursorToRsp(Cursor cursor) {
        LoadUploadTokenOauthOssRsp rsp = new LoadUploadTokenOauthOssRsp();
        rsp.setEndpoint(cursor.getString(cursor.getColumnIndex(ENDPOINT)));
        rsp.setAccessKeyId(cursor.getString(cursor.getColumnIndex(ACCESS_KEY_ID)));
        rsp.setAccessKeySecret(cursor.getString(cursor.getColumnIndex(ACCESS_KEY_SECRET)));
        rsp.setBucket(cursor.getString(cursor.getColumnIndex(BUCKET)));
        return rsp;
    }
}
