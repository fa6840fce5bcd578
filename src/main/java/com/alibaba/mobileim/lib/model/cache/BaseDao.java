package com.alibaba.mobileim.lib.model.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Synchronous reads and writes of one provider table for one account (the table URI with the
 * account appended); subclasses turn rows into entries and back.
 */
public abstract class BaseDao<T> {

	protected final Context context;
	/** The table URI with the account segment, as WXProvider expects it. */
	protected final Uri contentUri;

	public BaseDao(Context context, Uri table, String tableName) {
		this.context = context;
		this.contentUri = Uri.withAppendedPath(table, tableName);
	}

	public abstract T readBlock(Cursor cursor);

	public abstract ContentValues toValues(T entry);

	private ContentResolver resolver() {
		return context.getContentResolver();
	}

	public boolean insert(T entry) {
		return resolver().insert(contentUri, toValues(entry)) != null;
	}

	public boolean update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		return resolver().update(uri, values, where, selectionArgs) > 0;
	}

	public boolean delete(Uri uri, String where, String[] selectionArgs) {
		return resolver().delete(uri, where, selectionArgs) > 0;
	}

	/** The first matching entry, or null when none matches. */
	public T queryOne(String where, String[] selectionArgs) {
		Cursor cursor = resolver().query(contentUri, null, where, selectionArgs, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? readBlock(cursor) : null;
		} finally {
			cursor.close();
		}
	}

	public List<T> query(String where, String[] selectionArgs) {
		List<T> entries = new ArrayList<T>();
		Cursor cursor = resolver().query(contentUri, null, where, selectionArgs, null);
		if (cursor == null) {
			return entries;
		}
		try {
			while (cursor.moveToNext()) {
				entries.add(readBlock(cursor));
			}
		} finally {
			cursor.close();
		}
		return entries;
	}
}
