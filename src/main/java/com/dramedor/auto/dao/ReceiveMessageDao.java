/*
 * Stores received messages in the SQLite table t_receive_message and reads them back as
 * ReceiveMessageBean objects. Public methods check their arguments, then hand off to private
 * helpers. Each helper acquires a database from DvrDatabaseHelper and releases it in a finally
 * block, so every call gets and returns its own handle. Writes use buildInsertSql and toBindArgs,
 * whose column order must line up, and reads map each row through cursorToBean. Exceptions are
 * caught and printed, and callers see them only as false, a null bean or a shorter list.
 */
package com.dramedor.auto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramedor.auto.database.DvrDatabaseHelper;
import com.dramedor.auto.model.ReceiveMessageBean;

import java.util.ArrayList;
import java.util.List;

public class ReceiveMessageDao {
    /**
     * These column names serve as ContentValues keys and as cursor lookup names, so each must
     * match the table's schema exactly.
     */
    public final static String TABLE_NAME = "t_receive_message";
    public final static String ID = "_id";
    public final static String HEADPIC = "headpic";
    public final static String USER_ID = "userId";
    public final static String NICK_NAME = "nickName";
    public final static String PUBLISH_TIME = "publishTime";
    public final static String ARTICLE_TITLE = "articleTitle";
    public final static String ARTICLE_ID = "articleId";
    public final static String TYPE = "type";
    public final static String IS_READ = "isRead";
    /**
     * Shared instance, created on the first getInstance call. The DAO keeps no other state, so
     * this object is all that callers share.
     */
    private static ReceiveMessageDao instance;

    private ReceiveMessageDao() {
    }

    public static ReceiveMessageDao getInstance() {
        if (instance == null) {
            instance = new ReceiveMessageDao();
        }
        return instance;
    }

    /**
     * Returns false without opening the database when either argument is null; otherwise it
     * returns the outcome of the single insert.
     */
    public boolean insert(ReceiveMessageBean bean, Context context) {
        if (bean == null || context == null) {
            return false;
        }
        return executeInsert(bean, context);
    }

    /**
     * A null list throws NullPointerException, while null elements are skipped because insert
     * returns false for them. Each element is a separate statement and the per-row results are
     * discarded, so a failure partway leaves earlier rows stored.
     */
    public void insertAll(List<ReceiveMessageBean> lists, Context context) {
        for (ReceiveMessageBean bean : lists) {
            insert(bean, context);
        }
    }

    /**
     * Runs one insert-or-replace with bound values. Any exception from execSQL is printed and
     * reported as false, and the handle is released in both cases.
     */
    private boolean executeInsert(ReceiveMessageBean bean, Context context) {
        SQLiteDatabase database = null;
        database = DvrDatabaseHelper.acquire(context);
        String sql = buildInsertSql();
        Object[] bindArgs = toBindArgs(bean);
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

    /**
     * 获取全部消息
     */
    public List<ReceiveMessageBean> queryAll(Context context) {
        // A null context yields null rather than an empty list, so callers must handle both cases.
        // There is no ORDER BY, so rows come in whatever order SQLite returns them.
        if (context == null) {
            return null;
        }
        return queryAllInternal(context);
    }

    /**
     * Same null-context rule as queryAll; otherwise returns only rows whose type column equals the
     * given value, newest publishTime first.
     */
    public List<ReceiveMessageBean> queryByType(Context context, int type) {
        if (context == null) {
            return null;
        }
        return queryByTypeInternal(context, type);
    }

    /**
     * Unread means isRead is stored as exactly 0; any other value counts as read here.
     */
    public List<ReceiveMessageBean> queryUnread(Context context) {
        if (context == null) {
            return null;
        }
        return queryUnreadInternal(context);
    }

    /**
     * Returns null both for a null context and when no row matches all three keys.
     */
    public ReceiveMessageBean findByUserAndArticle(Context context, String userId, String articleId, int type) {
        if (context == null) {
            return null;
        }
        return findByUserAndArticleInternal(context, userId, articleId, type);
    }

    /**
     * The list is created before the query. An exception during reading therefore returns the rows
     * mapped so far, and a failed query returns an empty list.
     */
    private List<ReceiveMessageBean> queryAllInternal(Context context) {
        SQLiteDatabase database = null;
        database = DvrDatabaseHelper.acquire(context);
        List<ReceiveMessageBean> lists = new ArrayList<ReceiveMessageBean>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("select * from " + TABLE_NAME, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ReceiveMessageBean bean = cursorToBean(cursor);
                    lists.add(bean);
                }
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
        return lists;
    }

    private List<ReceiveMessageBean> queryByTypeInternal(Context context, int type) {
        SQLiteDatabase database = null;
        database = DvrDatabaseHelper.acquire(context);
        List<ReceiveMessageBean> lists = new ArrayList<ReceiveMessageBean>();
        Cursor cursor = null;
        try {
            // type is an int appended as a number, so a call with 2 produces "WHERE type = 2".
            // Ordering follows SQLite's comparison of the stored publishTime values, which
            // cursorToBean reads as strings.
            cursor = database.rawQuery("select * from " + TABLE_NAME + " WHERE type" + " = " + type + " ORDER BY publishTime DESC ", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ReceiveMessageBean bean = cursorToBean(cursor);
                    lists.add(bean);
                }
                cursor.close(); // 手动关闭游标
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DvrDatabaseHelper.release(database);
        }
        return lists;
    }

    private List<ReceiveMessageBean> queryUnreadInternal(Context context) {
        SQLiteDatabase database = null;
        database = DvrDatabaseHelper.acquire(context);
        List<ReceiveMessageBean> lists = new ArrayList<ReceiveMessageBean>();
        Cursor cursor = null;
        try {
            // Only 0 selects a row, and no order is imposed on the result.
            cursor = database.rawQuery("select * from " + TABLE_NAME + " WHERE isRead" + " = 0", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ReceiveMessageBean bean = cursorToBean(cursor);
                    lists.add(bean);
                }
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
        return lists;
    }

    private ReceiveMessageBean findByUserAndArticleInternal(Context context, String userId, String articleId, int type) {
        SQLiteDatabase database = null;
        database = DvrDatabaseHelper.acquire(context);
        ReceiveMessageBean bean = null;
        Cursor cursor = null;
        try {
            // userId and articleId are bound as parameters. String.valueOf turns a null id into
            // the text "null", so only rows storing that exact text would match it.
            cursor = database.rawQuery("select * from " + TABLE_NAME + 
                " WHERE userId = ? AND articleId = ? AND type = " + type,
                new String[]{String.valueOf(userId), String.valueOf(articleId)});
            if (cursor != null) {
                // Each matching row overwrites bean, so with several matches the last row read is
                // returned.
                while (cursor.moveToNext()) {
                    bean = cursorToBean(cursor);
                }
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
        return bean;
    }

    /**
     * Removes every row. True means the statement ran, not that any rows were there, and the
     * context goes to the helper without a null check.
     */
    public boolean deleteAll(Context context) {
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

    /**
     * Deletes only rows with type 1; deleteByTypeTwo below does the same for type 2, and neither
     * touches other types. Both report true whenever the statement runs.
     */
    public boolean deleteByTypeOne(Context context) {
        SQLiteDatabase database = null;
        database = DvrDatabaseHelper.acquire(context);
        try {
            database.execSQL(" DELETE FROM " + TABLE_NAME + " WHERE type" + " = 1");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DvrDatabaseHelper.release(database);
        }
    }

    public boolean deleteByTypeTwo(Context context) {
        SQLiteDatabase database = null;
        database = DvrDatabaseHelper.acquire(context);
        try {
            database.execSQL(" DELETE FROM " + TABLE_NAME + " WHERE type" + " = 2");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            DvrDatabaseHelper.release(database);
        }
    }

    private ContentValues toContentValues(ReceiveMessageBean bean) {
        ContentValues cv = new ContentValues();
        cv.put(HEADPIC, bean.getHeadpic());
        cv.put(USER_ID, bean.getUserId());
        cv.put(NICK_NAME, bean.getNickName());
        cv.put(PUBLISH_TIME, bean.getPublishTime());
        cv.put(ARTICLE_TITLE, bean.getArticleTitle());
        cv.put(ARTICLE_ID, bean.getArticleId());
        cv.put(TYPE, bean.getType());
        cv.put(IS_READ, bean.getIsRead());
        return cv;
    }

    /**
     * Produces "insert or replace into
     * t_receive_message(headpic,userId,nickName,publishTime,articleTitle,articleId,type,isRead
     * )values (?,?,?,?,?,?,?,?)". _id is left out so the table supplies it. Under OR REPLACE,
     * SQLite deletes any row that conflicts on a uniqueness constraint before inserting the new
     * one.
     */
    private String buildInsertSql() {
        StringBuffer sql = new StringBuffer();
        sql.append("insert or replace into ").append(TABLE_NAME).append("(").append(HEADPIC).append(",")
                .append(USER_ID).append(",").
                append(NICK_NAME).append(",").append(PUBLISH_TIME).append(",").append(ARTICLE_TITLE).
                append(",").append(ARTICLE_ID).append(",").append(TYPE).append(",").
                append(IS_READ).append(" )").append("values (?,?,?,?,?,?,?,?)");
        return sql.toString();
    }

    /**
     * Element order must match the column list in buildInsertSql one to one; swapping two getters
     * would store values under the wrong columns.
     */
    private Object[] toBindArgs(ReceiveMessageBean bean) {
        return new Object[]{bean.getHeadpic(),
                bean.getUserId(),
                bean.getNickName(),
                bean.getPublishTime(),
                bean.getArticleTitle(),
                bean.getArticleId(),
                bean.getType(),
                bean.getIsRead()
        };
    }

    /**
     * Looks each column up by name, so it works with "select *" whatever the physical column
     * order. _id is filled here, and markRead later relies on it.
     */
    private ReceiveMessageBean cursorToBean(Cursor cursor) {
        ReceiveMessageBean bean = new ReceiveMessageBean();
        bean.set_id(cursor.getInt(cursor.getColumnIndex(ID)));
        bean.setHeadpic(cursor.getString(cursor.getColumnIndex(HEADPIC)));
        bean.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
        bean.setNickName(cursor.getString(cursor.getColumnIndex(NICK_NAME)));
        bean.setPublishTime(cursor.getString(cursor.getColumnIndex(PUBLISH_TIME)));
        bean.setArticleTitle(cursor.getString(cursor.getColumnIndex(ARTICLE_TITLE)));
        bean.setArticleId(cursor.getString(cursor.getColumnIndex(ARTICLE_ID)));
        bean.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
        bean.setIsRead(cursor.getInt(cursor.getColumnIndex(IS_READ)));
        return bean;
    }

    /**
     * Writes whatever isRead value the bean currently holds, so the caller sets it before calling.
     * The row is found by the bean's _id, which only beans read through cursorToBean carry.
     */
    public boolean markRead(Context context, ReceiveMessageBean bean) {
        if (context == null || bean == null) {
            return false;
        }
        int _id = bean.get_id();
        ContentValues cv = new ContentValues();
        cv.put(IS_READ, bean.getIsRead());
        return updateById(context, _id, cv);
    }

    /**
     * flag starts true and turns false only on an exception. The count of updated rows is not
     * checked, so an _id with no row still returns true.
     */
    private boolean updateById(Context context, int pk, ContentValues cv) {
        boolean flag = true;
        SQLiteDatabase database = null;
        database = DvrDatabaseHelper.acquire(context);
        try {
            // endTransaction in finally commits only if setTransactionSuccessful was reached;
            // otherwise the update is rolled back.
            database.beginTransaction();
            // The int key is converted to text to fill the single placeholder; for pk 7 the clause
            // becomes " _id = ?" with argument "7".
            database.update(TABLE_NAME, cv, " " + ID + " = ?", new String[]{pk + ""});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        } finally {
            database.endTransaction();
            DvrDatabaseHelper.release(database);
        }
        return flag;
    }
}
