/*
 * Persists a record of six string values, three pairs of app id and secret, in t_app_key and reads
 * it back. The public methods check for null and delegate to private helpers, each pairing
 * DvrDatabaseHelper.acquire with release in a finally block. An insert binds the six values in a
 * fixed order with "insert or replace". getOtherAppKey walks every row and returns the last one
 * mapped, or null when the table is empty or the query fails, and clearOtherAppKeys removes all
 * rows.
 */
package com.dramedor.auto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramedor.auto.database.DvrDatabaseHelper;
import com.dramedor.auto.model.OtherAppKey;

public class OtherAppKeyDao {

    /**
     * buildInsertSql, toBindArgs and cursorToOtherAppKey all list these six columns in this same
     * pair order.
     */
    public static final String TABLE_NAME = "t_app_key";
    public static final String COLUMN_WX_APP_ID = "weixin_app_id";
    public static final String COLUMN_WX_SECRET_ID = "weixin_secret_id";
    public static final String COLUMN_QQ_APP_ID = "qq_app_id";
    public static final String COLUMN_QQ_SECRET_ID = "qq_secret_id";
    public static final String COLUMN_WB_APP_ID = "weibo_app_id";
    public static final String COLUMN_WB_SECRET_ID = "weibo_secret_id";


    /**
     * Created on the first getInstance call and reused; the private constructor keeps callers from
     * making others.
     */
    private static OtherAppKeyDao instance;

    public static OtherAppKeyDao getInstance() {
        if (instance == null) {
            instance = new OtherAppKeyDao();
        }
        return instance;
    }

    private OtherAppKeyDao() {
    }

    /**
     * Returns false without touching the database for a null key object or context; otherwise it
     * reports whether the insert ran without throwing.
     */
    public boolean insertOtherAppKey(OtherAppKey otherAppKey, Context context) {
        if (otherAppKey == null || context == null) {
            return false;
        }
        return execInsertOtherAppKey(otherAppKey, context);
    }


    private boolean execInsertOtherAppKey(OtherAppKey otherAppKey, Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        String buildInsertSql = buildInsertSql();
        Object[] objs = toBindArgs(otherAppKey);
        boolean success = false;
        try {
            // No key column is bound, so whether an older row is replaced depends on the table's
            // own constraints; queryOtherAppKey copes with several rows by keeping the last.
            db.execSQL(buildInsertSql, objs);
            success = true;
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            DvrDatabaseHelper.release(db);
        }
        return success;
    }


    /**
     * Null is returned both for a null context and when the table holds no row, so callers cannot
     * tell the two apart from the result.
     */
    public OtherAppKey getOtherAppKey(Context context) {
        if (context == null) {
            return null;
        }
        return queryOtherAppKey(context);
    }


    private OtherAppKey queryOtherAppKey(Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        Cursor cursor = null;
        OtherAppKey otherAppKey = null;
        try {

            String sql =
                    "select * from " + TABLE_NAME;

            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                // Each row overwrites otherAppKey, so with three rows only the third survives. The
                // query has no ORDER BY, so which row counts as last is SQLite's order.
                while (cursor.moveToNext()) {
                    otherAppKey = cursorToOtherAppKey(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DvrDatabaseHelper.release(db);
        }
        // On a failure partway through, this is the last row mapped before the error, or null if
        // none was mapped.
        return otherAppKey;
    }

    /**
     * There is no null check on context. After this runs, getOtherAppKey returns null until a new
     * insert.
     */
    public boolean clearOtherAppKeys(Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        boolean success = false;
        try {
            db.execSQL(" DELETE FROM " + TABLE_NAME);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            DvrDatabaseHelper.release(db);
        }
        return success;
    }

    private ContentValues toContentValues(OtherAppKey otherAppKey) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_WX_APP_ID, otherAppKey.getWxAppId());
        values.put(COLUMN_WX_SECRET_ID, otherAppKey.getWxSecretId());

        values.put(COLUMN_QQ_APP_ID, otherAppKey.getQqAppId());
        values.put(COLUMN_QQ_SECRET_ID, otherAppKey.getQqSecretId());

        values.put(COLUMN_WB_APP_ID, otherAppKey.getWbAppId());
        values.put(COLUMN_WB_SECRET_ID, otherAppKey.getWbSecretId());
        return values;
    }

    /**
     * Produces the six column names followed by "values (?,?,?,?,?,?)"; the placeholder count and
     * order must match toBindArgs.
     */
    private String buildInsertSql() {
        StringBuffer sb = new StringBuffer("insert or replace into ").append(TABLE_NAME)
                .append("(")
                .append(COLUMN_WX_APP_ID).append(",")
                .append(COLUMN_WX_SECRET_ID).append(",")
                .append(COLUMN_QQ_APP_ID).append(",")
                .append(COLUMN_QQ_SECRET_ID).append(",")
                .append(COLUMN_WB_APP_ID).append(",")
                .append(COLUMN_WB_SECRET_ID)
                .append(" )").append("values (?,?,?,?,?,?)");
        return sb.toString();
    }

    /**
     * The values follow the same id-then-secret pair order as buildInsertSql.
     */
    private Object[] toBindArgs(OtherAppKey otherAppKey) {
        return new Object[]{
                otherAppKey.getWxAppId(),
                otherAppKey.getWxSecretId(),
                otherAppKey.getQqAppId(),
                otherAppKey.getQqSecretId(),
                otherAppKey.getWbAppId(),
                otherAppKey.getWbSecretId()
        };
    }

    /**
     * Every column is read as a string by name. If a named column is absent, getColumnIndex gives
     * -1 and the read throws, which queryOtherAppKey catches and prints.
     */
    private OtherAppKey cursorToOtherAppKey(Cursor cursor) {
        OtherAppKey otherAppKey = new OtherAppKey();
        otherAppKey.setWxAppId(cursor.getString(cursor.getColumnIndex(COLUMN_WX_APP_ID)));
        otherAppKey.setWxSecretId(cursor.getString(cursor.getColumnIndex(COLUMN_WX_SECRET_ID)));

        otherAppKey.setQqAppId(cursor.getString(cursor.getColumnIndex(COLUMN_QQ_APP_ID)));
        otherAppKey.setQqSecretId(cursor.getString(cursor.getColumnIndex(COLUMN_QQ_SECRET_ID)));

        otherAppKey.setWbAppId(cursor.getString(cursor.getColumnIndex(COLUMN_WB_APP_ID)));
        otherAppKey.setWbSecretId(cursor.getString(cursor.getColumnIndex(COLUMN_WB_SECRET_ID)));
        return otherAppKey;
    }
}
