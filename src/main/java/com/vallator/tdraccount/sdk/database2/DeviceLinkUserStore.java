/*
 * Stores and reads rows of the device_link_user table, each row holding a username, a device id
 * and an active flag, with the username and device id pair used as the key. Most methods choose a
 * path from the calling package name. The two listed host packages open the SQLite database
 * through DatabaseHelper and run SQL directly. Every other package goes through the content
 * resolver with the URIs from UriConstants. getLinkUser instead chooses by the category
 * DbCategoryResolver returns, and readUser, toBindArgs, toContentValues and buildInsertSql convert
 * between DeviceLinkUser and rows for every path.
 */
package com.vallator.tdraccount.sdk.database2;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.vallator.tdraccount.sdk.DBEntity;
import com.vallator.tdraccount.sdk.DBOperationCategory;
import com.vallator.tdraccount.sdk.contentprovide.UriConstants;
import com.vallator.tdraccount.sdk.util.DbCategoryResolver;
import com.vallator.tdraccount.sdk.util.DbProvider;
import com.vallator.tdraccount.sdk.database.DatabaseHelper;
import com.vallator.tdraccount.sdk.entity.DeviceLinkUser;

import java.util.ArrayList;
import java.util.List;

public class DeviceLinkUserStore {

    /**
     * Shared by delete2 and update2 on both paths; the first placeholder binds the username and
     * the second the device id, so every argument array passed with it must keep that order.
     */
    String whereClause = " " + DeviceLinkUserStore.COLUMN_USERNAME + " = ? and " + DeviceLinkUserStore.COLUMN_DEVICE_ID + " = ? ";

    private static DeviceLinkUserStore instance;

    private DeviceLinkUserStore() {
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static DeviceLinkUserStore getInstance() {
        if (instance == null) {
            instance = new DeviceLinkUserStore();
        }
        return instance;
    }

    /**
     * Returns false for a null user. On the direct path, true means execSQL ran without throwing.
     * On the resolver path, true requires the returned URI to end in a row id above zero, so a URI
     * ending in /5 gives true.
     */
    public boolean insert2(DeviceLinkUser user, Context context) {
        if (user == null) return false;
        // The host apps write to the database directly, all others go through the content provider
        if ("com.vallator.hello".equals(context.getPackageName()) || "com.vallator.dvr".equals(context.getPackageName())) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.open(context);
            String sql = buildInsertSql();
            Object[] bindArgs = toBindArgs(user);
            try {
                sqLiteDatabase.execSQL(sql, bindArgs);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DatabaseHelper.close(sqLiteDatabase);
            }

        } else {
            ContentValues contentValues = toContentValues(user);

            Uri insertedUri = context.getContentResolver().insert(Uri.parse(UriConstants.getDeviceLinkUserUri()), contentValues);
            if (insertedUri == null) return false;
            long rowId = ContentUris.parseId(insertedUri);

            return rowId > 0;
        }
        // Reached only when the direct-path execSQL threw.
        return false;
    }

    public static final String TABLE_NAME = "device_link_user";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_DEVICE_ID = "device_id";
    public static final String COLUMN_ACTIVE = "active";

    /**
     * Either argument empty gives false before any database work. The direct path reports true
     * whenever the statement runs, even if no row matched. The resolver path reports true only
     * when at least one row was deleted, and it uses the id URI rather than the one insert2 uses.
     */
    public boolean delete2(String userName, String deviceId, Context context) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(deviceId)) return false;
        if ("com.vallator.hello".equals(context.getPackageName()) || "com.vallator.dvr".equals(context.getPackageName())) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.open(context);
            try {
                sqLiteDatabase.beginTransaction();

                String sql = "delete from " + TABLE_NAME + " where " + whereClause;
                sqLiteDatabase.execSQL(sql, new String[]{userName, deviceId});
                sqLiteDatabase.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on both success and exception. Without setTransactionSuccessful having been
                // reached, this rolls the delete back, and it must come before the database is
                // closed.
                sqLiteDatabase.endTransaction();
                DatabaseHelper.close(sqLiteDatabase);
            }

        } else {
            Uri uri = Uri.parse(UriConstants.getDeviceLinkUserIdUri());
            int rowDeleted = context.getContentResolver().delete(uri, whereClause, new String[]{userName, deviceId});
            return rowDeleted > 0;
        }
        return false;
    }

    /**
     * The values are applied as given, so their keys must be column names of this table. As with
     * delete2, the direct path returns true even when no row matched, while the resolver path
     * needs a nonzero update count.
     */
    public boolean update2(String userName, String deviceId, ContentValues contentValues, Context context) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(deviceId) || contentValues == null)
            return false;
        if ("com.vallator.hello".equals(context.getPackageName()) || "com.vallator.dvr".equals(context.getPackageName())) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.open(context);
            try {
                sqLiteDatabase.beginTransaction();

                sqLiteDatabase.update(TABLE_NAME, contentValues, whereClause, new String[]{userName, deviceId});

                sqLiteDatabase.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sqLiteDatabase.endTransaction();
                DatabaseHelper.close(sqLiteDatabase);
            }
        } else {
            Uri uri = Uri.parse(UriConstants.getDeviceLinkUserIdUri());
            int rowUpdated = context.getContentResolver().update(uri, contentValues, whereClause, new String[]{userName, deviceId});

            return rowUpdated > 0;
        }
        return false;
    }

    /**
     * Categories UC and NO_UC read the table directly, HAS_UC goes through DbProvider, and any
     * other category yields null. Both paths return only the first row, whatever its username or
     * device id.
     */
    public DeviceLinkUser getLinkUser(Context context) {
        if (context == null) return null;
        DBOperationCategory category = DbCategoryResolver.getCategory(context);
        switch (category) {
            case UC:
            case NO_UC:
                return queryLinkUserRaw(context);
            case HAS_UC:
                return queryFirstLinkUser(context);
            default:
                return null;
        }
    }

    /**
     * Returns null when the provider gives no cursor or an empty one.
     */
    private DeviceLinkUser queryFirstLinkUser(Context context) {
        DeviceLinkUser linkUser = null;
        Cursor cursor = DbProvider.query(context, DBEntity.DEVICELINKUSER, null, null);
        if (null != cursor && cursor.moveToFirst()) {
            linkUser = readUser(cursor);
            cursor.close();
        }
        return linkUser;
    }

    /**
     * Reads the first row of an unfiltered select. An exception is printed and null is returned,
     * and the finally block closes the cursor and database on every exit.
     */
    private DeviceLinkUser queryLinkUserRaw(Context context) {
        DeviceLinkUser user = null;
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.open(context);
        Cursor cursor = null;
        try {
            cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME, null);
            if (cursor != null && cursor.moveToFirst()) {
                user = readUser(cursor);
                cursor.close();
                return user;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseHelper.close(sqLiteDatabase);
        }
        return user;
    }

    /**
     * An empty device id gives null, while no matches gives an empty list. If the direct query
     * throws partway, the rows already read are still returned.
     */
    public List<DeviceLinkUser> queryByDeviceId(String deviceId, Context context) {
        if (TextUtils.isEmpty(deviceId)) return null;
        List<DeviceLinkUser> users = new ArrayList<>();
        Cursor cursor = null;

        if ("com.vallator.hello".equals(context.getPackageName()) || "com.vallator.dvr".equals(context.getPackageName())) {
            SQLiteDatabase sqLiteDatabase = DatabaseHelper.open(context);
            try {
                cursor = sqLiteDatabase.rawQuery("select * from " + TABLE_NAME + " where " + DeviceLinkUserStore.COLUMN_DEVICE_ID + " = ?", new String[]{deviceId});
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        users.add(readUser(cursor));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                DatabaseHelper.close(sqLiteDatabase);
            }
        } else {
            cursor = context.getContentResolver().query(Uri.parse(UriConstants.getDeviceLinkUserUri()), null, DeviceLinkUserStore.COLUMN_DEVICE_ID + " = ? ", new String[]{deviceId}, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    users.add(readUser(cursor));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return users;
    }

    /**
     * The placeholder order of username, device_id and active must match the indexes toBindArgs
     * fills, because execSQL binds by position.
     */
    public String buildInsertSql() {
        StringBuffer stringBuffer = new StringBuffer("insert or replace into ");
        stringBuffer.append(TABLE_NAME)
                .append("(")
                .append(COLUMN_USERNAME)
                .append(",")
                .append(COLUMN_DEVICE_ID)
                .append(",")
                .append(COLUMN_ACTIVE)
                .append(" )")
                .append("values ( ")
                .append("?,?,?")
                .append(") ");

        return stringBuffer.toString();
    }

    /**
     * Index 0 is the username, 1 the device id and 2 the active flag, matching buildInsertSql's
     * column list.
     */
    public Object[] toBindArgs(DeviceLinkUser user) {
        Object[] values = new Object[3];
        values[0] = user.username;
        values[1] = user.device_id;
        values[2] = user.active;

        return values;
    }

    /**
     * Looks columns up by name, so it works with the select * cursors from either path regardless
     * of column order in the table.
     */
    public DeviceLinkUser readUser(Cursor cursor) {
        DeviceLinkUser user = new DeviceLinkUser();

        user.username = cursor.getString(cursor.getColumnIndex(DeviceLinkUserStore.COLUMN_USERNAME));
        user.device_id = cursor.getString(cursor.getColumnIndex(DeviceLinkUserStore.COLUMN_DEVICE_ID));
        user.active = cursor.getInt(cursor.getColumnIndex(DeviceLinkUserStore.COLUMN_ACTIVE));

        return user;
    }

    /**
     * A null or empty list returns false. For a non-host package, the whole list is sent as one
     * applyBatch, and any returned result counts as success. For host packages, or if the batch
     * throws, the rows are written directly in one transaction. For example, with three users
     * where the second statement throws, endTransaction rolls back the first insert and the method
     * returns false.
     */
    public boolean insertAll(List<DeviceLinkUser> users, Context context) {
        if (users == null || users.size() <= 0) return false;
        if (!"com.vallator.hello".equals(context.getPackageName()) && !"com.vallator.dvr".equals(context.getPackageName())) {
            try {
                ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                for (DeviceLinkUser user : users) {
                    ContentValues contentValues = toContentValues(user);
                    // The per-operation URI comes from UriConstants, while applyBatch below takes
                    // its authority from a separate literal, so both must name the same provider
                    // for the batch to reach these inserts.
                    Uri uri = Uri.parse(UriConstants.getDeviceLinkUserUri());
                    ContentProviderOperation operation = ContentProviderOperation.newInsert(uri)
                            .withValues(contentValues)
                            .build();
                    operations.add(operation);
                }

                String authority = "com.dramedor.auto.sdk.provider";

                ContentProviderResult[] contentProviderResults = context.getContentResolver().applyBatch(authority, operations);

                return contentProviderResults.length > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also reached when the batch through the content provider failed
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.open(context);
        try {
            // One transaction covers the whole list, so either every user is written or none is.
            sqLiteDatabase.beginTransaction();

            for (DeviceLinkUser user : users) {
                String sql = buildInsertSql();
                Object[] bindArgs = toBindArgs(user);
                sqLiteDatabase.execSQL(sql, bindArgs);
            }

            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            DatabaseHelper.close(sqLiteDatabase);
        }
        return false;
    }

    /**
     * Keys are the table's column names, which lets the provider map each value without relying on
     * insertion order.
     */
    private ContentValues toContentValues(DeviceLinkUser user) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_DEVICE_ID, user.device_id);
        contentValues.put(COLUMN_USERNAME, user.username);
        contentValues.put(COLUMN_ACTIVE, user.active);
        return contentValues;
    }

    /**
     * Always writes to the database directly, whatever the calling package, and removes every row.
     * It returns true unless execSQL throws.
     */
    public boolean deleteAll(Context context) {
        boolean flag = false;
        SQLiteDatabase database = DatabaseHelper.open(context);
        String sql = " DELETE FROM " + TABLE_NAME;
        try {
            database.execSQL(sql);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DatabaseHelper.close(database);
        }
        return flag;
    }
}
