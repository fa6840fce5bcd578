/*
 * Stores, finds, updates and deletes device records in the device_info table, and picks per call
 * between direct SQLite access and a content-provider route. Each public method checks its
 * arguments, asks DbCategoryResolver for the operation category of the given context, and
 * dispatches on it. NO_UC and UC go to a private method that opens the database through
 * DatabaseHelper and closes it in a finally block. HAS_UC goes through DbProvider with the DEVICE
 * entity. The helpers toArgs, toContentValues and fromCursor convert between DeviceInfo fields and
 * the column-name constants declared here.
 */
package com.vallator.tdraccount.sdk.database2;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.vallator.tdraccount.sdk.DBEntity;
import com.vallator.tdraccount.sdk.DBOperationCategory;
import com.vallator.tdraccount.sdk.database.DatabaseHelper;
import com.vallator.tdraccount.sdk.util.DbCategoryResolver;
import com.vallator.tdraccount.sdk.util.DbProvider;
import com.vallator.tdraccount.sdk.entity.DeviceInfo;

public class DeviceInfoDao {

    public static final String TABLE_NAME = "device_info";
    public static final String COLUMN_DEVICE_ID = "device_id";
    public static final String COLUMN_MODEL = "model";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_CREATE_TIME = "createtime";
    public static final String COLUMN_UPDATE_TIME = "updatetime";

    private static DeviceInfoDao instance;

    private DeviceInfoDao() {
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards; the
     * class keeps no other state.
     */
    public static DeviceInfoDao getInstance() {
        if (instance == null) {
            instance = new DeviceInfoDao();
        }
        return instance;
    }

    public boolean save(DeviceInfo deviceInfo, Context context) {
        if (deviceInfo == null || context == null) {
            return false;
        }
        // The result decides the storage route: NO_UC and UC use the local database, and HAS_UC
        // uses the provider.
        DBOperationCategory category = DbCategoryResolver.getOperationCategory(context);
        switch (category){
            case NO_UC:
            case UC:
                return replaceRow(deviceInfo, context);
            case HAS_UC:
                return insertViaProvider(deviceInfo, context);
        }
        // Reached only when the category matches none of the three handled cases.
        return false;
    }

    /**
     * Uses "insert or replace", so a row that clashes with an existing row on a unique or primary
     * key replaces that row instead of failing the statement.
     */
    private boolean replaceRow(DeviceInfo deviceInfo, Context context) {
        String sql;
        SQLiteDatabase db = DatabaseHelper.open(context);
        // The array order has to match the column list in buildInsertSql, because the values are
        // bound by position.
        Object[] objects = toArgs(deviceInfo);
        sql = buildInsertSql();
        try {
            db.execSQL(sql, objects);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DatabaseHelper.close(db);
        }
    }

    /**
     * Judges success by the numeric id at the end of the returned URI, so an id of 0 or below
     * counts as failure.
     */
    private boolean insertViaProvider(DeviceInfo deviceInfo, Context context) {
        Uri uri = DbProvider.insert(context, DBEntity.DEVICE, toContentValues(deviceInfo));
        long id = ContentUris.parseId(uri);
        return id > 0;
    }

    public boolean deleteByDeviceId(String deviceId, Context context) {
        if (deviceId == null || context == null) {
            return false;
        }
        DBOperationCategory category = DbCategoryResolver.getOperationCategory(context);
        switch (category){
            case UC:
            case NO_UC:
                return deleteRow(deviceId, context);

            case HAS_UC:
                return deleteViaProvider(deviceId, context);
        }
        return false;
    }

    /**
     * Returns true once the statement runs, even when no row matches, whereas deleteViaProvider
     * needs a positive count.
     */
    private boolean deleteRow(String deviceId, Context context) {
        SQLiteDatabase db = DatabaseHelper.open(context);
        try {
            db.beginTransaction();
            db.delete(DeviceInfoDao.TABLE_NAME, "device_id = ? ", new String[]{deviceId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Commits only if setTransactionSuccessful was reached and rolls back otherwise; it
            // runs before close so that the connection is not closed inside an open transaction.
            db.endTransaction();
            DatabaseHelper.close(db);
        }
        return true;
    }

    /**
     * Reports true only when the provider says it deleted at least one row.
     */
    private boolean deleteViaProvider(String deviceId, Context context) {
        int count = DbProvider.delete(context, DBEntity.DEVICE, COLUMN_DEVICE_ID+"=?", new String[]{deviceId});
        return count > 0;
    }

    /**
     * The values are passed on unchanged to either route, so their keys must be column names of
     * device_info, such as COLUMN_TOKEN.
     */
    public boolean updateByDeviceId(String deviceId, ContentValues values, Context context) {
        if (deviceId == null || values == null || context == null) {
            return false;
        }
        DBOperationCategory category = DbCategoryResolver.getOperationCategory(context);
        switch (category){
            case UC:
            case NO_UC:
                return updateRow(deviceId, values, context);

            case HAS_UC:
                return updateViaProvider(deviceId, values, context);
        }
        return false;
    }

    private boolean updateViaProvider(String deviceId, ContentValues values, Context context) {
        int count = DbProvider.update(context, DBEntity.DEVICE, values, COLUMN_DEVICE_ID+"=?", new String[]{deviceId});
        return count > 0;
    }

    /**
     * Like deleteRow, this returns true whenever the update runs without an exception, whatever
     * the number of rows it changes.
     */
    private boolean updateRow(String deviceId, ContentValues values, Context context) {
        SQLiteDatabase db = DatabaseHelper.open(context);
        try {
            db.beginTransaction();
            db.update(DeviceInfoDao.TABLE_NAME, values, COLUMN_DEVICE_ID + " = ?", new String[]{deviceId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            DatabaseHelper.close(db);
        }
        return true;
    }


    public DeviceInfo getByDeviceId(String deviceId, Context context) {
        // Rejects an empty id as well as a null one, while the other public methods reject only
        // null.
        if (TextUtils.isEmpty(deviceId) || context == null) {
            return null;
        }
        DBOperationCategory category = DbCategoryResolver.getOperationCategory(context);
        switch (category){
            case NO_UC:
            case UC:
                return queryRaw(deviceId, context);
            case HAS_UC:
                return queryViaProvider(deviceId, context);
        }
        return null;
    }

    private DeviceInfo queryViaProvider(String deviceId, Context context) {
        // A null cursor is skipped by both the moveToFirst check and the close below.
        Cursor cursor = DbProvider.query(context, DBEntity.DEVICE, COLUMN_DEVICE_ID+"=?", new String[]{deviceId});
        DeviceInfo device = null;
        if (cursor != null && cursor.moveToFirst()) {
            device = fromCursor(cursor);
        }
        if (cursor != null) cursor.close();
        return device;
    }

    /**
     * Reads only the first matching row; any exception is printed and null is returned, the same
     * result as finding no match.
     */
    private DeviceInfo queryRaw(String deviceId, Context context){
        Cursor cursor = null;
        DeviceInfo deviceInfo = null;

        SQLiteDatabase db = DatabaseHelper.open(context);
        try {
            String sql = "select * from device_info where device_id = ?";
            cursor = db.rawQuery(sql, new String[]{deviceId});
            if(cursor != null && cursor.moveToFirst()) {
                deviceInfo = fromCursor(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            DatabaseHelper.close(db);
        }
        return deviceInfo;
    }


    /**
     * Builds "insert or replace into
     * device_info(createtime,device_id,model,number,token,updatetime )values ( ?,?,?,?,?,?)" with
     * six placeholders, one for each element that toArgs returns.
     */
    private String buildInsertSql() {
        StringBuffer text = new StringBuffer();
        text.append("insert or replace into ");
        text.append(DeviceInfoDao.TABLE_NAME);
        text.append("(");

        text.append(DeviceInfoDao.COLUMN_CREATE_TIME);
        text.append(",");

        text.append(DeviceInfoDao.COLUMN_DEVICE_ID);
        text.append(",");

        text.append(DeviceInfoDao.COLUMN_MODEL);
        text.append(",");

        text.append(DeviceInfoDao.COLUMN_NUMBER);
        text.append(",");

        text.append(DeviceInfoDao.COLUMN_TOKEN);
        text.append(",");

        text.append(DeviceInfoDao.COLUMN_UPDATE_TIME);
        text.append(" )");

        text.append("values ");
        text.append("( ");
        text.append("?,?,?,?,?,?");
        text.append(")");
        return text.toString();
    }

    private Object[] toArgs(DeviceInfo deviceInfo) {
        Object[] objects = new Object[]{deviceInfo.createtime,
                deviceInfo.deviceId, deviceInfo.model, deviceInfo.number, deviceInfo.token, deviceInfo.updatetime
        };
        return objects;
    }

    /**
     * Looks up each column by name, so the column order of the query result does not matter;
     * createtime, number and updatetime are read as longs, and the other columns as strings.
     */
    private DeviceInfo fromCursor(Cursor cursor){
        DeviceInfo deviceInfo = new DeviceInfo();

        deviceInfo.createtime = cursor.getLong(cursor.getColumnIndex(DeviceInfoDao.COLUMN_CREATE_TIME));
        deviceInfo.deviceId = cursor.getString(cursor.getColumnIndex(DeviceInfoDao.COLUMN_DEVICE_ID));
        deviceInfo.model = cursor.getString(cursor.getColumnIndex(DeviceInfoDao.COLUMN_MODEL));
        deviceInfo.number = cursor.getLong(cursor.getColumnIndex(DeviceInfoDao.COLUMN_NUMBER));
        deviceInfo.token = cursor.getString(cursor.getColumnIndex(DeviceInfoDao.COLUMN_TOKEN));
        deviceInfo.updatetime = cursor.getLong(cursor.getColumnIndex(DeviceInfoDao.COLUMN_UPDATE_TIME));

        return deviceInfo;
    }

    /**
     * Fills the same six columns that the raw insert writes; the keys are named, so their order
     * here has no effect.
     */
    private ContentValues toContentValues(DeviceInfo deviceInfo){
        ContentValues values = new ContentValues();
        values.put(COLUMN_CREATE_TIME, deviceInfo.createtime);
        values.put(COLUMN_TOKEN, deviceInfo.token);
        values.put(COLUMN_DEVICE_ID, deviceInfo.deviceId);
        values.put(COLUMN_MODEL, deviceInfo.model);
        values.put(COLUMN_NUMBER, deviceInfo.number);
        values.put(COLUMN_UPDATE_TIME, deviceInfo.updatetime);
        return values;
    }

}
