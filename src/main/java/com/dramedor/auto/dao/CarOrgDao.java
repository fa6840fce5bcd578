/*
 * Stores TrafficQueryInfo records in a local SQLite table and reads them back in three ways: all
 * rows, only rows with a province, or rows matching an lsprefix value. Like the other DAOs, each
 * call acquires a database from DvrDatabaseHelper and releases it in a finally block. Inserts pair
 * buildInsertSql with toBindArgs by position, and fromCursor maps rows back by column name.
 * hasInfos lets callers check whether the table holds anything before reading it. Errors are
 * printed and become false or a possibly partial list.
 */
package com.dramedor.auto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dramedor.auto.database.DvrDatabaseHelper;
import com.dramedor.auto.model.TrafficQueryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆所属机构Dao
 */

public class CarOrgDao {

	/**
	 * Every query, insert and delete here is built from this name.
	 */
	public static final String tableName = "t_car_org";

	/**
	 * These names are shared by buildInsertSql, toBindArgs and fromCursor, so a rename affects the
	 * write and the read-back together.
	 */
	public static final String provinceColumn = "province";
	public static final String cityColumn = "city";
	public static final String carorgColumn = "carorg";
	public static final String lsprefixColumn = "lsprefix";
	public static final String lsnumColumn = "lsnum";
	public static final String frameNoColumn = "frameno";
	public static final String engineNoColumn = "engineno";

	private static CarOrgDao instance;

	private CarOrgDao() {

	}

	public static CarOrgDao getInstance() {

		if (instance == null)
			instance = new CarOrgDao();
		return instance;
	}

	/**
	 * A null info or context returns false without touching the database.
	 */
	public boolean saveInfo(TrafficQueryInfo info, Context context) {

		if (info == null || context == null) {

			return false;
		}
		return insertInfo(info, context);
	}

	/**
	 * Only the execSQL call is inside the try, so only database failures become false.
	 */
	private boolean insertInfo(TrafficQueryInfo info, Context context) {

		SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
		boolean result = true;
		String sql = buildInsertSql();
		Object[] params = toBindArgs(info);
		try {
			db.execSQL(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		} finally {
			DvrDatabaseHelper.release(db);
		}
		return result;
	}

	/**
	 * Returns null for a null context. Otherwise it returns a list, which is empty when the table
	 * is empty or the query fails.
	 */
	public List<TrafficQueryInfo> getAllInfos(Context context) {

		if (context == null) {

			return null;
		}

		return queryAllInfos(context);
	}

	private List<TrafficQueryInfo> queryAllInfos(Context context) {

		SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
		Cursor cursor = null;
		List<TrafficQueryInfo> infos = new ArrayList<TrafficQueryInfo>();
		try {
			cursor = db.rawQuery("select * from " + tableName, null);
			if (cursor != null) {

				while (cursor.moveToNext()) {

					TrafficQueryInfo info = fromCursor(cursor);
					infos.add(info);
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
		return infos;
	}

	public List<TrafficQueryInfo> getProvinceInfos(Context context) {

		if (context == null) {

			return null;
		}

		return queryProvinceInfos(context);
	}

	/**
	 * IS NOT NULL still keeps rows whose province is the empty string, because "" is not NULL in
	 * SQL.
	 */
	private List<TrafficQueryInfo> queryProvinceInfos(Context context) {

		SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
		Cursor cursor = null;
		List<TrafficQueryInfo> infos = new ArrayList<TrafficQueryInfo>();
		try {
			cursor = db.rawQuery("select * from " + tableName + " where "
					+ provinceColumn + " IS NOT NULL", null);
			if (cursor != null) {

				while (cursor.moveToNext()) {

					TrafficQueryInfo info = fromCursor(cursor);
					infos.add(info);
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
		return infos;
	}

	public List<TrafficQueryInfo> getInfosByPrefix(Context context, String prefix) {

		if (context == null) {

			return null;
		}

		return queryInfosByPrefix(context, prefix);
	}

	private List<TrafficQueryInfo> queryInfosByPrefix(Context context, String prefix) {

		SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
		Cursor cursor = null;
		List<TrafficQueryInfo> infos = new ArrayList<TrafficQueryInfo>();
		try {
			// the prefix is bound as a parameter instead of being spliced into the SQL
			cursor = db.rawQuery("select * from " + tableName + " where "
					+ lsprefixColumn + " = ?", new String[]{String.valueOf(prefix)});
			if (cursor != null) {

				while (cursor.moveToNext()) {

					TrafficQueryInfo info = fromCursor(cursor);
					infos.add(info);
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
		return infos;
	}

	/**
	 * Deletes every row and returns true whether or not any rows existed.
	 */
	public boolean clearInfos(Context context) {

		boolean result = true;
		SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
		try {

			db.execSQL(" DELETE FROM " + tableName);
		} catch (Exception e) {

			e.printStackTrace();
			result = false;
		} finally {

			DvrDatabaseHelper.release(db);
		}
		return result;
	}

	private ContentValues toContentValues(TrafficQueryInfo info) {

		ContentValues values = new ContentValues();
		values.put(provinceColumn, info.getProvince());
		values.put(cityColumn, info.getCity());
		values.put(carorgColumn, info.getCarorg());
		values.put(lsprefixColumn, info.getLsprefix());
		values.put(lsnumColumn, info.getLsnum());
		values.put(frameNoColumn, info.getFrameno());
		values.put(engineNoColumn, info.getEngineno());

		return values;
	}

	/**
	 * Seven columns and seven placeholders, in the same order as toBindArgs indices 0 to 6; a
	 * change to one must be made in both.
	 */
	private String buildInsertSql() {

		StringBuffer buffer = new StringBuffer();
		buffer.append("insert or replace").append(" into ").append(tableName).append("(")
				.append(provinceColumn).append(",").append(cityColumn).append(",").append(carorgColumn).append(",")
				.append(lsprefixColumn).append(",").append(lsnumColumn).append(",").append(frameNoColumn).append(",")
				.append(engineNoColumn).append(" )").append("values").append(" (")
				.append("?,?,?,?,?,?,?)");
		return buffer.toString();
	}

	private Object[] toBindArgs(TrafficQueryInfo info) {

		Object[] bindArgs = new Object[7];
		bindArgs[0] = info.getProvince();
		bindArgs[1] = info.getCity();
		bindArgs[2] = info.getCarorg();
		bindArgs[3] = info.getLsprefix();
		bindArgs[4] = info.getLsnum();
		bindArgs[5] = info.getFrameno();
		bindArgs[6] = info.getEngineno();
		return bindArgs;
	}

	/**
	 * Every column is read as a string, located by name rather than by position.
	 */
	private TrafficQueryInfo fromCursor(Cursor cursor) {

		TrafficQueryInfo info = new TrafficQueryInfo();
		info.setProvince(cursor.getString(cursor.getColumnIndex(provinceColumn)));
		info.setCity(cursor.getString(cursor.getColumnIndex(cityColumn)));
		info.setCarorg(cursor.getString(cursor.getColumnIndex(carorgColumn)));
		info.setLsprefix(cursor.getString(cursor.getColumnIndex(lsprefixColumn)));
		info.setLsnum(cursor.getString(cursor.getColumnIndex(lsnumColumn)));
		info.setFrameno(cursor.getString(cursor.getColumnIndex(frameNoColumn)));
		info.setEngineno(cursor.getString(cursor.getColumnIndex(engineNoColumn)));
		return info;
	}

	/**
	 * count(*) always yields exactly one row. The method returns true only when that count is
	 * above zero; an empty table or any exception returns false.
	 */
	public boolean hasInfos(Context context) {

		SQLiteDatabase db = DvrDatabaseHelper.acquire(context);
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) from " + tableName, null);
			if (cursor != null) {

				if (cursor.moveToFirst()) {

					int count = cursor.getInt(0);
					if (count > 0) {

						cursor.close();
						return true;
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null) {

				cursor.close();
			}
			DvrDatabaseHelper.release(db);
		}
		return false;
	}
}
