/*
 * Stores User objects as rows of the "user" table and reads them back, reaching the rows either
 * through a SQLiteDatabase opened by DatabaseHelper or through DbProvider calls. Every public
 * method except getInstance checks its arguments and asks DbCategoryResolver for a category
 * derived from the Context. It then sends UC and NO_UC to a private SQL variant and HAS_UC to a
 * private provider variant; any other category leaves the default false or null. Writes encode a
 * User with buildInsertSql plus toBindArgs, or with toContentValues, and reads decode each cursor
 * row through readUser. The column-name constants are shared by all of these paths.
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

import com.vallator.tdraccount.sdk.DBEntity;
import com.vallator.tdraccount.sdk.DBOperationCategory;
import com.vallator.tdraccount.sdk.database.DatabaseHelper;
import com.vallator.tdraccount.sdk.entity.User;
import com.vallator.tdraccount.sdk.util.DbCategoryResolver;
import com.vallator.tdraccount.sdk.util.DbProvider;
import com.vallator.tdraccount.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户表的增删改查
 * 根据操作类型直接访问数据库或通过 ContentProvider 访问
 */
public class UserDao {

    /**
     * Created lazily by getInstance on first use and kept for the life of the process; the DAO
     * holds no other state, so every call works only from its arguments.
     */
    private static UserDao instance = null;

    /**
     * Only the direct SQL paths use this name; the provider paths address the same data through
     * DBEntity.USER.
     */
    public static final String TABLE_NAME = "user";

    /**
     * Read only to order the rows in getAllUsersSql; inserts never write it and readUser never
     * reads it.
     */
    public static final String ID = "_id";
    /**
     * Lookup key for updateUserById and getUserById, bound as a String selection argument.
     */
    public static final String USER_ID = "userid";
    /**
     * Lookup key for deleteUserByName, updateUserByName, updateUser and getUserByName.
     */
    public static final String USERNAME = "username";
    public static final String NICKNAME = "nickname";
    public static final String USER_TYPE = "user_type";
    public static final String USER_STATUS = "user_status";
    public static final String PHONE = "phone";
    public static final String ADDRESS = "address";
    public static final String HEADPIC = "headpic";
    //经度
    public static final String LOCATION_LONGITUDE = "location_longitude";
    //纬度
    public static final String LOCATION_LATITUDE = "location_latitude";
    //    地址
    public static final String LOCATION_ADDRESS = "location_address";
    //    签名
    public static final String SELF_ITD = "self_itd";
    //当前记录Id
    public static final String CURRENT_RECORD_ID = "current_record_id";

    /**
     * Stored and read back as an int, like the other count columns.
     */
    public static final String PRICE_COUNT = "price_count";

    public static final String EXP = "exp";
    public static final String LEVEL = "level";
    public static final String LEVEL_DESC = "level_desc";
    public static final String SIGN_COUNT = "sign_count";
    public static final String SIGN_DATE = "sign_date";
    //    文章总数 articleTotal
    public static final String ARTICLE_TOTAL = "article_total";
    public static final String CREATE_TIME = "create_time";
    public static final String REMARK = "remark";
    public static final String REMARK1 = "remark1";
    //    本地头像图片
    public static final String HEADPIC_FILE = "headpicFile";
    //    关注数
    public static final String FOCUS_COUNT = "focus_count";
    //    粉丝数
    public static final String FANS_COUNT = "fans_count";
    //生日
    public static final String BACKUP1 = "backup1";
    //星座码
    public static final String BACKUP2 = "backup2";

    /**
     * 获取UserDao的单例实例
     */
    public static UserDao getInstance() {
        // The first call builds the single instance and later calls return that same object.
        if (instance == null) {
            instance = new UserDao();
        }
        return instance;
    }

    /**
     * Private so callers must go through getInstance.
     */
    private UserDao() {
    }

    /**
     * 添加记录
     *
     * @return 成功 true 失败 false
     */
    public boolean insertUser(User user, Context ctx) {
        // A null argument returns false before any database or provider is touched.
        if (user == null || ctx == null) {
            return false;
        }
        boolean result = false;
        // The category is resolved again on every call, so one instance can use different paths
        // for different Contexts.
        DBOperationCategory category = DbCategoryResolver.getCategory(ctx);
        switch (category) {
            // UC and NO_UC share the direct SQL path; only HAS_UC goes through DbProvider.
            case UC:
            case NO_UC:
                result = insertUserBySql(user, ctx);
                break;
            case HAS_UC:
                result = insertUserByProvider(user, ctx);
                break;
        }
        return result;
    }

    /**
     * Writes all 28 mapped columns with "insert or replace", so a row that clashes with a unique
     * key in the table replaces the old row instead of failing. The result is true as soon as
     * execSQL returns; any exception is printed and gives false.
     */
    private boolean insertUserBySql(User user, Context ctx) {
        Logger.print("UserLogic == " + user.username);
        SQLiteDatabase db = DatabaseHelper.open(ctx);
        boolean result = false;
        try {
            db.execSQL(buildInsertSql(), toBindArgs(user));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the handle even when execSQL throws.
            DatabaseHelper.close(db);
        }
        return result;
    }

    /**
     * Success is judged from the id at the end of the returned URI. For example, ".../user/7"
     * gives 7 and true, while a URI with no last segment makes parseId return -1 and gives false.
     */
    private boolean insertUserByProvider(User user, Context ctx) {
        boolean result = false;
        ContentValues values = toContentValues(user);
        Uri uri = DbProvider.insert(ctx, DBEntity.USER, values);
        if (ContentUris.parseId(uri) > 0) {
            result = true;
        }
        return result;
    }

    /**
     * 删除
     *
     * @param username username
     * @return 成功 true 失败 false
     */
    public boolean deleteUserByName(String username, Context ctx) {
        if (username == null || ctx == null) {
            return false;
        }
        boolean result = false;
        DBOperationCategory category = DbCategoryResolver.getCategory(ctx);
        switch (category) {
            case UC:
            case NO_UC:
                result = deleteUserByNameSql(username, ctx);
                break;
            case HAS_UC:
                result = deleteUserByNameProvider(username, ctx);
                break;
        }
        return result;
    }

    /**
     * True only when at least one row matched. Deleting a name that is not stored returns false
     * here, while the SQL variant still returns true.
     */
    private boolean deleteUserByNameProvider(String username, Context ctx) {
        boolean result = false;
        int rows = DbProvider.delete(ctx, DBEntity.USER,
                USERNAME + " = ?", new String[]{username});
        if (rows > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Deletes every row with that username inside a transaction. The row count from delete is
     * ignored, so the result is true whenever no exception occurs.
     */
    private boolean deleteUserByNameSql(String username, Context ctx) {
        boolean result = false;
        SQLiteDatabase db = DatabaseHelper.open(ctx);
        try {
            db.beginTransaction();
            db.delete(TABLE_NAME, USERNAME + " = ? ", new String[]{username});
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Ends the transaction in finally, which rolls back unless setTransactionSuccessful
            // was reached, and only then closes the handle.
            db.endTransaction();
            DatabaseHelper.close(db);
        }
        return result;
    }

    /**
     * 更新数据
     *
     * @param values   更新数据
     * @param username username
     * @return 成功 true 失败 false
     */
    public boolean updateUserByName(String username, ContentValues values, Context ctx) {
        // A null username, values or Context gives false without any write.
        if (username == null || values == null || ctx == null) {
            return false;
        }
        boolean result = false;
        DBOperationCategory category = DbCategoryResolver.getCategory(ctx);
        switch (category) {
            case UC:
            case NO_UC:
                result = updateUserByNameSql(username, values, ctx);
                break;
            case HAS_UC:
                result = updateUserByNameProvider(username, values, ctx);
                break;

        }
        return result;
    }

    /**
     * Returns true only when the provider reports at least one updated row.
     */
    private boolean updateUserByNameProvider(String username, ContentValues values, Context ctx) {
        boolean result = false;
        int rows = DbProvider.update(ctx, DBEntity.USER, values,
                USERNAME + " = ?", new String[]{username});
        if (rows > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Applies the given values to every row with that username. A key in values that is not a
     * table column makes update throw; that is caught, rolled back and returns false. Zero matched
     * rows still returns true.
     */
    private boolean updateUserByNameSql(String username, ContentValues values, Context ctx) {
        boolean result = false;
        SQLiteDatabase db = DatabaseHelper.open(ctx);
        try {
            db.beginTransaction();
            // Only the columns present in values change; the others keep their stored values.
            db.update(TABLE_NAME, values,
                    USERNAME + " = ? ", new String[]{username});
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseHelper.close(db);
        }
        return result;
    }

    /**
     * 更新数据
     *
     * @param values 更新数据
     * @param userId userId
     * @return 成功 true 失败 false
     */
    public boolean updateUserById(ContentValues values, String userId, Context ctx) {
        // A null id, values or Context gives false without any write.
        if (userId == null || values == null || ctx == null) {
            return false;
        }
        boolean result = false;
        DBOperationCategory category = DbCategoryResolver.getCategory(ctx);
        switch (category) {
            case UC:
            case NO_UC:
                result = updateUserByIdSql(values, userId, ctx);
                break;
            case HAS_UC:
                result = updateUserByIdProvider(values, userId, ctx);
                break;

        }
        return result;
    }

    /**
     * True only when at least one row with this userid was updated.
     */
    private boolean updateUserByIdProvider(ContentValues values, String userId, Context ctx) {
        boolean result = false;
        int rows = DbProvider.update(ctx, DBEntity.USER, values,
                USER_ID + " = ?", new String[]{userId});
        if (rows > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Same transaction pattern as updateUserByNameSql, but it matches on userid, so a missing
     * userid still returns true.
     */
    private boolean updateUserByIdSql(ContentValues values, String userId, Context ctx) {
        boolean result = false;
        SQLiteDatabase db = DatabaseHelper.open(ctx);
        try {
            db.beginTransaction();
            db.update(TABLE_NAME, values, USER_ID + " = ? ", new String[]{userId});
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseHelper.close(db);
        }
        return result;
    }

    /**
     * 根据用户名查询
     */
    public User getUserByName(String username, Context ctx) {
        if (username == null || ctx == null) {
            return null;
        }
        DBOperationCategory category = DbCategoryResolver.getCategory(ctx);
        User result = null;
        switch (category) {
            case UC:
            case NO_UC:
                result = getUserByNameSql(username, ctx);
                break;
            case HAS_UC:
                result = getUserByNameProvider(username, ctx);
                break;

        }
        return result;
    }


    private User getUserByNameProvider(String username, Context ctx) {
        User user = null;
        Cursor cursor = DbProvider.query(ctx, DBEntity.USER,
                " " + USERNAME + " = ?", new String[]{username});
        // The cursor is closed only when the provider returned one; a null cursor gives null.
        if (cursor != null && cursor.moveToFirst()) {
            user = readUser(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return user;
    }

    /**
     * Reads only the first row matching the username and returns null when none match or an
     * exception occurs.
     */
    private User getUserByNameSql(String username, Context ctx) {
        User user = null;
        SQLiteDatabase db = DatabaseHelper.open(ctx);
        Cursor cursor = null;
        try {
            String sql = "select * from " + TABLE_NAME
                    + " where " + USERNAME + " = ?";
            Logger.log("UserLogic", " query sql = " + sql);
            cursor = db.rawQuery(sql, new String[]{username});
            if (cursor != null && cursor.moveToFirst()) {
                user = readUser(cursor);
            }
            // The finally block closes the cursor again for the case where readUser throws before
            // this close is reached.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database handle is closed after the cursor, on both the success and the
            // exception paths.
            DatabaseHelper.close(db);
        }

        return user;
    }

    /**
     * 根据id查询
     */
    public User getUserById(Context ctx, String id) {
        // A null id or Context returns null, the same value as "not found"; callers cannot tell
        // the two apart.
        if (id == null || ctx == null) {
            return null;
        }
        DBOperationCategory category = DbCategoryResolver.getCategory(ctx);
        User user = null;
        switch (category) {
            case UC:
            case NO_UC:
                user = getUserByIdSql(ctx, id);
                break;
            case HAS_UC:
                user = getUserByIdProvider(ctx, id);
                break;

        }
        return user;
    }


    private User getUserByIdProvider(Context ctx, String id) {
        User user = null;
        Cursor cursor = DbProvider.query(ctx, DBEntity.USER,
                " " + USER_ID + " = ?", new String[]{id});
        // Takes the first row with the userid; a null cursor or no row gives null.
        if (cursor != null && cursor.moveToFirst()) {
            user = readUser(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return user;
    }

    /**
     * Same flow as getUserByNameSql, keyed on userid instead of username.
     */
    private User getUserByIdSql(Context ctx, String id) {
        User user = null;
        SQLiteDatabase db = DatabaseHelper.open(ctx);
        Cursor cursor = null;
        try {
            String sql = "select * from " + TABLE_NAME
                    + " where " + USER_ID + " = ?";
            Logger.log("UserLogic", " query sql = " + sql);
            cursor = db.rawQuery(sql, new String[]{id});
            if (cursor != null && cursor.moveToFirst()) {
                user = readUser(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DatabaseHelper.close(db);
        }

        return user;
    }

    /**
     * 查询所有记录
     */
    public List<User> getAllUsers(Context ctx) {
        // A null Context returns null rather than an empty list, so callers must check for both.
        if (ctx == null) {
            return null;
        }
        DBOperationCategory category = DbCategoryResolver.getCategory(ctx);
        List<User> result = null;
        switch (category) {
            case UC:
            case NO_UC:
                result = getAllUsersSql(ctx);
                break;
            case HAS_UC:
                result = getAllUsersProvider(ctx);
                break;

        }
        return result;
    }


    /**
     * Returns every row in ascending _id order. An empty table gives an empty list, not null.
     */
    private List<User> getAllUsersSql(Context ctx) {
        List<User> list = new ArrayList<User>();
        SQLiteDatabase db = DatabaseHelper.open(ctx);
        Cursor c = null;
        try {
            String sql = "select * from " + TABLE_NAME + " u order by u." + ID;
            c = db.rawQuery(sql, null);
            // moveToNext starts before the first row, so the loop visits every row exactly once.
            while (c.moveToNext()) {
                User user = readUser(c);
                list.add(user);
            }
            c.close();
        } catch (Exception e) {
            // If readUser throws partway through, the rows read so far stay in the list and that
            // partial list is returned.
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            DatabaseHelper.close(db);

        }
        return list;
    }

    /**
     * Passes no selection, so every row the provider exposes is returned, in whatever order the
     * provider gives them.
     */
    private List<User> getAllUsersProvider(Context ctx) {
        List<User> list = new ArrayList<User>();
        // A null cursor from the provider gives an empty list, as the SQL path does.
        Cursor c = DbProvider.query(ctx, DBEntity.USER, null, null);
        if (c == null) {
            return list;
        }
        // There is no try block here, so an exception from readUser or the cursor propagates to
        // the caller instead of being printed.
        while (c.moveToNext()) {
            User user = readUser(c);
            list.add(user);
        }
        c.close();
        return list;
    }

    /**
     * 根据查询结果生成实体
     */
    private User readUser(Cursor cursor) {
        // Maps the cursor's current row without moving it and looks up every column by name. A
        // column missing from the cursor makes getColumnIndex return -1, and the read then throws.
        // For SQLite cursors a NULL integer column reads as 0.
        User user = new User();
        user.userId = cursor.getString(cursor.getColumnIndex(USER_ID));
        user.username = cursor.getString(cursor.getColumnIndex(USERNAME));
        user.nickname = cursor.getString(cursor.getColumnIndex(NICKNAME));
        user.userType = cursor.getInt(cursor.getColumnIndex(USER_TYPE));
        user.userStatus = cursor.getInt(cursor.getColumnIndex(USER_STATUS));
        user.phone = cursor.getString(cursor.getColumnIndex(PHONE));
        user.address = cursor.getString(cursor.getColumnIndex(ADDRESS));
        user.headpic = cursor.getString(cursor.getColumnIndex(HEADPIC));
        user.locationLongitude = cursor.getString(cursor.getColumnIndex(LOCATION_LONGITUDE));
        user.locationLatitude = cursor.getString(cursor.getColumnIndex(LOCATION_LATITUDE));
        user.locationAddress = cursor.getString(cursor.getColumnIndex(LOCATION_ADDRESS));
        user.selfItd = cursor.getString(cursor.getColumnIndex(SELF_ITD));
        user.currentRecordId = cursor.getString(cursor.getColumnIndex(CURRENT_RECORD_ID));
        user.priceCount = cursor.getInt(cursor.getColumnIndex(PRICE_COUNT));
        user.exp = cursor.getInt(cursor.getColumnIndex(EXP));
        user.level = cursor.getInt(cursor.getColumnIndex(LEVEL));
        user.levelDesc = cursor.getString(cursor.getColumnIndex(LEVEL_DESC));
        user.signCount = cursor.getInt(cursor.getColumnIndex(SIGN_COUNT));
        user.signDate = cursor.getString(cursor.getColumnIndex(SIGN_DATE));
        user.articleTotal = cursor.getInt(cursor.getColumnIndex(ARTICLE_TOTAL));
        user.createTime = cursor.getString(cursor.getColumnIndex(CREATE_TIME));
        user.remark = cursor.getString(cursor.getColumnIndex(REMARK));
        user.remark1 = cursor.getString(cursor.getColumnIndex(REMARK1));
        user.headpicFile = cursor.getString(cursor.getColumnIndex(HEADPIC_FILE));
        user.focusCount = cursor.getInt(cursor.getColumnIndex(FOCUS_COUNT));
        user.fansCount = cursor.getInt(cursor.getColumnIndex(FANS_COUNT));
        // The generic backup columns carry the birthday and zodiacNo fields. This pairing must
        // match the one in toBindArgs and toContentValues, or values land in the wrong field.
        user.birthday = cursor.getString(cursor.getColumnIndex(BACKUP1));
        user.zodiacNo = cursor.getString(cursor.getColumnIndex(BACKUP2));
        return user;
    }

    /**
     * 保存 user
     *
     * @return 成功 true 失败 false
     */
    public boolean insertUsers(List<User> list, Context ctx) {
        // A null or empty list returns false, so a batch always has at least one user.
        if (list == null || list.size() <= 0 || ctx == null) {
            return false;
        }
        boolean result = false;
        DBOperationCategory category = DbCategoryResolver.getCategory(ctx);
        switch (category) {
            case UC:
            case NO_UC:
                result = insertUsersBySql(list, ctx);
                break;
            case HAS_UC:
                result = insertUsersByProvider(list, ctx);
                break;
        }
        return result;
    }


    /**
     * Builds one insert operation per user and sends them all in a single applyBatch call. The
     * result is true when the batch returns at least one result, and any exception gives false.
     * Whether earlier operations persisted after a failure depends on the provider.
     */
    private boolean insertUsersByProvider(List<User> list, Context ctx) {
        boolean isInserted = false;
        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            for (User user : list) {
                ContentValues values = toContentValues(user);
                ContentProviderOperation operation = DbProvider.newInsert(DBEntity.USER, values);
                operations.add(operation);
            }

            // Operations are applied only after the whole list has been converted, so a conversion
            // error means nothing is sent.
            ContentProviderResult[] results = DbProvider.applyBatch(ctx, operations);
            if (results.length > 0) {
                isInserted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInserted;
    }

    /**
     * All inserts run in one transaction. If the second of three users throws, endTransaction
     * rolls back the first as well, nothing is saved and the method returns false.
     */
    private boolean insertUsersBySql(List<User> list, Context ctx) {
        boolean result = false;
        SQLiteDatabase db = DatabaseHelper.open(ctx);
        try {
            db.beginTransaction();
            for (User user : list) {
                // Each user is bound by position, so the column order in buildInsertSql and the
                // value order in toBindArgs must stay identical.
                db.execSQL(buildInsertSql(), toBindArgs(user));
            }
            db.setTransactionSuccessful();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DatabaseHelper.close(db);
        }
        return result;
    }

    /**
     * Builds the positional "insert or replace" statement used by both SQL insert paths. It lists
     * 28 columns, and the number of "?" placeholders must equal that count and the length of the
     * toBindArgs array.
     */
    private String buildInsertSql() {
        StringBuffer sql = new StringBuffer("insert or replace into ").append(TABLE_NAME).append("(")
                .append(USER_ID).append(",")
                .append(USERNAME).append(",")
                .append(NICKNAME).append(",")
                .append(USER_TYPE).append(",")
                .append(USER_STATUS).append(",")
                .append(PHONE).append(",")
                .append(ADDRESS).append(",")
                .append(HEADPIC).append(",")
                .append(LOCATION_LONGITUDE).append(",")
                .append(LOCATION_LATITUDE).append(",")
                .append(LOCATION_ADDRESS).append(",")
                .append(SELF_ITD).append(",")
                .append(CURRENT_RECORD_ID).append(",")
                .append(PRICE_COUNT).append(",")
                .append(EXP).append(",")
                .append(LEVEL).append(",")
                .append(LEVEL_DESC).append(",")
                .append(SIGN_COUNT).append(",")
                .append(SIGN_DATE).append(",")
                .append(ARTICLE_TOTAL).append(",")
                .append(CREATE_TIME).append(",")
                .append(REMARK).append(",")
                .append(REMARK1).append(",")
                .append(HEADPIC_FILE).append(",")
                .append(FOCUS_COUNT).append(",")
                .append(FANS_COUNT).append(",")
                .append(BACKUP1).append(",")
                .append(BACKUP2).append(" )")
                .append("values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
        return sql.toString();
    }

    // 顺序与 buildInsertSql 中的列一致
    private Object[] toBindArgs(User user) {
        // Holds 28 values, one per column. The int fields are boxed to Integer so execSQL binds
        // them as numbers and the rest bind as text or NULL.
        return new Object[]{
                user.userId,
                user.username,
                user.nickname,
                user.userType,
                user.userStatus,
                user.phone,
                user.address,
                user.headpic,
                user.locationLongitude,
                user.locationLatitude,
                user.locationAddress,
                user.selfItd,
                user.currentRecordId,
                user.priceCount,
                user.exp,
                user.level,
                user.levelDesc,
                user.signCount,
                user.signDate,
                user.articleTotal,
                user.createTime,
                user.remark,
                user.remark1,
                user.headpicFile,
                user.focusCount,
                user.fansCount,
                user.birthday,
                user.zodiacNo
        };
    }

    /**
     * Maps the same 28 columns as toBindArgs, keyed by name, so order does not matter here.
     * ContentValues keeps one entry per key, so the second CREATE_TIME put leaves a single entry
     * with the same value. Null fields are put as nulls, not skipped.
     */
    private ContentValues toContentValues(User user) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, user.userId);
        values.put(USERNAME, user.username);
        values.put(NICKNAME, user.nickname);
        values.put(USER_TYPE, user.userType);
        values.put(USER_STATUS, user.userStatus);
        values.put(PHONE, user.phone);
        values.put(ADDRESS, user.address);
        values.put(HEADPIC, user.headpic);
        values.put(LOCATION_LONGITUDE, user.locationLongitude);
        values.put(LOCATION_LATITUDE, user.locationLatitude);
        values.put(LOCATION_ADDRESS, user.locationAddress);
        values.put(SELF_ITD, user.selfItd);
        values.put(CURRENT_RECORD_ID, user.currentRecordId);
        values.put(PRICE_COUNT, user.priceCount);
        values.put(CREATE_TIME, user.createTime);
        values.put(EXP, user.exp);
        values.put(LEVEL, user.level);
        values.put(LEVEL_DESC, user.levelDesc);
        values.put(SIGN_COUNT, user.signCount);
        values.put(SIGN_DATE, user.signDate);
        values.put(ARTICLE_TOTAL, user.articleTotal);
        values.put(CREATE_TIME, user.createTime);
        values.put(REMARK, user.remark);
        values.put(REMARK1, user.remark1);
        values.put(HEADPIC_FILE, user.headpicFile);
        values.put(FOCUS_COUNT, user.focusCount);
        values.put(FANS_COUNT, user.fansCount);
        values.put(BACKUP1, user.birthday);
        values.put(BACKUP2, user.zodiacNo);
        return values;
    }

    /**
     * 按用户名更新用户
     *
     * @return 成功 true 失败 false
     */
    public boolean updateUser(User user, Context ctx) {
        // A null User or Context gives false before any conversion.
        if (user == null || ctx == null) {
            return false;
        }
        String username = user.username;
        // Because toContentValues includes every mapped column, this update overwrites all of
        // them. A field left null in the User writes NULL over the stored value.
        ContentValues values = toContentValues(user);
        // Only the username can be null here; without it there is no row to match, so the update
        // is refused.
        if (username == null || values == null) {
            return false;
        }
        boolean result = false;
        DBOperationCategory category = DbCategoryResolver.getCategory(ctx);
        switch (category) {
            case UC:
            case NO_UC:
                // Reuses the by-name update paths, so the SQL path returns true even when no row
                // has this username and the provider path returns false.
                result = updateUserByNameSql(username, values, ctx);
                break;
            case HAS_UC:
                result = updateUserByNameProvider(username, values, ctx);
                break;
        }
        return result;
    }
}
