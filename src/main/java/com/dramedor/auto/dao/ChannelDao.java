/*
 * Stores and reads Channel rows in the t_channel table through one lazily created instance. Each
 * public method checks its arguments and then hands off to a private exec or query method. That
 * method takes a database from DvrDatabaseHelper.acquire and gives it back with release in a
 * finally block. Inserts bind id, title and subtitle in the same order as the generated column
 * list, and reads map each cursor row back through cursorToChannel. Exceptions are printed and
 * turned into a false result or a partial list rather than thrown.
 */
package com.dramedor.auto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramedor.auto.database.DvrDatabaseHelper;
import com.dramedor.auto.model.Channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelDao {

    /**
     * Table and column names shared by the SQL builders and the cursor mapper, so renaming one
     * here changes every statement that uses it.
     */
    public static final String TABLE_NAME = "t_channel";
    public static final String COLUMN_ID = "c_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_SUBTITLE = "subtitle";

    /**
     * Created on the first getInstance call and kept afterwards; the private constructor leaves
     * getInstance as the only way to obtain it.
     */
    private static ChannelDao instance;

    public static ChannelDao getInstance() {
        if (instance == null) {
            instance = new ChannelDao();
        }
        return instance;
    }

    private ChannelDao() {
    }

    /**
     * Returns false without opening the database when channel or context is null; otherwise the
     * result is whether the insert statement ran without throwing.
     */
    public boolean insertChannel(Channel channel, Context context) {
        if (channel == null || context == null) {
            return false;
        }
        return execInsertChannel(channel, context);
    }

    /**
     * Each channel goes through insertChannel on its own acquire and release, so a null entry or a
     * failing row is skipped while the rest are still written; the per-item results are discarded.
     * A null list throws NullPointerException in the loop.
     */
    public void insertChannels(List<Channel> channels, Context context) {
        for (Channel channel : channels) {
            insertChannel(channel, context);
        }
    }

    private boolean execInsertChannel(Channel channel, Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        String buildInsertSql = buildInsertSql();
        Object[] objs = toBindArgs(channel);
        boolean success = false;
        try {
            // With "insert or replace", a row that conflicts with a unique key of the table makes
            // SQLite delete the old row and insert this one instead of failing.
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
     * Ids of zero or below are rejected before the database is opened, so deleteChannel(0, ctx)
     * returns false. True only means the statement ran, because execSQL reports no count of
     * deleted rows.
     */
    public boolean deleteChannel(int musicId, Context context) {
        if (musicId <= 0 || context == null) {
            return false;
        }
        return execDeleteChannel(musicId, context);
    }

    private boolean execDeleteChannel(int targetId, Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        boolean success = false;
        try {
            // endTransaction in the finally block commits only if setTransactionSuccessful was
            // reached; if execSQL throws, the delete is rolled back.
            db.beginTransaction();
            String sql = "delete from t_channel where c_id =  " + targetId;
            db.execSQL(sql);
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DvrDatabaseHelper.release(db);
        }
        return success;
    }

    /**
     * Uses the same id and null checks as deleteChannel; values is applied as given, so its keys
     * must be t_channel column names such as COLUMN_TITLE.
     */
    public boolean updateChannel(int musicId, ContentValues values, Context context) {
        if (musicId <= 0 || values == null || context == null) {
            return false;
        }
        return execUpdateChannel(musicId, values, context);
    }

    private boolean execUpdateChannel(int channelId, ContentValues musicValues, Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        boolean success = false;
        try {
            db.beginTransaction();
            // The id is bound as a string, so 7 becomes "7". The affected-row count from update is
            // ignored, so matching no row still yields true.
            db.update(TABLE_NAME, musicValues, " c_id = ?", new String[]{channelId + ""});
            db.setTransactionSuccessful();
            success = true;
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            db.endTransaction();
            DvrDatabaseHelper.release(db);
        }
        return success;
    }


    /**
     * A null context gives null rather than an empty list, so callers must handle both results.
     */
    public List<Channel> getChannels(Context context) {

        if (context == null) {
            return null;
        }
        return queryChannels(context);
    }


    private List<Channel> queryChannels(Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);

        List<Channel> channelList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String sql =
                    "select * from " + TABLE_NAME;
            // Selecting every column lets cursorToChannel find each field by name.
            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Channel channel = cursorToChannel(cursor);
                    channelList.add(channel);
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
        // If the query fails, the rows mapped before the failure are returned, which may be an
        // empty list.
        return channelList;
    }

    /**
     * Unlike the other public methods, there is no null check here, so context goes straight to
     * acquire. True means the delete ran, not that any rows existed.
     */
    public boolean clearChannels(Context context) {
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

    private ContentValues toContentValues(Channel channel) {
        ContentValues values = new ContentValues();

        values.put(COLUMN_ID, channel.getId());
        values.put(COLUMN_TITLE, channel.getTitle());
        values.put(COLUMN_SUBTITLE, channel.getSubtitle());
        return values;
    }

    /**
     * Produces "insert or replace into t_channel(c_id,title,subtitle )values (?,?,?)"; the three
     * placeholders must stay in step with toBindArgs.
     */
    private String buildInsertSql() {
        StringBuffer sb = new StringBuffer("insert or replace into ").append(TABLE_NAME)
                .append("(")
                .append(COLUMN_ID).append(",")
                .append(COLUMN_TITLE).append(",")
                .append(COLUMN_SUBTITLE)
                .append(" )").append("values (?,?,?)");
        return sb.toString();
    }

    /**
     * The order id, title, subtitle matches the column list in buildInsertSql.
     */
    private Object[] toBindArgs(Channel channel) {
        return new Object[]{
                channel.getId(),
                channel.getTitle(),
                channel.getSubtitle()
        };
    }

    /**
     * Columns are looked up by name, so the column order of the table does not matter. A NULL
     * title or subtitle comes back as null, while a NULL c_id reads as 0 through getInt.
     */
    private Channel cursorToChannel(Cursor cursor) {
        Channel channel = new Channel();
        channel.setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        channel.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
        channel.setSubtitle(cursor.getString(cursor.getColumnIndex(COLUMN_SUBTITLE)));
        return channel;
    }
}
