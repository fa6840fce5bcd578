/*
 * Records article click events in the t_article_clicks SQLite table and reads them back through a
 * single instance created on first use. save binds the seven fields of an ArticleClicks
 * positionally into an insert-or-replace statement, getAll maps every row back by column name, and
 * deleteAll empties the table. Each operation acquires a database handle from DvrDatabaseHelper
 * and releases it in a finally block; exceptions are printed and surface only as a false result or
 * a shorter list.
 */
package com.dramedor.auto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramedor.auto.database.DvrDatabaseHelper;
import com.dramedor.auto.model.ArticleClicks;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯
 *
 */
public class ArticleClicksDao {

    /**
     * Table name concatenated into every SQL string in this class.
     */
    public static final String TABLE_NAME ="t_article_clicks";//表名

    /**
     * Column names shared by buildInsertSql, which relies on their order, and fromCursor, which
     * looks them up by name.
     */
    public static final String ARTICLE_ID = "article_id";
    public static final String ATTACH_ID = "attach_id";
    public static final String USER_ID = "user_id";
    public static final String IMEI = "imei";
    public static final String LOCATION_LONGITUDE = "location_longitude";
    public static final String LOCATION_LATITUDE = "location_latitude";
    public static final String CLICK_TIME = "click_time";

    private static ArticleClicksDao instance = null;

    private ArticleClicksDao() {

    }

    public static ArticleClicksDao getInstance(){
        if(instance==null){
            instance = new ArticleClicksDao();
        }
        return instance;
    }
    /**
     * Returns false without any database access when either argument is null.
     */
    public boolean save(ArticleClicks articleClicks, Context context) {
        if (articleClicks == null || context == null) {
            return false;
        }
        return insertOrReplace(articleClicks, context);
    }

    /**
     * An exception from execSQL becomes false; the handle is released on both paths.
     */
    private boolean insertOrReplace(ArticleClicks articleClicks, Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        boolean result = true;
        String sql = buildInsertSql();
        Object[] binds = toBindArgs(articleClicks);
        try {
            db.execSQL(sql, binds);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            DvrDatabaseHelper.release(db);
        }
        return result;
    }
    /**
     * A null context yields null, while an empty table yields an empty list.
     */
    public List<ArticleClicks> getAll(Context context) {
        if (context == null) {
            return null;
        }

        return queryAll(context);
    }

    private List<ArticleClicks> queryAll(Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        //使用一个Cursor对象作为结果集
        Cursor cursor = null;
        //查询所有的数据
        List<ArticleClicks> result = new ArrayList<ArticleClicks>();
        try {
            // No WHERE or ORDER BY, so all rows return in whatever order SQLite yields.
            cursor = db.rawQuery("select * from " + TABLE_NAME, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ArticleClicks articleClicks = fromCursor(cursor);
                    result.add(articleClicks);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Rows read before the failure remain in result and are returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DvrDatabaseHelper.release(db);
        }
        return result;
    }
    /**
     * A successful run empties the whole table; returns false only when the DELETE throws.
     */
    public boolean deleteAll(Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        boolean result = true;
        try {
            db.execSQL(" DELETE FROM " + TABLE_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            DvrDatabaseHelper.release(db);
        }
        return result;
    }

    private ContentValues toContentValues(ArticleClicks articleClicks) {
        ContentValues context = new ContentValues();
        context.put(ARTICLE_ID, articleClicks.getArticleId());
        context.put(ATTACH_ID, articleClicks.getArticleId());
        context.put(USER_ID, articleClicks.getUserId());
        context.put(IMEI,articleClicks.getImei());
        context.put(LOCATION_LONGITUDE,articleClicks.getLocationLongitude());
        context.put(LOCATION_LATITUDE,articleClicks.getLocationLatitude());
        context.put(CLICK_TIME,articleClicks.getClickTime());
       return context;
    }

    /**
     * Seven columns and seven placeholders; on a unique or primary-key conflict SQLite replaces
     * the existing row, otherwise a new row is added.
     */
    private String buildInsertSql(){
        StringBuffer sql = new StringBuffer();
        sql.append("insert or replace into ").append(TABLE_NAME).append("(").append(ARTICLE_ID).append(",").append(ATTACH_ID)
                .append(",").append(USER_ID).append(",").append(IMEI).append(",").append(LOCATION_LONGITUDE)
                .append(",").append(LOCATION_LATITUDE).append(",").append(CLICK_TIME).append(" )").append("values (?,?,?,?,?,?,?)");

        return sql.toString();
    }

    /**
     * Order must match buildInsertSql: articleId binds to the first placeholder, attachId to the
     * second, clickTime to the seventh.
     */
    private Object[] toBindArgs(ArticleClicks articleClicks){
        Object[] binds = new Object[]{articleClicks.getArticleId(),articleClicks.getAttachId(),articleClicks.getUserId()
                ,articleClicks.getImei(),articleClicks.getLocationLongitude(),articleClicks.getLocationLatitude()
                ,articleClicks.getClickTime()

        };

        return binds;
    }

    /**
     * All seven columns, including the coordinates and click time, are read with getString.
     */
    private ArticleClicks fromCursor(Cursor cursor) {
        ArticleClicks articleClicks = new ArticleClicks();

        articleClicks.setArticleId(cursor.getString(cursor.getColumnIndex(ARTICLE_ID)));
        articleClicks.setAttachId(cursor.getString(cursor.getColumnIndex(ATTACH_ID)));
        articleClicks.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
        articleClicks.setImei(cursor.getString(cursor.getColumnIndex(IMEI)));
        articleClicks.setLocationLongitude(cursor.getString(cursor.getColumnIndex(LOCATION_LONGITUDE)));
        articleClicks.setLocationLatitude(cursor.getString(cursor.getColumnIndex(LOCATION_LATITUDE)));
        articleClicks.setClickTime(cursor.getString(cursor.getColumnIndex(CLICK_TIME)));

        return articleClicks;
    }
}
