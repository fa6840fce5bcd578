/*
 * Reads and writes the current_user table, which holds the record of the signed-in account. Each
 * public method checks its arguments, asks DbCategoryResolver for the operation category, and then
 * either works on the local database through DatabaseHelper (UC and NO_UC) or goes through
 * DbProvider (HAS_UC). Local paths pair every DatabaseHelper.open with a close in a finally block,
 * so the shared connection's count stays balanced. toContentValues, toArgs with buildInsertSql,
 * and fromCursor convert a CurrentLoginUser to and from the same nine columns, while clear always
 * works on the local database.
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
import com.vallator.tdraccount.sdk.entity.CurrentLoginUser;

public class CurrentUserDao {

    /**
     * These names must match the columns created in DatabaseHelper.onCreate; fromCursor looks each
     * column up by name, so a mismatch breaks reads as well as writes.
     */
    public static final String TABLE_NAME = "current_user";
    public static final String COLUMN_USER_ID = "userid";
    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_IM_APP_ID = "imappid";
    public static final String COLUMN_IM_APP_TOKEN = "imapptoken";
    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_REFRESH_TOKEN = "refreshtoken";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_EXPIRE_IN = "expire_in";
    public static final String COLUMN_UM_TAGS = "umTags";

    /**
     * Created lazily by getInstance on the first call; later calls return the same object, which
     * holds no other state.
     */
    private static CurrentUserDao instance;

    private CurrentUserDao() {
    }

    public static CurrentUserDao getInstance() {
        if (instance == null) {
            instance = new CurrentUserDao();
        }
        return instance;
    }

    public boolean save(CurrentLoginUser user, Context context) {
        if (user == null || context == null) {
            return false;
        }

        // The category decides the backing store for this call; a category outside the three cases
        // falls through to false.
        DBOperationCategory category = DbCategoryResolver.getOperationCategory(context);
        switch (category){
            case UC:
            case NO_UC:
                return replaceRow(user, context);

            case HAS_UC:
                return insertViaProvider(user, context);
        }

        return false;
    }

    private boolean insertViaProvider(CurrentLoginUser user, Context context) {
        // The provider answers with the Uri of the new row, and ContentUris.parseId reads its last
        // path segment as the row id.
        Uri uri = DbProvider.insert(context, DBEntity.CURRENTUSER, toContentValues(user));
        long id = ContentUris.parseId(uri);
        // Only a positive id counts as success, so an id of zero or below reports failure.
        return id > 0;
    }

    private boolean replaceRow(CurrentLoginUser user, Context context) {
        String sql;
        SQLiteDatabase db = DatabaseHelper.open(context);
        // The SQL lists the nine columns in a fixed order, and toArgs supplies values in that same
        // order; changing one without the other binds values to the wrong columns.
        sql = buildInsertSql();
        Object[] objects = toArgs(user);
        try {
            // A failing statement is caught and reported as false; the finally block still
            // releases the shared connection.
            db.execSQL(sql, objects);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Balances the open above; skipping it would leave the count high and keep the shared
            // connection from ever closing.
            DatabaseHelper.close(db);
        }
    }

    public boolean deleteByUsername(String username, Context context) {
        // TextUtils.isEmpty rejects both a null and an empty username.
        if (TextUtils.isEmpty(username) || context == null) {
            return false;
        }

        DBOperationCategory category = DbCategoryResolver.getOperationCategory(context);
        switch (category){
            case UC:
            case NO_UC:
                return deleteRow(username, context);

            case HAS_UC:
                return deleteViaProvider(username, context);
        }

        return false;
    }

    private boolean deleteRow(String username, Context context) {
        String sql;
        SQLiteDatabase db = DatabaseHelper.open(context);
        try {
            // The transaction commits only if setTransactionSuccessful is reached; on an
            // exception, endTransaction rolls the delete back.
            db.beginTransaction();
            sql = "delete from current_user where username = ?";
            db.execSQL(sql, new Object[]{username});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // endTransaction must run before close so the transaction finishes on a connection
            // that is still open.
            db.endTransaction();
            DatabaseHelper.close(db);
        }
        // Reports true whenever the statement ran, even if no row had that username, whereas the
        // provider path reports true only when it removed at least one row.
        return true;
    }

    private boolean deleteViaProvider(String username, Context context){
        int count = DbProvider.delete(context, DBEntity.CURRENTUSER, " username = ?", new String[]{username});
        return count > 0;
    }

    /**
     * values goes straight into the update, so its keys have to be column names of current_user;
     * rows are matched on username.
     */
    public boolean updateByUsername(String username, ContentValues values, Context context) {
        if (TextUtils.isEmpty(username) || values == null || context == null) {
            return false;
        }

        DBOperationCategory category = DbCategoryResolver.getOperationCategory(context);
        switch (category){
            case UC:
            case NO_UC:
                return updateRow(username, values, context);

            case HAS_UC:
                return updateViaProvider(username, values, context);
        }
        return false;
    }

    private boolean updateRow(String username, ContentValues values, Context context) {
        SQLiteDatabase db = DatabaseHelper.open(context);
        try {
            db.beginTransaction();
            // The username is bound as a parameter rather than joined into the where clause, so
            // its characters are never read as SQL.
            db.update(CurrentUserDao.TABLE_NAME, values, " username = ?", new String[]{username});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            DatabaseHelper.close(db);
        }
        // As in deleteRow, true means the update ran without error, not that a row changed.
        return true;
    }

    private boolean updateViaProvider(String username, ContentValues values, Context context) {
        int count = DbProvider.update(context, DBEntity.CURRENTUSER, values, COLUMN_USERNAME+" = ?", new String[]{username});
        return count > 0;
    }

    public boolean updateByUserId(ContentValues values, Context context, String userId) {
        if (TextUtils.isEmpty(userId) || values == null || context == null) {
            return false;
        }

        DBOperationCategory category = DbCategoryResolver.getOperationCategory(context);
        switch (category){
            case UC:
            case NO_UC:
                return updateRowByUserId(values, context, userId);

            case HAS_UC:
                return updateByUserIdViaProvider(values, context, userId);
        }
        return false;
    }

    private boolean updateRowByUserId(ContentValues values, Context context, String userId) {
        SQLiteDatabase db = DatabaseHelper.open(context);
        try {
            db.beginTransaction();
            // SQLite column names ignore case, so userId here matches the userid column.
            db.update(CurrentUserDao.TABLE_NAME, values, " userId = ?", new String[]{userId});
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

    private boolean updateByUserIdViaProvider(ContentValues values, Context context, String userId) {
        int count = DbProvider.update(context, DBEntity.CURRENTUSER, values, "userId = ?", new String[]{userId});
        return count > 0;
    }

    public CurrentLoginUser getCurrentUser(Context context) {
        if (context == null) {
            return null;
        }
        DBOperationCategory category = DbCategoryResolver.getOperationCategory(context);
        switch (category){
            case UC:
            case NO_UC:
                return queryRaw(context);

            case HAS_UC:
                return queryViaProvider(context);
        }

        return null;
    }

    private CurrentLoginUser queryViaProvider(Context context) {
        Cursor cursor = null;
        CurrentLoginUser currentLoginUser = null;

        cursor = DbProvider.query(context, DBEntity.CURRENTUSER, null, null);
        // Returns null when the provider gives no cursor or an empty one.
        if (cursor != null && cursor.moveToFirst()) {
            currentLoginUser =  fromCursor(cursor);
            cursor.close();
        }
        return currentLoginUser;
    }

    private CurrentLoginUser queryRaw(Context context){
        Cursor cursor = null;
        CurrentLoginUser currentLoginUser = null;

        SQLiteDatabase db = DatabaseHelper.open(context);
        try {
            // Only the first row of current_user is mapped, with no ordering, so a table holding
            // several rows yields whichever one the query returns first.
            String sql = "select * from current_user";
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                currentLoginUser =  fromCursor(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The null check covers a failure in rawQuery before any cursor exists.
            if (cursor != null) cursor.close();
            DatabaseHelper.close(db);
        }
        return currentLoginUser;
    }

    /**
     * Unlike the other public methods, this one neither consults the category nor checks its
     * argument, and it always deletes every row from the local table.
     */
    public boolean clear(Context contxt) {
        SQLiteDatabase db = DatabaseHelper.open(contxt);
        String sql = " DELETE FROM current_user";
        try {
            db.execSQL(sql);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DatabaseHelper.close(db);
        }
    }

    /**
     * Used by the provider insert; its keys are the column constants, so the provider sees the
     * same names as the table.
     */
    private ContentValues toContentValues(CurrentLoginUser user) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(CurrentUserDao.COLUMN_USER_ID, user.userId);
        contentValues.put(CurrentUserDao.COLUMN_USERNAME, user.username);
        contentValues.put(CurrentUserDao.COLUMN_IM_APP_ID, user.IMAppId);
        contentValues.put(CurrentUserDao.COLUMN_IM_APP_TOKEN, user.IMAppToken);
        contentValues.put(CurrentUserDao.COLUMN_TOKEN, user.token);
        contentValues.put(CurrentUserDao.COLUMN_REFRESH_TOKEN, user.refreshToken);
        contentValues.put(CurrentUserDao.COLUMN_TYPE, user.type);
        contentValues.put(CurrentUserDao.COLUMN_EXPIRE_IN, user.expiresIn);
        contentValues.put(CurrentUserDao.COLUMN_UM_TAGS, user.umTags);
        return contentValues;
    }


    /**
     * Produces insert or replace into
     * current_user(userid,username,imappid,imapptoken,token,refreshtoken,type,expire_in,umTags
     * )values (?,?,?,?,?,?,?,?,?), with the values bound later by execSQL.
     */
    private String buildInsertSql() {
        StringBuffer text = new StringBuffer();
        text.append("insert or replace into ");
        text.append(CurrentUserDao.TABLE_NAME);
        text.append("(");
        text.append(CurrentUserDao.COLUMN_USER_ID);
        text.append(",");

        text.append(CurrentUserDao.COLUMN_USERNAME);
        text.append(",");

        text.append(CurrentUserDao.COLUMN_IM_APP_ID);
        text.append(",");

        text.append(CurrentUserDao.COLUMN_IM_APP_TOKEN);
        text.append(",");

        text.append(CurrentUserDao.COLUMN_TOKEN);
        text.append(",");


        text.append(CurrentUserDao.COLUMN_REFRESH_TOKEN);
        text.append(",");

        text.append(CurrentUserDao.COLUMN_TYPE);
        text.append(",");

        text.append(CurrentUserDao.COLUMN_EXPIRE_IN);
        text.append(",");

        text.append(CurrentUserDao.COLUMN_UM_TAGS);
        text.append(" )");
        text.append("values ");
        text.append("(?,?,?,?,?,?,?,?,?)");
        return text.toString();
    }

    /**
     * This order must stay in step with the column list in buildInsertSql: userid, username,
     * imappid, imapptoken, token, refreshtoken, type, expire_in, umTags.
     */
    private Object[] toArgs(CurrentLoginUser user) {
        Object[] objects = new Object[]{user.userId,
                user.username, user.IMAppId, user.IMAppToken, user.token, user.refreshToken, user.type, user.expiresIn, user.umTags};
        return objects;
    }

    private CurrentLoginUser fromCursor(Cursor cursor){
        CurrentLoginUser currentLoginUser = new CurrentLoginUser();
        // Each column is found by name through getColumnIndex, so the cursor's column order does
        // not matter, but every name must be present in the result.
        currentLoginUser.userId = cursor.getString(cursor.getColumnIndex(CurrentUserDao.COLUMN_USER_ID));
        currentLoginUser.username = cursor.getString(cursor.getColumnIndex(CurrentUserDao.COLUMN_USERNAME));
        currentLoginUser.IMAppId = cursor.getString(cursor.getColumnIndex(CurrentUserDao.COLUMN_IM_APP_ID));
        currentLoginUser.IMAppToken = cursor.getString(cursor.getColumnIndex(CurrentUserDao.COLUMN_IM_APP_TOKEN));
        currentLoginUser.token = cursor.getString(cursor.getColumnIndex(CurrentUserDao.COLUMN_TOKEN));
        currentLoginUser.refreshToken = cursor.getString(cursor.getColumnIndex(CurrentUserDao.COLUMN_REFRESH_TOKEN));
        // type and expire_in are read as ints and the remaining seven columns as strings.
        currentLoginUser.type = cursor.getInt(cursor.getColumnIndex(CurrentUserDao.COLUMN_TYPE));
        currentLoginUser.expiresIn = cursor.getInt(cursor.getColumnIndex(CurrentUserDao.COLUMN_EXPIRE_IN));
        currentLoginUser.umTags = cursor.getString(cursor.getColumnIndex(CurrentUserDao.COLUMN_UM_TAGS));
        return currentLoginUser;
    }
}
