/*
 * Keeps received push messages with a read flag in t_receive_app_message and returns them as
 * lists. The public methods check context and delegate to private exec, query and update helpers,
 * each pairing DvrDatabaseHelper.acquire with release in a finally block. An insert leaves _id out
 * of its column list and always stores isRead as 0. cursorToPushMessage reads _id back, and
 * deletePushMessage and markPushMessageAsRead then address the row by that value.
 * getAllPushMessages orders rows by publishTime descending, while getUnreadPushMessages filters on
 * isRead = 0 with no ordering.
 */
package com.dramedor.auto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramedor.auto.database.DvrDatabaseHelper;
import com.dramedor.auto.model.PushMessage;

import java.util.ArrayList;
import java.util.List;

public class PushMessageDao {

    /**
     * _id is the row key used by delete and update, and the insert never writes it.
     */
    public static final String TABLE_NAME = "t_receive_app_message";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_ARTICLE_TITLE = "articleTitle";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_PUBLISH_TIME = "publishTime";
    public static final String COLUMN_ARTICLE_ID = "articleId";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_IS_READ = "isRead";


    /**
     * Created on the first getInstance call and reused afterwards; the private constructor makes
     * getInstance the only way to obtain it.
     */
    private static PushMessageDao instance;

    public static PushMessageDao getInstance() {
        if (instance == null) {
            instance = new PushMessageDao();
        }
        return instance;
    }

    private PushMessageDao() {
    }

    /**
     * Returns false without opening the database for a null message or context; otherwise it
     * reports whether the insert ran without throwing.
     */
    public boolean insertPushMessage(PushMessage pushMessage, Context context) {
        if (pushMessage == null || context == null) {
            return false;
        }
        return execInsertPushMessage(pushMessage, context);
    }

    /**
     * Each message is inserted with its own acquire and release, so null entries and failures are
     * skipped and their results discarded. A null list throws NullPointerException in the loop.
     */
    public void insertPushMessages(List<PushMessage> pushMessages, Context context) {
        for (PushMessage pushMessage : pushMessages) {
            insertPushMessage(pushMessage, context);
        }
    }

    private boolean execInsertPushMessage(PushMessage pushMessage, Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        String buildInsertSql = buildInsertSql();
        Object[] objs = toBindArgs(pushMessage);
        boolean success = false;
        try {
            // If a row conflicts with a unique key of the table, "insert or replace" makes SQLite
            // drop the old row and insert this one. The message object is not updated with the new
            // _id.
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

    private boolean execDeletePushMessage(PushMessage pushMessage, Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        boolean success = false;
        try {
            // The _id is passed as a bind argument rather than pasted into the SQL text. True is
            // returned even when no row had that _id.
            String sql = "delete from " + TABLE_NAME + "  where " + COLUMN_ID + "=?";
            // A null pushMessage throws here inside the try, so the exception is caught and the
            // method returns false.
            Object[] bindArgs = new Object[]{pushMessage.get_id()};
            db.execSQL(sql, bindArgs);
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
     * Only context is checked here. The message must come from a query, because only
     * cursorToPushMessage fills in _id.
     */
    public boolean deletePushMessage(PushMessage pushMessage, Context context) {
        if (context == null) {
            return false;
        }
        return execDeletePushMessage(pushMessage, context);
    }


    /**
     * Null is returned for a null context, and a list, possibly empty, in every other case.
     */
    public List<PushMessage> getAllPushMessages(Context context) {
        if (context == null) {
            return null;
        }
        return queryAllPushMessages(context);
    }

    /**
     * Returns null for a null context; otherwise it returns the rows whose isRead is 0.
     */
    public List<PushMessage> getUnreadPushMessages(Context context) {
        if (context == null) {
            return null;
        }
        return queryUnreadPushMessages(context);
    }

    private List<PushMessage> queryAllPushMessages(Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);

        List<PushMessage> pushMessageList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String sql =
                    "select * from " + TABLE_NAME + " ORDER BY " + COLUMN_PUBLISH_TIME + " DESC ";

            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PushMessage pushMessage = cursorToPushMessage(cursor);
                    pushMessageList.add(pushMessage);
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
        // If the query fails, the rows mapped before the error are returned.
        return pushMessageList;
    }

    private List<PushMessage> queryUnreadPushMessages(Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);

        List<PushMessage> pushMessageList = new ArrayList<>();
        Cursor cursor = null;

        try {
            String sql =
                    "select * from " + TABLE_NAME + " WHERE " + COLUMN_IS_READ + " = 0";

            cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PushMessage pushMessage = cursorToPushMessage(cursor);
                    pushMessageList.add(pushMessage);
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
        return pushMessageList;
    }

    /**
     * There is no context check here. This deletes read and unread messages alike, and true only
     * means the statement ran.
     */
    public boolean clearPushMessages(Context context) {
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

    private ContentValues toContentValues(PushMessage pushMessage) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ARTICLE_TITLE, pushMessage.getTitle());
        values.put(COLUMN_CONTENT, pushMessage.getSummary());
        values.put(COLUMN_PUBLISH_TIME, pushMessage.getTime());
        values.put(COLUMN_ARTICLE_ID, pushMessage.getTargetId());
        values.put(COLUMN_URL, pushMessage.getUrl());
        values.put(COLUMN_IS_READ, pushMessage.getIsRead());
        return values;
    }

    /**
     * Produces six columns and six placeholders with _id omitted; the order must match toBindArgs.
     */
    private String buildInsertSql() {
        StringBuffer sb = new StringBuffer("insert or replace into ").append(TABLE_NAME)
                .append("(")
                .append(COLUMN_ARTICLE_TITLE).append(",")
                .append(COLUMN_CONTENT).append(",")
                .append(COLUMN_PUBLISH_TIME).append(",")
                .append(COLUMN_ARTICLE_ID).append(",")
                .append(COLUMN_URL).append(",")
                .append(COLUMN_IS_READ)
                .append(" )").append("values (?,?,?,?,?,?)");
        return sb.toString();
    }

    /**
     * The final literal 0 binds isRead, so a message is stored unread even when its getIsRead
     * returns 1.
     */
    private Object[] toBindArgs(PushMessage pushMessage) {
        return new Object[]{
                pushMessage.getTitle(),
                pushMessage.getSummary(),
                pushMessage.getTime(),
                pushMessage.getTargetId(),
                pushMessage.getUrl(),
                0
        };
    }

    /**
     * _id and isRead are read with getInt and the other four columns as strings, so a NULL isRead
     * maps to 0, which means unread.
     */
    private PushMessage cursorToPushMessage(Cursor cursor) {
        PushMessage pushMessage = new PushMessage();
        pushMessage.set_id(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
        pushMessage.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_ARTICLE_TITLE)));
        pushMessage.setSummary(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
        pushMessage.setTime(cursor.getString(cursor.getColumnIndex(COLUMN_PUBLISH_TIME)));
        pushMessage.setTargetId(cursor.getString(cursor.getColumnIndex(COLUMN_ARTICLE_ID)));
        pushMessage.setUrl(cursor.getString(cursor.getColumnIndex(COLUMN_URL)));
        pushMessage.setIsRead(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_READ)));
        return pushMessage;
    }

    /**
     * This writes the object's own isRead value rather than a fixed 1. The caller must therefore
     * set the flag first, for example with setIsRead(1); if isRead is still 0, the row stays
     * unread.
     */
    public boolean markPushMessageAsRead(Context context, PushMessage pushMessage) {
        if (context != null && pushMessage != null) {
            int id = pushMessage.get_id();
            ContentValues values = new ContentValues();
            values.put(COLUMN_IS_READ, pushMessage.getIsRead());
            return updatePushMessage(context, id, values);
        }
        return false;
    }

    /**
     * articleId here holds the message's _id and is matched against COLUMN_ID, not the articleId
     * column. endTransaction commits only when setTransactionSuccessful was reached, and the count
     * of updated rows is ignored.
     */
    private boolean updatePushMessage(Context context, int articleId, ContentValues pushMessageValues) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        boolean success = false;
        try {
            db.beginTransaction();
            db.update(TABLE_NAME, pushMessageValues, " " + COLUMN_ID + " = ?", new String[]{articleId + ""});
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
}
