/*
 * Stores and reads advertisement rows in the t_advertisement SQLite table through a single
 * instance created on first use. Saving turns an Advertisement into positional bind values for an
 * insert-or-replace statement, and reading maps each cursor row back by column name; the
 * column-name constants tie the two directions together. Every database operation takes a handle
 * from DvrDatabaseHelper.acquire and hands it to release in a finally block, and errors are
 * printed and reported as false or as an empty or partial list rather than thrown. Reads and
 * deletes can target all rows or only those whose type column is 1 or 2.
 */
package com.dramedor.auto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramedor.auto.database.DvrDatabaseHelper;
import com.dramedor.auto.model.Advertisement;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯
 *
 */
public class AdvertisementDao {

    /**
     * Table name concatenated into every SQL string built in this class.
     */
    public static final String TABLE_NAME ="t_advertisement";//表名

    /**
     * Column-name constants: buildInsertSql lists them in this order and fromCursor looks them up
     * by these names, so renaming one changes both the written and the read column.
     */
    public static final String  TITLE	= "title"	;	//	标题
    public static final String  SUBTITLE	= "subtitle"	;	//	副标题
    public static final String  SUMMARY	= "summary"	;	//	摘要
    public static final String  PIC	= "pic"	;	//	图片URL
    public static final String  URL	= "url"	;	//	文章URL
    public static final String  SORT_NO	= "sort_no"	;	//	顺序
    public static final String  TYPE	= "type"	;	//	类型
    public static final String  SITE	= "site"	;
    public static final String  REMARK	= "remark"		;	// 备注

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static AdvertisementDao instance = null;

    private AdvertisementDao() {

    }

    public static AdvertisementDao getInstance(){
        if(instance==null){
            instance = new AdvertisementDao();
        }
        return instance;
    }
    /**
     * Returns false without touching the database when either argument is null; otherwise returns
     * the outcome of the insert.
     */
    public boolean save(Advertisement advertisement, Context context) {
        if (advertisement == null || context == null) {
            return false;
        }
        return insertOrReplace(advertisement, context);
    }

    /**
     * Saves each element in turn and discards the per-item results, so a failed row does not stop
     * later rows and the caller gets no signal of it; a null list throws NullPointerException from
     * the loop.
     */
    public void saveAll(List<Advertisement> list, Context context) {
        for (Advertisement l : list) {
            this.save(l, context);
        }
    }

    /**
     * Any exception from execSQL is caught and turned into false, and the handle is released
     * whether the statement succeeded or not.
     */
    private boolean insertOrReplace(Advertisement advertisement, Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        boolean result = true;
        String sql = buildInsertSql();
        Object[] binds = toBindArgs(advertisement);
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
     * A null context yields null, while a table with no rows yields an empty list, so callers have
     * to handle both cases.
     */
    public List<Advertisement> getAll(Context context) {
        if (context == null) {
            return null;
        }

        return queryAll(context);
    }
    /**
     * Rows whose type column equals 2, with the same null-context rule as getAll.
     */
    public List<Advertisement> getTypeTwo(Context context){
        if (context == null) {
            return null;
        }

        return queryByType(context,2);
    }
    /**
     * Rows whose type column equals 1, with the same null-context rule as getAll.
     */
    public List<Advertisement> getTypeOne(Context context){
        if (context == null) {
            return null;
        }

        return queryByType(context,1);
    }

    /**
     * No WHERE or ORDER BY, so every row comes back in whatever order SQLite returns them.
     */
    private List<Advertisement> queryAll(Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        //使用一个Cursor对象作为结果集
        Cursor cursor = null;
        //查询所有的数据
        List<Advertisement> result = new ArrayList<Advertisement>();
        try {
            cursor = db.rawQuery("select * from " + TABLE_NAME, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Advertisement advertisement = fromCursor(cursor);
                    result.add(advertisement);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Rows read before a failure stay in result, so the caller may receive a partial list
            // with no sign of the error.
            e.printStackTrace();
        } finally {
            // Covers the path where an exception skipped the close inside the try; the handle is
            // released on every path.
            if (cursor != null) {
                cursor.close();
            }
            DvrDatabaseHelper.release(db);
        }
        return result;
    }
    private List<Advertisement> queryByType(Context context,int type) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        //使用一个Cursor对象作为结果集
        Cursor cursor = null;
        //查询指定类型的数据
        List<Advertisement> result = new ArrayList<Advertisement>();
        try {
            // The int type is concatenated directly: queryByType(context, 2) runs "select * from
            // t_advertisement WHERE type = 2".
            cursor = db.rawQuery("select * from " + TABLE_NAME + " WHERE "+TYPE+" = "+type,null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Advertisement advertisement = fromCursor(cursor);
                    result.add(advertisement);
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
        return result;
    }

    /**
     * Removes every row in the table; returns false only when the DELETE throws.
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
    /**
     * Deletes only rows with type 1, leaving type 2 and any other types in place.
     */
    public boolean deleteTypeOne(Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        boolean result = true;
        try {
            db.execSQL(" DELETE FROM " + TABLE_NAME +" WHERE "+TYPE+" = 1");
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            DvrDatabaseHelper.release(db);
        }
        return result;
    }
    /**
     * Deletes only rows with type 2, leaving type 1 and any other types in place.
     */
    public boolean deleteTypeTwo(Context context) {
        SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
        boolean result = true;
        try {
            db.execSQL(" DELETE FROM " + TABLE_NAME +" WHERE "+TYPE+" = 2");
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            DvrDatabaseHelper.release(db);
        }
        return result;
    }

    private ContentValues toContentValues(Advertisement advertisement) {
        ContentValues context = new ContentValues();
        context.put(TITLE, advertisement.getTitle());
        context.put(SUBTITLE, advertisement.getSubtitle());
        context.put(SUMMARY, advertisement.getSummary());
        context.put(PIC,advertisement.getPic());
        context.put(URL,advertisement.getUrl());
        context.put(SORT_NO,advertisement.getSortNo());
        context.put(TYPE,advertisement.getType());
        context.put(SITE,advertisement.getSite());
        context.put(REMARK,advertisement.getRemark());
       return context;
    }

    /**
     * Produces "insert or replace into t_advertisement(title,...,remark )values (?,...)" with nine
     * placeholders for nine columns; under SQLite's insert-or-replace, a row that violates a
     * unique or primary-key constraint replaces the existing row, otherwise a new row is added.
     */
    private String buildInsertSql(){
        StringBuffer sql = new StringBuffer();
        sql.append("insert or replace into ").append(TABLE_NAME).append("(").append(TITLE).append(",").append(SUBTITLE)
                .append(",").append(SUMMARY).append(",").append(PIC).append(",").append(URL)
                .append(",").append(SORT_NO).append(",").append(TYPE).append(",").append(SITE)
                .append(",").append(REMARK).append(" )").append("values (?,?,?,?,?,?,?,?,?)");

        return sql.toString();
    }

    /**
     * Values must follow the column order of buildInsertSql: index 0 (title) binds to the first
     * placeholder, index 5 (sortNo) to the sixth, index 8 (remark) to the ninth.
     */
    private Object[] toBindArgs(Advertisement advertisement){
        Object[] binds = new Object[]{advertisement.getTitle(),advertisement.getSubtitle(),advertisement.getSummary()
                ,advertisement.getPic(),advertisement.getUrl(),advertisement.getSortNo()
                ,advertisement.getType(),advertisement.getSite(),advertisement.getRemark()

        };

        return binds;
    }

    /**
     * Looks up each column by name, so the physical column order of the table does not matter;
     * sortNo, type and site are read as ints, the rest as strings.
     */
    private Advertisement fromCursor(Cursor cursor) {
        Advertisement advertisement = new Advertisement();

        advertisement.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
        advertisement.setSubtitle(cursor.getString(cursor.getColumnIndex(SUBTITLE)));
        advertisement.setSummary(cursor.getString(cursor.getColumnIndex(SUMMARY)));
        advertisement.setPic(cursor.getString(cursor.getColumnIndex(PIC)));
        advertisement.setUrl(cursor.getString(cursor.getColumnIndex(URL)));
        advertisement.setSortNo(cursor.getInt(cursor.getColumnIndex(SORT_NO)));
        advertisement.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
        advertisement.setSite(cursor.getInt(cursor.getColumnIndex(SITE)));
        advertisement.setRemark(cursor.getString(cursor.getColumnIndex(REMARK)));

        return advertisement;
    }
}
